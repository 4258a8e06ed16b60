/*
 * Keeps every assignment property as a string attribute on a single param node named "AssignInfo".
 * The setters write decimal or "on"/"off" strings. The getters read them back and fall back to a
 * per-attribute default when the attribute is absent. toParam hands out that same node, and
 * fromParam replaces it after checking its name and the two required attributes.
 */
package com.alvotro.vwall;

import com.alvotro.VSDK.I_ParamData;
import com.alvotro.VSDK.I_ParamImpl;
import com.alvotro.VSDK.SDKException;

public class AssignInfo implements I_Wall.I_AssignInfo, VmuxdProtocolConsts {
	static final String mPName = "AssignInfo";
	static public String get_ParamName() { return mPName; }
	/**
	 * This node is the only state, and every getter and setter goes through it.
	 */
	I_ParamData.I_Param m_root = new I_ParamImpl(mPName);
	@Override
	public String get_cell_id() {
		return m_root.getAttrValue("cell_id");
	}
	@Override
	public int get_sourceOBJID() {
		// The defaults differ by attribute: sourceOBJID, audioObjid, volume, refresh and
		// stream_delay give 0, monitorID and the arc values give -1, streamnum gives 1, and the
		// booleans give true.
		return m_root.hasAttrName("sourceOBJID")?Integer.parseInt(m_root.getAttrValue("sourceOBJID")):0;
	}
	@Override
	public String get_cellState() {
		// Unlike vncurl and weburl, these string getters make no presence check and return
		// whatever getAttrValue yields for a missing name.
		return m_root.getAttrValue("cellState");
	}
	@Override
	public String get_showText() {
		return m_root.getAttrValue("showText");
	}
	@Override
	public String get_dspid() {
		return m_root.getAttrValue("dspid");
	}
	@Override
	public int get_monitorID() {
		return m_root.hasAttrName("monitorID")?Integer.parseInt(m_root.getAttrValue("monitorID")):-1;
	}
	public long get_arc_from() {
		return m_root.hasAttrName("arc_from")?Long.parseLong(m_root.getAttrValue("arc_from")):-1;
	}
	public long get_arc_to() {
		return m_root.hasAttrName("arc_to")?Long.parseLong(m_root.getAttrValue("arc_to")):-1;
	}
	public long get_arc_pos() {
		return m_root.hasAttrName("arc_pos")?Long.parseLong(m_root.getAttrValue("arc_pos")):-1;
	}
	@Override
	public String get_vncurl() {
		return (m_root.hasAttrName("vncurl")?m_root.getAttrValue("vncurl"):null);
	}
	public int get_analytics() {
		// With no analytics attribute, the result is I_Wall.AnalyticsMode.NONE.
		return m_root.hasAttrName("analytics")?Integer.parseInt(m_root.getAttrValue("analytics")):I_Wall.AnalyticsMode.NONE;
	}
	@Override
	public int get_streamnum() {
		return m_root.hasAttrName("streamnum")?Integer.parseInt(m_root.getAttrValue("streamnum")):1;
	}
	@Override
	public int get_audioObjid() {
		return m_root.hasAttrName("audioObjid")?Integer.parseInt(m_root.getAttrValue("audioObjid")):0;
	}
	@Override
	public int get_volume() {
		return m_root.hasAttrName("volume")?Integer.parseInt(m_root.getAttrValue("volume")):0;
	}
	@Override
	public String get_weburl() {
		return (m_root.hasAttrName("weburl")?m_root.getAttrValue("weburl"):null);
	}
	@Override
	public int get_refresh() {
		return m_root.hasAttrName("refresh")?Integer.parseInt(m_root.getAttrValue("refresh")):0;
	}
	public boolean get_rtp_over_tcp() {
		// An absent attribute means true; a present one is true only for "on" in any case, so "ON"
		// gives true and "off" or "yes" gives false.
		return m_root.hasAttrName("rtp_over_tcp")?
			m_root.getAttrValue("rtp_over_tcp").equalsIgnoreCase("on")
			:true;
	}
	public int get_stream_delay() {
		return m_root.hasAttrName("stream_delay")?Integer.parseInt(m_root.getAttrValue("stream_delay")):0;
	}
	public boolean get_indication() {
		return m_root.hasAttrName("indication")?
			m_root.getAttrValue("indication").equalsIgnoreCase("on")
			:true;
	}
	
	

	public void set_arc_from(long arc_from) {
		// Numbers are stored as decimal text, so 1500 is stored as "1500", and the matching getter
		// parses it back.
		m_root.addAttr("arc_from",""+arc_from);
	}
	public void set_arc_to(long arc_to) {
		m_root.addAttr("arc_to",""+arc_to);
	}
	public void set_arc_pos(long arc_pos) {
		m_root.addAttr("arc_pos",""+arc_pos);
	}
	@Override
	public void set_cell_id(String cell_id) {
		m_root.addAttr("cell_id", cell_id);
	}
	@Override
	public void set_sourceOBJID(int value) {
		m_root.addAttr("sourceOBJID",""+value);
	}
	@Override
	public void set_cellState(String cellState) {
		m_root.addAttr("cellState", cellState);
	}
	@Override
	public void set_showText(String showText) {
		m_root.addAttr("showText", showText);
	}
	@Override
	public void set_dspid(String dspid) {
		m_root.addAttr("dspid", dspid);
	}
	@Override
	public void set_monitorID(int monitorID) {
		m_root.addAttr("monitorID",""+monitorID);
	}
	@Override
	public void set_vncurl(String vncUrl) {
		m_root.addAttr("vncurl",vncUrl);
	}
	public void set_analytics(int analytics) {
		m_root.addAttr("analytics",""+analytics);
	}
	@Override
	public void set_streamnum(int streamnum) {
		m_root.addAttr("streamnum",""+streamnum);
	}
	@Override
	public void set_audioObjid(int audioObjid) {
		m_root.addAttr("audioObjid",""+audioObjid);
	}
	@Override
	public void set_volume(int volume) {
		m_root.addAttr("volume",""+volume);
	}
	@Override
	public void set_weburl(String weburl) {
		m_root.addAttr("weburl", weburl);
	}
	@Override
	public void set_refresh(int refresh) {
		m_root.addAttr("refresh",""+refresh);
	}
	public void set_buffer_length(int buffer_length) {
		m_root.addAttr("buffer_length",""+buffer_length);
	}
	public void set_rtp_over_tcp(boolean rtp_over_tcp) {
		// Booleans are stored as "on" or "off" to match what the getters test for.
		m_root.addAttr("rtp_over_tcp", (rtp_over_tcp?"on":"off"));
	}
	public void set_stream_delay(int stream_delay) {
		m_root.addAttr("stream_delay",""+stream_delay);
	}
	public void set_indication(boolean indication) {
		m_root.addAttr("indication", (indication?"on":"off"));
	}

	@Override
	public I_ParamData.I_Param toParam() {
		// This returns the live node rather than a copy, so later set_ calls change what the
		// caller already holds.
		return m_root;
	}

	@Override
	public void fromParam(I_ParamData.I_Param data) throws SDKException {
		// Only the name, cell_id and monitorID are checked. Other attributes are not validated, so
		// a malformed number surfaces later as NumberFormatException from its getter.
		if (!mPName.equals(data.get_name()))
			throw new SDKException("not valid AssignInfo type");
		if (!data.hasAttrName("cell_id"))
			throw new SDKException.NoValueException("cell_id");
		if (!data.hasAttrName("monitorID"))
			throw new SDKException.NoValueException("monitorID");
		// The given node is adopted as is, and every attribute set before is dropped.
		m_root = data;
	}
}
