/*
 * Shared names for the wall protocol: command names, XML element and attribute names used when
 * building and reading params, and String.format templates for request and response messages.
 * TourInfoImpl, WallInfoImpl and XMLSplitSchema implement this interface so that they can use
 * these names unqualified.
 */
package com.alvotro.vwall;

public interface VmuxdProtocolConsts {
	String CMD_MONLIST = "cmd:get_mon_list";
	String CMD_MONSTATE = "cmd:get_mon_status";
	String CMD_SPLIT = "cmd:split_mon";
	String CMD_MONCHANGE = "cmd:mon_changed";
	String CMD_ASSIGN = "cmd:assign";
	String CMD_WALLLIST = "cmd:wall_list";
	String CMD_CONTROL = "cmd:control";
	String CMD_DSPLIST = "cmd:get_dsp_list";
	String CMD_ASSIGNDSP = "cmd:assign_dsp";
	String CMD_SCREENSHOT = "cmd:screenshot";
	String CMD_TOURING = "cmd:set_touring";
	String CMD_SETLAYOUT = "cmd:set_layout";
	String CMD_SETAPC = "cmd:set_apc";
	String CMD_RMAPC = "cmd:remove_apc";

	/**
	 * ROOT_TAG and PN_CMD hold the same value, so either one names the root element of a message.
	 */
	String PN_DSP = "DSP";
	String PN_CMD = "WCMD";
	String PN_SID = "S";
	String PN_MON = "MON";
	String PN_STATE = "STATENUM";
	String PN_SPLIT = "SPLIT";
	String PN_STATUS = "STATUS";
	String PN_WALL = "WALL";
	String PN_OBJID = "OBJID";
	String PN_CELL = "CELL";
	String PN_MATRIX = "MATRIX";
	/**
	 * Root param name that TourInfoImpl writes and requires when reading.
	 */
	String PN_TOUR = "touring";
	String PN_APC = "apc";
	String REQUEST = "request";
	String RESPONSE = "response";
	String MSG = "message";
	String ID = "ID";
	String NAME = "NAME";
	String URL = "URL";
	String STATE = "STATE";
	String SCALE = "SCALE";
	String VALUE = "value";
	String SPLITINFO = "splitinfo";
	String ROOT_TAG = "WCMD";
	String MONID = "MONID";
	String LAYOUT = "LAYOUT";
	String CELL_SRC_OBJID = "SrcOBJID";
	String CELL_SRC_OPTS = "SrcOpts";
	String DSP_SRC_OBJID = "sourceOBJID";
	String DSP_SRC_OPTS = "sourceOpts";
	String PLAY_TIMEOUT = "PlayTimeout";
	String OPEN_TIMEOUT = "OpenTimeout";
	String SHOW_TEXT = "SHOW_TEXT";
	String DELAY = "delay";
	String POS = "pos";
	String TOUR_SRC = "SRC";
	String TOUR_SRC_OPTS = "options";
	String TOUR_SRC_PRID = "presetid";
	String CELLID = "CELLID";
	String GROUPID = "GROUPID";
	String VNCURL="vncurl";
	String ANALYTICS = "analytics";
	String AUDIO_OBJID = "audioObjid";
	String VOLUME = "volume";
	String STREAMNUM = "streamnum";
	String WEBURL = "weburl";
	String REFRESH = "refresh";
	String BUFFER_LENGTH = "BufferLength";
	String RTP_OVER_TCP = "RTPOverTCP";
	String STREAM_DELAY = "StreamDelay";
	String INDICATION = "indication";
	
	String PN_EVENT = "EVENT";
	
	String XML_HEAD = "<?xml version=\"1.0\"?>";
	
	/**
	 * The two trailing %s slots take extra attribute text, or empty strings when there is none.
	 */
	String TPL_ASSIGNCELL = "<CELL ID=\"%s\" SrcOBJID=\"%d\" SrcOpts=\"%s\" STATE=\"%s\" MONID=\"%d\" %s %s/>";
	/**
	 * {SHOWTEXT} is not a format specifier, so String.format leaves it as literal text and it has
	 * to be replaced separately.
	 */
	String TPL_CONTROLCELL = "<CELL ID=\"%s\" STATE=\"%s\" SCALE=\"%s\" volume=\"%d\" MONID=\"%d\" {SHOWTEXT}/>";
	String TPL_LASTSTATE = "<STATENUM value=\"%s\"/>";
	String TPL_SPLIT = "<SPLIT>%s</SPLIT>%s";
	String DSP_INFO = "<DSP ID=\"%s\" sourceOBJID=\"%s\" sourceOpts=\"%s\" STATE=\"%s\"/>";
	String TPL_SETLAYOUT = "<LAYOUT ID=\"%d\"/>";
	/**
	 * Arguments in order: response name, status value, message, then body text placed after the
	 * STATUS element.
	 */
	String RESPONSE_TPL = XML_HEAD + "<WCMD response=\"%s\">"
			  + "   <STATUS value=\"%s\" message=\"%s\"/>       %s"
			  + "</WCMD>";
	/**
	 * Arguments: request name, S element ID, MON ID as an integer (%d), then body;
	 * REQUEST_TPL_NOMON is the same but without the MON element and its argument.
	 */
	String REQUEST_TPL = XML_HEAD + "<WCMD request=\"%s\">"
			  + "   <S ID=\"%s\"/>"
			  + "   <MON ID=\"%d\"/>   %s"
			  + "</WCMD>";
	String REQUEST_TPL_NOMON = XML_HEAD + "<WCMD request=\"%s\">"
			  + "   <S ID=\"%s\"/>"
			  + "   %s"
			  + "</WCMD>";
}
