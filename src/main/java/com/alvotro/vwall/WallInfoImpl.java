/*
 * Models a video wall as a rows by cols grid whose cells map to monitor IDs, stored in a HashMap
 * keyed "row,col". There are two serialized forms: toParam/fromParam use a WALL param with a
 * compact map attribute plus monitor-info children, while toCfg/fromCfg use flat config params
 * with each cell's monitor info embedded as an XML string. Both forms encode the grid with
 * get_wall_map and rebuild it by splitting that string and calling setCell for each entry. Rows
 * and cols must be set, by init or by the from* methods, before cells are added, because setCell
 * checks bounds against them.
 */
package com.alvotro.vwall;

import com.alvotro.VSDK.I_ParamData;
import com.alvotro.VSDK.I_ParamDataImpl;
import com.alvotro.VSDK.I_ParamImpl;
import com.alvotro.VSDK.SDKException;

import java.util.HashMap;

public class WallInfoImpl extends I_Wall.WallInfo implements VmuxdProtocolConsts {

	static final String PN_WALLHEIGHT = "WALLH";
	static final String PN_WALLWIDTH = "WALLW";
	static final String PN_WALLMAP = "XML_CONF";
	static final String PN_WALLNAME = "NAME";
	static final String PN_WALLDESC = "LOCATION";
	
	static final String PN_MONITORDATA = "monitorAt";
	
	static final String MONINFO_DIVIDER = ";";
	static final String MONCOORDS_DIVIDER = ",";	

	/**
	 * Keys come from get_cellkey, so each grid position has at most one entry.
	 */
	private HashMap<String, WallCell> mwall = new HashMap<String, WallCell>();

	public WallInfoImpl() {
	}

	public String get_ParamName() {
		return PN_WALL;
	}

	public WallCell getCellAt(int row, int col)
			throws SDKException {
		if (row > rows || col > cols)
			throw new SDKException(
							"in WallInfoImpl.setCell: row or col out of bounds");
		String cellkey = get_cellkey(row, col);
		// Null for a position that was never set.
		WallCell nwc = mwall.get(cellkey);
		return nwc;
	}

	/**
	 * Builds row-major "row,col,monid" entries, each ending in ";". For example, a 1x2 wall with
	 * only cell (0,1) holding monitor 7 gives "0,0,;0,1,7;", where an empty cell keeps its
	 * coordinates but has no ID.
	 */
	public String get_wall_map() {
		String mapstr = "";
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++) {
				// A separator goes before every entry except the first; with the one appended
				// after the loop, every entry ends with ";".
				if (i != 0 || j != 0) mapstr += MONINFO_DIVIDER;
				String cellkey = get_cellkey(i, j);
				WallCell nwc = mwall.get(cellkey);
				String nwcmonid = (nwc != null) ? nwc.monid + "" : "";
				mapstr += "" + i + MONCOORDS_DIVIDER + j + MONCOORDS_DIVIDER + nwcmonid;
			}
		mapstr += MONINFO_DIVIDER;
		return mapstr;		
	}

	@Override
	public void init(int objid, String wname, String wdesc, int nrows, int ncols) {
		this.id = objid;
		this.name = wname;
		this.desc = wdesc;
		this.rows = nrows;
		this.cols = ncols;
	}

	@Override
	public void setCell(WallCell cell) throws SDKException {
		int r = cell.row, c = cell.col;
		if (r > rows || c > cols)
			throw new SDKException(
			    "in WallInfoImpl.setCell: row or col out of bounds");
		String cellkey = get_cellkey(r, c);
		// The first insert for a key stores a new WallCell copied field by field. A later insert
		// for the same key stores the caller's object itself, so the caller's later changes to it
		// show through.
		if (mwall.get(cellkey) == null) {
			WallCell nc = new WallCell();
			nc.col = c;
			nc.row = r;
			nc.monid = cell.monid;
			nc.audid = cell.audid;
			nc.moninfo = cell.moninfo;			
			mwall.put(cellkey, nc);
		} else {
			mwall.put(cellkey, cell);
		}
	}

	@Override
	public I_ParamData.I_Param toParam() throws SDKException {
		final I_ParamImpl pwall = new I_ParamImpl(PN_WALL);
		pwall.addAttr(ID, id + "");
		pwall.addAttr(NAME, name);
		pwall.addAttr(PN_WALLHEIGHT, rows + "");
		pwall.addAttr(PN_WALLWIDTH, cols + "");
		pwall.addAttr(PN_WALLMAP, get_wall_map());
		
		// Monitor-info children are added in row-major order, only for cells that have moninfo.
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				{
					WallCell wc = getCellAt(r, c);
					if ( wc != null && wc.moninfo != null )
						pwall.addParam(wc.moninfo.toParam());
				}
		
		return pwall;
	}

	public void fromParam(I_ParamData.I_Param wallparam)
			throws SDKException {
		
		if (!wallparam.get_name().equals(PN_WALL))
			throw new SDKException.NoValueException(PN_WALL);
		if (!wallparam.hasAttrName(ID))
			throw new SDKException.NoValueException(ID);
		if (!wallparam.hasAttrName(PN_WALLHEIGHT))
			throw new SDKException.NoValueException(PN_WALLHEIGHT);
		if (!wallparam.hasAttrName(PN_WALLWIDTH))
			throw new SDKException.NoValueException(PN_WALLWIDTH);
		if (!wallparam.hasAttrName(PN_WALLMAP))
			throw new SDKException.NoValueException(PN_WALLMAP);

		WallCell nc;
		this.id = Integer.parseInt(wallparam.getAttrValue(ID));
		this.name = wallparam.getAttrValue(NAME);
		this.rows = Integer.parseInt(wallparam.getAttrValue(PN_WALLHEIGHT));
		this.cols = Integer.parseInt(wallparam.getAttrValue(PN_WALLWIDTH));		
		String mapstr = wallparam.getAttrValue(PN_WALLMAP);
		// Entries that do not split into three parts are skipped. Java's split drops trailing
		// empty strings, so an empty-cell entry "0,0," yields two parts and that cell is never
		// set.
		String[] mons = mapstr.split(MONINFO_DIVIDER);
		for (String sMON : mons) {
			String coords[] = sMON.split(MONCOORDS_DIVIDER);
			if (coords.length != 3) continue;
			try {
				nc = new WallCell();
				nc.row = Integer.parseInt(coords[0]);
				nc.col = Integer.parseInt(coords[1]);
				nc.monid = Integer.parseInt(coords[2]);
				// Matches a child by its "id" attribute against the monitor ID; if several
				// children match, the last one wins.
				for (int k = 0; k < wallparam.getChildrenCount(); k++)	//monitor info written by toParam
					if (String.valueOf(nc.monid).equals(wallparam.getChildParam(k).getAttrValue("id")))
						nc.moninfo = new MonitorInfoImpl(wallparam.getChildParam(k));
				this.setCell(nc);
			} catch (NumberFormatException e) {
				// The message carries the wall's own id and the whole map string.
				throw new SDKException(String.format("invalid monitor OBJID (%s) in the map (%s)", this.id, mapstr));
			}
		}

	}

	/**
	 * Writes header values as flat params, then, for each cell with moninfo, wraps that info in
	 * its own I_ParamData, serializes it with toXML and stores it under "monitorAt" plus "r.c";
	 * for example, cell (1,0) gives monitorAt1.0.
	 */
	public void toCfg(I_ParamData param) throws SDKException {
		
		param.addParam(new I_ParamImpl(PN_OBJID, id+""));
		param.addParam(new I_ParamImpl(PN_WALLNAME,name));
		param.addParam(new I_ParamImpl(PN_WALLDESC, desc));
		param.addParam(new I_ParamImpl(PN_WALLHEIGHT, rows+""));
		param.addParam(new I_ParamImpl(PN_WALLWIDTH, cols+""));
		String mapstr = get_wall_map();
		param.addParam(new I_ParamImpl(PN_WALLMAP, mapstr));		
		
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
			{
				WallCell wc = getCellAt(r, c);
				if ( wc != null && wc.moninfo != null )
				{
					I_ParamData.I_Param pmi = wc.moninfo.toParam();
					I_ParamData embedded = new I_ParamDataImpl();
					embedded.addParam(pmi);
					String embedded_data = embedded.toXML();
					param.addParam(new I_ParamImpl(PN_MONITORDATA+r+"."+c, embedded_data));
				}
			}
	}
	
	public void fromCfg(I_ParamData param) throws SDKException,
			SDKException.NoValueException {
		I_ParamData.I_Param pobjid, pheight, pwidth, pmap, pname, pdesc;
		
		pobjid = param.getParam(PN_OBJID);
		// The object ID must be present and non-empty; height, width and a non-empty map are
		// checked next.
		if (pobjid == null || pobjid.getValue().length() == 0)
			throw new SDKException.NoValueException(PN_OBJID);
		
		pheight = param.getParam(PN_WALLHEIGHT);
		pwidth = param.getParam(PN_WALLWIDTH);
		pmap = param.getParam(PN_WALLMAP);
		
		pname = param.getParam(PN_WALLNAME);
		pdesc = param.getParam(PN_WALLDESC);	
		if (pwidth == null || pheight == null || pmap == null)
			throw new SDKException.NoValueException(PN_WALLHEIGHT +", "+
					PN_WALLWIDTH + " and "+ PN_WALLMAP +" attributes not found in configuration for OBJID=" + pobjid.getValue());
		if ( pmap.getValue() == null || pmap.getValue().length() == 0)
			throw new SDKException.NoValueException(PN_WALLMAP + " parameter is empty string for OBJID="+pobjid.getValue());
		
		int rows = 0, cols = 0;
		try { rows = Integer.parseInt(pheight.getValue());
			 cols = Integer.parseInt(pwidth.getValue());
		}
		catch (NumberFormatException e)
		{
			throw new SDKException("integer value expected for rows and cols parameters: " + e.getMessage());
		}
		
		// rows and cols are stored before the map loop, so setCell checks bounds against the new
		// size.
		this.id = Integer.parseInt(pobjid.getValue());
		this.rows = rows;
		this.cols = cols;
		// A missing name or description becomes an empty string.
		this.name = (pname != null && pname.getValue() != null) ? pname.getValue() : "";
		this.desc = (pdesc != null && pdesc.getValue() != null) ? pdesc.getValue() : "";		
		
		String mapstr = pmap.getValue();
		String mons[] = mapstr.split(MONINFO_DIVIDER);
		
		WallCell nc;
		int i = 0, j = 0;
		for (String sMON : mons) {
			String coords[] = sMON.split(MONCOORDS_DIVIDER);
			if (coords.length == 3) {
				String monidstr="";
				try {
					monidstr = coords[2];
					nc = new WallCell();
					nc.row = Integer.parseInt(coords[0]);
					nc.col = Integer.parseInt(coords[1]);
					nc.monid = Integer.parseInt(coords[2]);
					// Monitor data is looked up by the counter position, not by the parsed
					// coordinates. Because toCfg emits map entries and monitorAt names in the same
					// row-major order, the two match: with cols=2, the third entry gives i=1, j=0
					// and looks up monitorAt1.0.
					String pmonitoratname = PN_MONITORDATA + i + "." + j;
					I_ParamData.I_Param monitorparam = param.getParam(pmonitoratname);
					if ( monitorparam != null )
					{
						String embedded_data = monitorparam.getValue();
						I_ParamDataImpl embedded = new I_ParamDataImpl();
						embedded.fromXML(embedded_data);
						// Only the first param of the embedded document is used as monitor info.
						nc.moninfo = new MonitorInfoImpl(embedded.getParam(0));
					}
					
					this.setCell(nc);
				}
				catch (NumberFormatException e)
				{
					throw new SDKException(String.format("invalid wall coordinates of monitor OBJID (%s) in the XML_CONF=(%s) for Wall OBJID=%s. Expected comma separated integers", monidstr, pmap.getValue(), this.id));
				}
			}
			// position counter advances for every map entry, valid or not
			j++;
			if ( j >= cols )
			{
				j = 0; i++;
			}
		}
	}
	
	private String get_cellkey(int i, int j) {
		return "" + i + "," + j;
	}

}
