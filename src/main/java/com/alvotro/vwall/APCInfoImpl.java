package com.alvotro.vwall;

import com.alvotro.VSDK.I_ParamData;
import com.alvotro.VSDK.I_ParamImpl;
import com.alvotro.VSDK.SDKException;

public class APCInfoImpl extends I_Wall.APCInfo implements VmuxdProtocolConsts {
	public APCInfoImpl(I_ParamData.I_Param data) throws SDKException {
		fromParam(data);
	}
	public APCInfoImpl(int monid, int groupid, String cellid) {
		this.monid = monid;
		this.groupid = groupid;
		this.cellid = cellid;
		this.event = null;
	}
	public String get_ParamName() {
		return "apc";
	}
	
	@Override
	public I_ParamData.I_Param toParam() throws SDKException {
		I_ParamData.I_Param tag = new I_ParamImpl("apc");
		tag.addAttr("MONID", ""+monid);
		tag.addAttr("CELLID", cellid);
		tag.addAttr("GROUPID", ""+groupid);
		if (event != null) {
			I_ParamData.I_Param etag = new I_ParamImpl("EVENT");
			etag.addAttr("ID", ""+event.eventid);
			tag.addParam(etag);
		}
		return tag;
	}
	@Override
	public void fromParam(I_ParamData.I_Param data) throws SDKException {
		if (!"apc".equals(data.get_name()))
			throw new SDKException("APCInfo.fromParam(): 'APC' param expected as root");
		I_ParamData.I_Param apc = ("apc".equals(data.get_name())?data:data.getParam("apc"));
		if (apc == null)
			throw new SDKException.NoValueException("apc");
		monid = Integer.parseInt(apc.getAttrValue("MONID"));
		groupid = Integer.parseInt(apc.getAttrValue("GROUPID"));
		cellid = apc.getAttrValue("CELLID");
		event = null;
		for(int i = 0; i < apc.getChildrenCount(); ++i) {
			I_ParamData.I_Param etag = apc.getChildParam(i);
			if ("EVENT".equals(etag.get_name())) {
				event = new I_Wall.APCInfo.EventInfo();
				event.eventid = Integer.parseInt(etag.getAttrValue("ID"));
				break;
			}
		}
	}
}
