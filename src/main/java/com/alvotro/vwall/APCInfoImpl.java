/*
 * Converts an APC record (monitor id, group id, cell id and an optional event) to and from a param
 * node named PN_APC. toParam writes the three ids as string attributes and adds an event child
 * only when an event is set. fromParam requires the root itself to be named PN_APC, parses the ids
 * as integers and keeps the first event child it finds. The param-based constructor simply
 * delegates to fromParam.
 */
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
		// A null event makes toParam emit no event child.
		this.event = null;
	}
	public String get_ParamName() {
		return PN_APC;
	}
	
	@Override
	public I_ParamData.I_Param toParam() throws SDKException {
		I_ParamData.I_Param tag = new I_ParamImpl(PN_APC);
		tag.addAttr(MONID, ""+monid);
		tag.addAttr(CELLID, cellid);
		tag.addAttr(GROUPID, ""+groupid);
		if (event != null) {
			I_ParamData.I_Param etag = new I_ParamImpl(PN_EVENT);
			etag.addAttr(ID, ""+event.eventid);
			tag.addParam(etag);
		}
		return tag;
	}
	@Override
	public void fromParam(I_ParamData.I_Param data) throws SDKException {
		if (!PN_APC.equals(data.get_name()))
			throw new SDKException("APCInfo.fromParam(): 'APC' param expected as root");
		I_ParamData.I_Param apc = (PN_APC.equals(data.get_name())?data:data.getParam(PN_APC));
		if (apc == null)
			throw new SDKException.NoValueException(PN_APC);
		// A non-numeric id raises NumberFormatException, which is not wrapped in SDKException.
		monid = Integer.parseInt(apc.getAttrValue(MONID));
		groupid = Integer.parseInt(apc.getAttrValue(GROUPID));
		cellid = apc.getAttrValue(CELLID);
		// Reset first so that an object parsed again does not keep the event from an earlier
		// parse.
		event = null;
		for(int i = 0; i < apc.getChildrenCount(); ++i) {
			I_ParamData.I_Param etag = apc.getChildParam(i);
			if (PN_EVENT.equals(etag.get_name())) {
				event = new I_Wall.APCInfo.EventInfo();
				event.eventid = Integer.parseInt(etag.getAttrValue(ID));
				// Only the first event child counts; any later ones are ignored.
				break;
			}
		}
	}
}
