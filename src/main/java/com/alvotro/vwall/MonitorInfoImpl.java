/*
 * Holds a monitor descriptor and reads or writes it as a PN_MON element with one PN_CELL child per
 * cell. Cells live in vcells: addCell appends one and getCells copies the list into an array.
 * fromParam fills the header from attributes, then builds a cell for each PN_CELL child, counting
 * them into cellcount. toParam writes the header and every cell back, leaving out several optional
 * cell attributes when they hold their default values.
 */
package com.alvotro.vwall;

import com.alvotro.VSDK.I_ParamData.I_Param;
import com.alvotro.VSDK.I_ParamImpl;
import com.alvotro.VSDK.SDKException;
import com.alvotro.vwall.I_Wall.MonitorInfo;

import java.util.Vector;

public class MonitorInfoImpl extends MonitorInfo implements VmuxdProtocolConsts 
{
	/**
	 * A synchronized Vector; fromParam appends to it without clearing it first.
	 */
	Vector<MonCell> vcells = new Vector<MonCell>();
	
	/**
	 * Parses the whole descriptor, so the constructor throws SDKException when a required
	 * attribute is missing or a number is malformed.
	 */
	public MonitorInfoImpl(I_Param p) throws SDKException
	{
		fromParam(p);
	}
	
	/**
	 * The cell list starts empty even though cellcount is taken from the argument.
	 */
	public MonitorInfoImpl(int id, String name, String desc, int hres, int vres, int cellcount, int statenum)
	{
		init(id, name, desc, hres, vres, cellcount, statenum);
	}
	
	@Override
	public void init(int id_mon, String name_mon,
			String desc_mon, int hres_mon, int vres_mon, int cellcount_mon, int statenum_mon) {
		id = id_mon;
		name = name_mon;
		desc = desc_mon;
		hres = hres_mon;
		vres = vres_mon;
		cellcount = cellcount_mon;
		statenum = statenum_mon;
	}

	public String get_ParamName() {
		return PN_MON;
	}

	@Override
	public void fromParam(I_Param p) throws SDKException 
	{
		// id, name, desc, hres and vres are required, and a null element is rejected the same way;
		// STATENUM, state and the cells may be absent.
		if ( p == null  
			|| !p.hasAttrName("id") || !p.hasAttrName("name") || !p.hasAttrName("desc") 
			|| !p.hasAttrName("hres") || !p.hasAttrName("vres") )	//STATENUM - optional
				throw new SDKException("invalid monitor descriptor: " + (p==null? "null" : p.toString()) );

		// This parse is not wrapped, so a non-numeric id escapes as an unchecked
		// NumberFormatException, not as SDKException.
		id = Integer.parseInt(p.getAttrValue("id")); 
		name = p.getAttrValue("name");
		desc = p.getAttrValue("desc");
		try {
			hres = Integer.parseInt(p.getAttrValue("hres")); 
		} catch (NumberFormatException e1) {
			throw new SDKException("fromParam fails: invalid number for hres: (" + p.getAttrValue("hres") + ")");
		}
		try{
			vres = Integer.parseInt(p.getAttrValue("vres")); 
		} catch (NumberFormatException e1) {
			throw new SDKException("fromParam fails: invalid number for vres: (" + p.getAttrValue("vres") + ")");
		} 
		try {
			statenum = (p.hasAttrName("STATENUM"))? Integer.parseInt(p.getAttrValue("STATENUM")) : 0;
		} catch (NumberFormatException e1) {
			throw new SDKException("fromParam fails: invalid number for STATENUM: (" + p.getAttrValue("STATENUM") + ")");
		}
		// Reset here and incremented once per parsed cell, so it reflects the cells read by this
		// call.
		cellcount = 0;
		
		// Matched case-insensitively against the enum names, so "Disconnected" selects
		// disconnected; an absent or unknown value leaves state_flag as it was.
		String state_flag_str = p.getAttrValue("state");
		if ( e_state.connected.toString().equalsIgnoreCase(state_flag_str) )
			state_flag = e_state.connected;
		else if ( e_state.disconnected.toString().equalsIgnoreCase(state_flag_str) )
			state_flag = e_state.disconnected;
		else if ( e_state.notlicensed.toString().equalsIgnoreCase(state_flag_str) )
			state_flag = e_state.notlicensed;
		
		// Children with any name other than PN_CELL are skipped.
		for(int idx = 0; idx < p.getChildrenCount(); idx++)
		{
			I_Param param = p.getChildParam(idx);
			if (param.get_name().equals(PN_CELL))
			{
				try {
					// id, x, y, w, h, srcOBJID, state and scale are read directly; other
					// attributes fall back to defaults: 0 for most numbers, NONE for analytics, -1
					// for streamnum, and true for rtp_over_tcp and indication. When present, those
					// two are true only for "on" in any case, so "ON" gives true and "yes" gives
					// false.
					MonCell cell = addCell(param.getAttrValue("id"), Integer.parseInt(param.getAttrValue("x")), Integer.parseInt(param.getAttrValue("y")), Integer.parseInt(param.getAttrValue("w")), 
							Integer.parseInt(param.getAttrValue("h")), Integer.parseInt(param.getAttrValue("srcOBJID")), 
							param.hasAttrName("arc_from")? Long.parseLong(param.getAttrValue("arc_from")): 0, param.hasAttrName("arc_to")? Long.parseLong(param.getAttrValue("arc_to")): 0, param.hasAttrName("arc_pos")? Long.parseLong(param.getAttrValue("arc_pos")): 0, 
							param.getAttrValue("state"), param.getAttrValue("scale"), param.hasAttrName("groupid")? Integer.parseInt(param.getAttrValue("groupid")): 0,
							param.hasAttrName("eventid")? Integer.parseInt(param.getAttrValue("eventid")): 0,
							param.hasAttrName("vncurl")? param.getAttrValue("vncurl"): null,
							param.hasAttrName("analytics")? Integer.parseInt(param.getAttrValue("analytics")) : I_Wall.AnalyticsMode.NONE,
							param.hasAttrName("streamnum")? Integer.parseInt(param.getAttrValue("streamnum")) : -1,
							param.hasAttrName("audioObjid")? Integer.parseInt(param.getAttrValue("audioObjid")) : 0,
							param.hasAttrName("volume")? Integer.parseInt(param.getAttrValue("volume")) : 0, 
							param.hasAttrName("weburl")? param.getAttrValue("weburl"): null,
							param.hasAttrName("refresh")? Integer.parseInt(param.getAttrValue("refresh")) : 0,
							param.hasAttrName("buffer_length")? Integer.parseInt(param.getAttrValue("buffer_length")) : 0,
							param.hasAttrName("rtp_over_tcp")? param.getAttrValue("rtp_over_tcp").equalsIgnoreCase("on") : true,
							param.hasAttrName("stream_delay")? Integer.parseInt(param.getAttrValue("stream_delay")) : 0,
							param.hasAttrName("indication")? param.getAttrValue("indication").equalsIgnoreCase("on") : true);
					cell.text = param.getAttrValue("text");
					// A nested PN_TOUR element becomes the cell's TourInfoImpl.
					I_Param tp = param.getParam(PN_TOUR);
					if ( tp != null )
						cell.tourInfo = new TourInfoImpl(tp);
				} catch (NumberFormatException e) {
					// Any malformed number in any cell attribute ends the parse here; cells added
					// before it stay in vcells.
					throw new SDKException("fromParam fails: invalid numbers (x,y,w,h) for cell id=" + param.getAttrValue("id") + ": ("+p.getAttrValue("STATENUM")+")");
				}
				cellcount++;
			}
		}
	}

	@Override
	public I_Param toParam() throws SDKException 
	{
		// The header is always written in full, including cellcount and STATENUM.
		I_Param p = new I_ParamImpl(get_ParamName());
		p.addAttr("id", ""+id);
		p.addAttr("name", name);
		p.addAttr("desc", desc);
		p.addAttr("hres", ""+hres);
		p.addAttr("vres", ""+vres);
		p.addAttr("cellcount", ""+cellcount);
		p.addAttr("STATENUM", ""+statenum);
		p.addAttr("state", state_flag.toString() );
		for ( MonCell cell : vcells)
		{
			I_ParamImpl param = new I_ParamImpl(PN_CELL);
			p.addParam(param);
			param.addAttr("id", cell.cellid);
			// Negative geometry is left out; a cell with x = -1 gets no x attribute.
			if ( cell.x >= 0 ) param.addAttr("x", ""+cell.x);
			if ( cell.y >= 0 ) param.addAttr("y", ""+cell.y);
			if ( cell.w >= 0 ) param.addAttr("w", ""+cell.w);
			if ( cell.h >= 0 ) param.addAttr("h", ""+cell.h);
			param.addAttr("srcOBJID", ""+cell.sourceOBJID);
			param.addAttr("arc_from", ""+cell.arc_from);
			param.addAttr("arc_to", ""+cell.arc_to);
			param.addAttr("arc_pos", ""+cell.arc_pos);
			param.addAttr("state", cell.streamState);
			param.addAttr("scale", cell.scale);
			param.addAttr("streamnum", ""+cell.streamnum);
			if ( cell.tourInfo != null )
				param.addParam(cell.tourInfo.toParam());
			if ( cell.text!= null )
				param.addAttr("text",  cell.text);
			// eventid is written only together with a positive groupid, so eventid 5 with groupid
			// 0 is dropped.
			if ( cell.groupid > 0 )
			{
				param.addAttr("groupid", ""+cell.groupid);	//apc-group and eventid
				if ( cell.eventid > 0 ) param.addAttr("eventid", ""+cell.eventid);
			}
			if ( cell.vncURL != null && cell.vncURL.length() > 0 )	//vnc url
				param.addAttr("vncurl", cell.vncURL);
			// analytics, volume, refresh and buffer_length are omitted exactly at the values
			// fromParam substitutes when they are missing.
			if ( cell.analytics != I_Wall.AnalyticsMode.NONE) 	//video analytics mode
				param.addAttr("analytics", ""+cell.analytics);
			if ( cell.audioObjid > 0 )	 //audio objectid
				param.addAttr("audioObjid", ""+cell.audioObjid);
			if ( cell.volume != 0 ) 	//volume sound
				param.addAttr("volume", ""+cell.volume );
			if ( cell.webURL != null && cell.webURL.length() > 0 )	//web monitor url
				param.addAttr("weburl", cell.webURL);			
			if ( cell.refresh != 0 ) 	//refresh stream
				param.addAttr("refresh", ""+cell.refresh );	
			if ( cell.bufferLength != 0 ) 	//buffer length
				param.addAttr("buffer_length", ""+cell.bufferLength );
			
			// Written even when 0; a negative delay is dropped and reads back as 0.
			if ( cell.streamDelay >= 0 ) 	//stream delay
				param.addAttr("stream_delay", ""+cell.streamDelay );	
			
			// Both flags are always written as "on" or "off", the form fromParam expects.
			param.addAttr("rtp_over_tcp", cell.rtpOverTCP? "on" : "off");
			param.addAttr("indication", cell.indication ? "on" : "off");
		}		
		return p;
	}

	/**
	 * Copies every argument into a new cell and appends it without touching cellcount.
	 */
	public MonCell addCell(String cellid, int x, int y, int w, int h,
			int sourceOBJID, long arc_from, long arc_to, long arc_pos, String streamState, String scale, 
			int groupid, int eventid, String vncurl, int analytics, int streamnum, int audioObjid, int volume,
			String weburl, int refresh, int bufferLength, boolean rtpOverTCP, int streamDelay, boolean indication)
	{
		MonCell cell = new MonCell();
		cell.cellid = cellid;
		cell.x = x;
		cell.y = y;
		cell.w = w;
		cell.h = h;
		cell.sourceOBJID = sourceOBJID; 
		cell.arc_from = arc_from; 
		cell.arc_to = arc_to;
		cell.arc_pos = arc_pos;
		cell.streamState = streamState;
		cell.scale = scale;
		cell.groupid = groupid;
		cell.eventid = eventid;
		cell.vncURL = vncurl;
		cell.analytics = analytics;
		cell.streamnum = streamnum;
		cell.audioObjid = audioObjid;
		cell.volume = volume;
		cell.webURL = weburl;
		cell.refresh = refresh;
		cell.bufferLength = bufferLength;
		cell.rtpOverTCP = rtpOverTCP;
		cell.streamDelay = streamDelay;
		cell.indication = indication;
		vcells.add(cell);
		return cell;
	}

	@Override
	public MonCell[] getCells() 
	{
		// The array is sized to the list's current length, so later additions to vcells do not
		// appear in it.
		MonCell[] a_cell = new MonCell[vcells.size()];
		vcells.toArray(a_cell);
		return a_cell;
	}

}
