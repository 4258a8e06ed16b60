package com.alvotro.vwall;

import com.alvotro.VSDK.I_ParamData;
import com.alvotro.VSDK.I_ParamImpl;
import com.alvotro.VSDK.SDKException;

public class DSPInfoImpl extends I_Wall.DSPInfo implements VmuxdProtocolConsts {
	private static final String DSPID = "ID";
	private static final String DSPSTATE = "STATE";
	public String get_ParamName() { return "DSP"; }

	public DSPInfoImpl(I_ParamData.I_Param data) throws SDKException {
		if (data != null)
			fromParam(data);
	}

	@Override
	public I_ParamData.I_Param toParam() throws SDKException {
		I_ParamData.I_Param dsptag = new I_ParamImpl("DSP");
		dsptag.addAttr(DSPID, id);
		dsptag.addAttr("sourceOBJID", sourceOBJID);
		dsptag.addAttr("sourceOpts", sourceOpts);
		dsptag.addAttr(DSPSTATE, state);
		if (open_timeout > 0)
			dsptag.addAttr("OpenTimeout", ""+open_timeout);
		if (play_timeout > 0)
			dsptag.addAttr("PlayTimeout", ""+play_timeout);
		return dsptag;
	}

	@Override
	public void fromParam(I_ParamData.I_Param data) throws SDKException {
		if (data == null)
			throw new SDKException("Null _data argument!");
		if (!(data.hasAttrName(DSPID) && data.hasAttrName("sourceOBJID") && data.hasAttrName(DSPSTATE)))
			throw new
				SDKException("invalid DSP TAG (" + DSPID + ", sourceOBJID & " + DSPSTATE + " attrs expected): " + (data==null?"null":data.toString()));
		id = data.getAttrValue(DSPID);
		sourceOBJID = data.getAttrValue("sourceOBJID");
		state = data.getAttrValue(DSPSTATE);
		sourceOpts = data.getAttrValue("sourceOpts");
		if (data.hasAttrName("OpenTimeout")) {
			try {
				open_timeout = Integer.parseInt(data.getAttrValue("OpenTimeout"));
			} catch (NumberFormatException e) {
				throw new SDKException("noninteger open_timeout value ("+data.getAttrValue("OpenTimeout")+") in DSP TAG ("+DSPID+")");
			}
		}
		if (data.hasAttrName("PlayTimeout")) {
			try {
				play_timeout = Integer.parseInt(data.getAttrValue("PlayTimeout"));
			} catch (NumberFormatException e) {
				throw new SDKException("noninteger play_timeout value ("+data.getAttrValue("PlayTimeout")+") in DSP TAG ("+DSPID+")");
			}
		}
	}
}
