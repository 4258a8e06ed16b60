/*
 * Builds an XML fragment describing how a monitor is split into cells by appending to the m_s
 * string inherited from SDKType.StringVal. The (rows, cols) constructor starts the fragment with a
 * MATRIX element. Each addCell or addCellNoSize call then appends one CELL element, and
 * addTourInfo appends a touring param, so the text follows call order. Free-text values such as
 * cell IDs, STATE and URLs pass through xmlAttr before being placed inside attribute quotes.
 */
package com.alvotro.vwall;

import com.alvotro.VSDK.I_ParamData;
import com.alvotro.VSDK.SDKException;
import com.alvotro.VSDK.SDKType;

public class XMLSplitSchema extends SDKType.StringVal implements VmuxdProtocolConsts {

	TourInfoImpl tourInfo;

	public XMLSplitSchema() {
		super("");
	}

	/**
	 * Writes position, size and source. The arc_* values and most optional attributes are written
	 * only when positive. Exceptions: volume is written for any non-zero value, StreamDelay for
	 * zero or more, and streamnum, RTPOverTCP and indication always, the last two as "on"/"off".
	 * For example, StreamDelay -1 omits the attribute while 0 writes StreamDelay="0".
	 */
	public void addCell(String cell, int X, int Y, int W, int H, int SrcOBJID,
	    long arc_from, long arc_to, long arc_pos, String STATE,
	    byte OpenTimeout, byte PlayTimeout, int GroupID, String vncurl, int analytics,
	    int streamnum, int audioObjid, int volume, String weburl, int refresh,
	    int BufferLength, boolean RTPOverTCP, int StreamDelay, boolean RTPdrop_indication) {

		m_s += "<CELL " + "id=\"" + xmlAttr(cell) + "\" " + "X=\"" + X + "\" " + "Y=\"" + Y
		    + "\" " + "W=\"" + W + "\" " + "H=\"" + H + "\" " + CELL_SRC_OBJID
		    + "=\"" + SrcOBJID + "\" "
		    + ((arc_from > 0) ? " arc_from=\"" + arc_from + "\"" : "")
		    + ((arc_to > 0) ? " arc_to=\"" + arc_to + "\"" : "")
		    + ((arc_pos > 0) ? " arc_pos=\"" + arc_pos + "\"" : "") + " " + VmuxdProtocolConsts.STATE
		    + "=\"" + ((STATE == null) ? " " : xmlAttr(STATE)) + "\" ";
		if (OpenTimeout > 0)
			m_s += " " + OPEN_TIMEOUT + "=\"" + OpenTimeout + "\"";
		if (PlayTimeout > 0)
			m_s += " " + PLAY_TIMEOUT + "=\"" + PlayTimeout + "\"";
		if (GroupID > 0)
			m_s += " " + GROUPID + "=\"" + GroupID + "\"";
		if (vncurl != null && vncurl.length() > 0)
			m_s += " " + VNCURL + "=\"" + xmlAttr(vncurl) + "\"";
		// analytics is written as its number whenever it differs from I_Wall.AnalyticsMode.NONE.
		if (analytics != I_Wall.AnalyticsMode.NONE)
			m_s += " " + ANALYTICS + "=\"" + analytics + "\"";
		m_s += " " + STREAMNUM + "=\"" + streamnum + "\"";
		if (audioObjid > 0)
			m_s += " " + AUDIO_OBJID + "=\"" + audioObjid + "\"";
		if (volume != 0)
			m_s += " " + VOLUME + "=\"" + volume + "\"";
		if (weburl != null && weburl.length() > 0)
			m_s += " " + WEBURL + "=\"" + xmlAttr(weburl) + "\"";
		if (refresh > 0)
			m_s += " " + REFRESH + "=\"" + refresh + "\"";
		if (BufferLength > 0)
			m_s += " " + BUFFER_LENGTH + "=\"" + BufferLength + "\"";
		if (StreamDelay >= 0)
			m_s += " " + STREAM_DELAY + "=\"" + StreamDelay + "\"";
		m_s += " " + RTP_OVER_TCP + "=\"" + (RTPOverTCP ? "on" : "off") + "\"";
		m_s += " " + INDICATION + "=\"" + (RTPdrop_indication ? "on" : "off") + "\"";
		
			
		m_s += "/>";
	}
	/**
	 * Same attribute rules as addCell, without X, Y, W and H. A null STATE becomes an empty value
	 * here, whereas addCell writes a single space.
	 */
	public void addCellNoSize(String cell, int SrcOBJID,
	    long arc_from, long arc_to, long arc_pos, String STATE,
	    byte OpenTimeout, byte PlayTimeout, int GroupID, String vncurl, int analytics,
	    int streamnum, int audioObjid, int volume, String weburl, int refresh,
	    int BufferLength, boolean RTPOverTCP, int StreamDelay, boolean RTPdrop_indication) {

		m_s += "<CELL " + "id=\"" + xmlAttr(cell) + "\" "
		    + CELL_SRC_OBJID
		    + "=\"" + SrcOBJID + "\" "
		    + ((arc_from > 0) ? " arc_from=\"" + arc_from + "\"" : "")
		    + ((arc_to > 0) ? " arc_to=\"" + arc_to + "\"" : "")
		    + ((arc_pos > 0) ? " arc_pos=\"" + arc_pos + "\"" : "") + " " + VmuxdProtocolConsts.STATE
		    + "=\"" + ((STATE == null) ? "" : xmlAttr(STATE)) + "\"";
		if (OpenTimeout > 0)
			m_s += " " + OPEN_TIMEOUT + "=\"" + OpenTimeout + "\"";
		if (PlayTimeout > 0)
			m_s += " " + PLAY_TIMEOUT + "=\"" + PlayTimeout + "\"";
		if (GroupID > 0)
			m_s += " " + GROUPID+ "=\"" + GroupID + "\"";
		if (vncurl != null && vncurl.length() > 0)
			m_s += " " + VNCURL + "=\"" + xmlAttr(vncurl) + "\"";
		if (analytics != I_Wall.AnalyticsMode.NONE)
			m_s += " " + ANALYTICS + "=\"" + analytics + "\"";
		m_s += " " + STREAMNUM+ "=\"" + streamnum + "\"";
		if (audioObjid > 0)
			m_s += " " + AUDIO_OBJID + "=\"" + audioObjid + "\"";
		if (volume != 0)
			m_s += " " + VOLUME + "=\"" + volume + "\"";
		if (weburl != null && weburl.length() > 0)
			m_s += " " + WEBURL + "=\"" + xmlAttr(weburl) + "\"";
		if (refresh > 0)
			m_s += " " + REFRESH + "=\"" + refresh + "\"";
		if (BufferLength > 0)
			m_s += " " + BUFFER_LENGTH + "=\"" + BufferLength + "\"";
		if (StreamDelay >= 0)
			m_s += " " + STREAM_DELAY + "=\"" + StreamDelay + "\"";
		m_s += " " + RTP_OVER_TCP + "=\"" + (RTPOverTCP ? "on" : "off") + "\"";
		m_s += " " + INDICATION + "=\"" + (RTPdrop_indication ? "on" : "off") + "\"";
			
		m_s += "/>";
	}
	
	public XMLSplitSchema(int rows, int cols) {
		super("<MATRIX" + " " + "cols=\"" + cols + "\" rows=\"" + rows + "\"" + "/>");
	}

	/**
	 * If toParam throws, the exception propagates and m_s is left unchanged.
	 */
	public void addTourInfo(TourInfoImpl tinfo) throws SDKException {
		final I_ParamData.I_Param tparams = tinfo.toParam();
		// append the touring param
		m_s += tparams.toString();
	}

	/**
	 * Escapes the five XML special characters; for example, a"b&c becomes a&quot;b&amp;c. A null
	 * input returns null, which string concatenation in addCell turns into the text "null".
	 */
	static String xmlAttr(String s) {
		if (s == null)
			return null;
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char ch = s.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

}
