/*
 * Holds one touring entry for a monitor cell (cell ID, delay, position and an ordered list of
 * sources) and converts it to and from an I_Param tree named "touring". Sources collect in a
 * Vector through set_sourceInfo, called directly or by fromParam once per SRC child. toParam
 * writes them back as SRC children in insertion order, so its output can be read back by
 * fromParam. A pos of -1 means no position: it is set by the three-argument constructor, by
 * remove_sources, and by fromParam when the attribute is absent.
 */
package com.alvotro.vwall;

import com.alvotro.VSDK.I_ParamData;
import com.alvotro.VSDK.I_ParamImpl;
import com.alvotro.VSDK.SDKException;

import java.util.Vector;

public class TourInfoImpl extends I_Wall.TourInfo implements VmuxdProtocolConsts {
	
	public static class TourSrcImpl extends I_Wall.TourInfo.TourSrcInfo {
		TourSrcImpl(int srcid, String option, int presetid) {
			this.srcid = srcid;
			this.option = option;
			this.presetid = presetid;
		}
	}

	/**
	 * Insertion order here is the order toParam writes the SRC children.
	 */
	private Vector<TourSrcInfo> srcinfo = new Vector<TourSrcInfo>();

	public TourInfoImpl(I_ParamData.I_Param touringParam)
	    throws SDKException {
		fromParam(touringParam);
	}

	public TourInfoImpl(int monitorOBJID, String cellID, int delay) {
		this.monitorOBJID = monitorOBJID;
		this.cellID = cellID;
		this.delay = delay;
		pos = -1;
	}
	
	public TourInfoImpl(int monitorOBJID, String cellID, int delay, int pos) {
		this.monitorOBJID = monitorOBJID;
		this.cellID = cellID;
		this.delay = delay;
		this.pos = pos;
	}

	@Override
	public void set_sourceInfo(int srcobjid, String option, int presetid) {
		srcinfo.add(new TourSrcImpl(srcobjid, option, presetid));
	}

	@Override
	public TourSrcInfo[] get_sources() {
		// Fills a fresh array sized to the list, so resizing or replacing array slots does not
		// touch the stored list; the source objects themselves are shared.
		return srcinfo.toArray(new TourSrcImpl[srcinfo.size()]);
	}

	@Override
	public void remove_sources() {
		srcinfo.clear();
		// Clearing the sources also resets the position to -1.
		pos = -1;
	}

	public String get_ParamName() {
		return PN_TOUR;
	}

	@Override
	public I_ParamData.I_Param toParam() throws SDKException {
		final I_ParamData.I_Param res = new I_ParamImpl(PN_TOUR);
		res.addAttr(PN_CELL, cellID);
		// Numbers are written as decimal strings, which fromParam reads back with
		// Integer.parseInt.
		res.addAttr(DELAY, "" + delay);
		res.addAttr(POS, "" + pos);

		for (int i = 0; i < srcinfo.size(); i++) {
			final TourSrcInfo srci = srcinfo.get(i);
			// The source ID becomes the SRC param's value, while options and preset ID become
			// attributes; a null option is written as the text "null" because of the + ""
			// concatenation.
			final I_ParamData.I_Param ps = new I_ParamImpl(TOUR_SRC,
			    srci.srcid + "");
			ps.addAttr(TOUR_SRC_OPTS, srci.option + "");
			ps.addAttr(TOUR_SRC_PRID, srci.presetid + "");
			res.addParam(ps);
		}

		return res;
	}

	@Override
	public void fromParam(I_ParamData.I_Param param) throws SDKException {
		if (!PN_TOUR.equals(param.get_name()))
			throw new SDKException("TourInfoImpl.fromParam(): 'tour' param expected as root");
		final I_ParamData.I_Param ptour = (PN_TOUR.equals(param.get_name())) ? param : param
		    .getParam(PN_TOUR);

		if (ptour == null)
			throw new SDKException.NoValueException(PN_TOUR);

		this.cellID = ptour.getAttrValue(PN_CELL);
		// Delay is required: a missing or non-numeric attribute makes parseInt throw
		// NumberFormatException.
		this.delay = Integer.parseInt(ptour.getAttrValue(DELAY));
		this.pos = ptour.hasAttrName(POS) ? 
				Integer.parseInt(ptour.getAttrValue(POS)) : -1;

		// Non-SRC children are skipped, and a missing presetid defaults to 0. Sources are appended
		// to any already held, so calling this on a filled object adds to the list rather than
		// replacing it.
		for (int i = 0; i < ptour.getChildrenCount(); i++) {
			final I_ParamData.I_Param ps = ptour.getChildParam(i);
			if (!TOUR_SRC.equals(ps.get_name())) continue;

			this.set_sourceInfo(Integer.parseInt(ps.getValue()), ps
			    .getAttrValue(TOUR_SRC_OPTS),
			    ps.hasAttrName(TOUR_SRC_PRID) ? Integer
			        .parseInt(ps.getAttrValue(TOUR_SRC_PRID)) : 0);
		}
	}
}
