/*
 * Converts a DSP record to and from a PN_DSP param node. ID, source object id and state are
 * required on input, source options are optional, and the two timeouts are optional integers.
 * toParam writes a timeout only when it is positive, and fromParam reports missing or malformed
 * values as SDKException.
 */
package com.alvotro.vwall;

import com.alvotro.VSDK.I_ParamData;
import com.alvotro.VSDK.I_ParamImpl;
import com.alvotro.VSDK.SDKException;

public class DSPInfoImpl extends I_Wall.DSPInfo implements VmuxdProtocolConsts {
	private static final String DSPID = "ID";
	private static final String DSPSTATE = "STATE";
	public String get_ParamName() { return PN_DSP; }

	public DSPInfoImpl(I_ParamData.I_Param data) throws SDKException {
		// Null data leaves every field at its default, whereas fromParam itself throws on null.
		if (data != null)
			fromParam(data);
	}

	@Override
	public I_ParamData.I_Param toParam() throws SDKException {
		I_ParamData.I_Param dsptag = new I_ParamImpl(PN_DSP);
		dsptag.addAttr(DSPID, id);
		dsptag.addAttr(DSP_SRC_OBJID, sourceOBJID);
		dsptag.addAttr(DSP_SRC_OPTS, sourceOpts);
		dsptag.addAttr(DSPSTATE, state);
		// A timeout of zero or less is omitted, so it is not carried through a round trip.
		if (open_timeout > 0)
			dsptag.addAttr(OPEN_TIMEOUT, ""+open_timeout);
		if (play_timeout > 0)
			dsptag.addAttr(PLAY_TIMEOUT, ""+play_timeout);
		return dsptag;
	}

	@Override
	public void fromParam(I_ParamData.I_Param data) throws SDKException {
		if (data == null)
			throw new SDKException("Null _data argument!");
		if (!(data.hasAttrName(DSPID) && data.hasAttrName(DSP_SRC_OBJID) && data.hasAttrName(DSPSTATE)))
			throw new
				SDKException("invalid DSP TAG (" + DSPID + ", sourceOBJID & " + DSPSTATE + " attrs expected): " + (data==null?"null":data.toString()));
		id = data.getAttrValue(DSPID);
		sourceOBJID = data.getAttrValue(DSP_SRC_OBJID);
		state = data.getAttrValue(DSPSTATE);
		// Source options are read without a presence check, unlike the three required attributes.
		sourceOpts = data.getAttrValue(DSP_SRC_OPTS);
		// When a timeout attribute is absent, the field keeps its current value instead of being
		// reset.
		if (data.hasAttrName(OPEN_TIMEOUT)) {
			try {
				open_timeout = Integer.parseInt(data.getAttrValue(OPEN_TIMEOUT));
			} catch (NumberFormatException e) {
				// A non-integer timeout is turned into SDKException, unlike APCInfoImpl, which
				// lets NumberFormatException escape.
				throw new SDKException("noninteger open_timeout value ("+data.getAttrValue("OpenTimeout")+") in DSP TAG ("+DSPID+")");
			}
		}
		if (data.hasAttrName(PLAY_TIMEOUT)) {
			try {
				play_timeout = Integer.parseInt(data.getAttrValue(PLAY_TIMEOUT));
			} catch (NumberFormatException e) {
				throw new SDKException("noninteger play_timeout value ("+data.getAttrValue("PlayTimeout")+") in DSP TAG ("+DSPID+")");
			}
		}
	}
}
