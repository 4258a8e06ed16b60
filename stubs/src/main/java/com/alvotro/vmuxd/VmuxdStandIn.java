// Plain stand-in for the VmuxDaemon, the server that drives the wall's monitors: not a renderer. It keeps the
// monitors and audio devices of its config file in memory and answers each request line with one line
// (VmuxdProtocolConsts.RESPONSE_TPL), reading and writing the XML with vwall's own classes.
package com.alvotro.vmuxd;

import com.alvotro.VSDK.I_ParamData;
import com.alvotro.VSDK.I_ParamData.I_Param;
import com.alvotro.VSDK.I_ParamDataImpl;
import com.alvotro.VSDK.I_ParamImpl;
import com.alvotro.VSDK.SDKException;
import com.alvotro.vwall.APCInfoImpl;
import com.alvotro.vwall.AssignInfo;
import com.alvotro.vwall.DSPInfoImpl;
import com.alvotro.vwall.I_Wall.AnalyticsMode;
import com.alvotro.vwall.I_Wall.CellScale;
import com.alvotro.vwall.I_Wall.MonitorInfo.MonCell;
import com.alvotro.vwall.MonitorInfoImpl;
import com.alvotro.vwall.TourInfoImpl;
import com.alvotro.vwall.VmuxdProtocolConsts;
import com.alvotro.vwall.XMLRequest;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class VmuxdStandIn implements VmuxdProtocolConsts {
	private final Map<Integer, MonitorInfoImpl> m_mons = new LinkedHashMap<Integer, MonitorInfoImpl>();
	private final Map<String, DSPInfoImpl> m_dsps = new LinkedHashMap<String, DSPInfoImpl>();

	public VmuxdStandIn(Path configFile) throws IOException, SDKException {
		I_ParamData cfg = new I_ParamDataImpl();
		cfg.fromXML(Files.readString(configFile));
		for (I_Param p : children(cfg.getParam(0), PN_MON)) {
			MonitorInfoImpl mon = new MonitorInfoImpl(p);
			m_mons.put(mon.id, mon);
		}
		for (I_Param p : children(cfg.getParam(0), PN_DSP)) {
			DSPInfoImpl dsp = new DSPInfoImpl(p);
			m_dsps.put(dsp.id, dsp);
		}
	}

	public static void main(String[] args) throws Exception {
		new VmuxdStandIn(Path.of(args[1])).serve(new ServerSocket(Integer.parseInt(args[0])));
	}

	/** answers one request line per connection until the socket is closed */
	public void serve(ServerSocket server) throws IOException {
		while (!server.isClosed()) {
			try (Socket sock = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8)).readLine();
				sock.getOutputStream().write((answer(line) + "\r\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				if (server.isClosed())
					return;
			}
		}
	}

	private String answer(String line) {
		String cmd = "";
		try {
			I_ParamData req = new I_ParamDataImpl();
			req.fromXML(line == null ? "" : line);
			I_Param wcmd = req.getParam(ROOT_TAG);
			cmd = wcmd == null ? "" : wcmd.getAttrValue(REQUEST);
			return XMLRequest.parse(RESPONSE_TPL, new Object[] { cmd, "ok", "", execute(cmd, wcmd) }, false);
		} catch (Exception e) {
			return XMLRequest.parse(RESPONSE_TPL, new Object[] { cmd, "error", XMLRequest.escape4XML("" + e.getMessage()), "" }, false);
		}
	}

	private String execute(String cmd, I_Param wcmd) throws Exception {
		String body = "";
		switch (cmd == null ? "" : cmd) {
		case CMD_MONLIST:
			for (MonitorInfoImpl mon : m_mons.values())
				body += mon.toParam();
			return body;
		case CMD_MONSTATE:
			return monitor(wcmd).toParam().toString();
		case CMD_MONCHANGE:
			return new I_ParamImpl(PN_STATE, "" + monitor(wcmd).statenum).toString();
		case CMD_SPLIT:
			split(monitor(wcmd), wcmd.getParam(PN_SPLIT));
			return body;
		case CMD_ASSIGN:
			for (I_Param p : children(wcmd, AssignInfo.get_ParamName())) {
				AssignInfo ai = new AssignInfo();
				ai.fromParam(p);
				MonCell cell = cell(ai.get_monitorID(), ai.get_cell_id());
				cell.sourceOBJID = ai.get_sourceOBJID();
				cell.streamState = ai.get_cellState();
				cell.text = ai.get_showText();
				cell.vncURL = ai.get_vncurl();
				cell.webURL = ai.get_weburl();
				cell.streamnum = ai.get_streamnum();
				cell.audioObjid = ai.get_audioObjid();
				cell.volume = ai.get_volume();
				cell.refresh = ai.get_refresh();
			}
			return body;
		case CMD_CONTROL:
			for (I_Param p : children(wcmd, PN_CELL)) {
				MonCell cell = cell(number(p, MONID), p.getAttrValue(ID));
				cell.streamState = p.hasAttrName(STATE) && !p.getAttrValue(STATE).isEmpty() ? p.getAttrValue(STATE) : cell.streamState;
				cell.scale = p.hasAttrName(SCALE) && !p.getAttrValue(SCALE).isEmpty() ? p.getAttrValue(SCALE) : cell.scale;
				cell.volume = number(p, VOLUME);
				cell.text = p.hasAttrName(SHOW_TEXT) ? p.getAttrValue(SHOW_TEXT) : cell.text;
			}
			return body;
		case CMD_DSPLIST:
			for (DSPInfoImpl dsp : m_dsps.values())
				body += dsp.toParam();
			return body;
		case CMD_ASSIGNDSP:
			for (I_Param p : children(wcmd, PN_DSP)) {
				DSPInfoImpl dsp = m_dsps.get(p.getAttrValue(ID));
				if (dsp == null)
					throw new SDKException("unknown audio device " + p.getAttrValue(ID));
				dsp.sourceOBJID = p.getAttrValue(DSP_SRC_OBJID);
				dsp.sourceOpts = p.getAttrValue(DSP_SRC_OPTS);
				dsp.state = p.getAttrValue(STATE);
			}
			return body;
		case CMD_SCREENSHOT:
			MonitorInfoImpl mon = monitor(wcmd);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(mon.hres, mon.vres, BufferedImage.TYPE_INT_RGB), "png", png);
			return new I_ParamImpl("screenshot", Base64.getEncoder().encodeToString(png.toByteArray())).toString();
		case CMD_TOURING:
			tour(monitor(wcmd), wcmd.getParam(PN_TOUR));
			return body;
		case CMD_SETAPC:
		case CMD_RMAPC:
			for (I_Param p : children(wcmd, PN_APC)) {
				APCInfoImpl apc = new APCInfoImpl(p);
				MonCell cell = cell(apc.monid, apc.cellid);
				boolean on = CMD_SETAPC.equals(cmd);
				cell.groupid = on ? apc.groupid : 0;
				cell.eventid = on && apc.event != null ? apc.event.eventid : 0;
			}
			return body;
		case CMD_SETLAYOUT:
			return body; // loading the layout onto the monitors is the real daemon's work
		default:
			throw new SDKException("unknown command " + cmd);
		}
	}

	/** the monitor that the request's MON names */
	private MonitorInfoImpl monitor(I_Param wcmd) throws SDKException {
		I_Param p = wcmd.getParam(PN_MON);
		return monitor(p == null ? -1 : number(p, ID));
	}

	private MonitorInfoImpl monitor(int id) throws SDKException {
		MonitorInfoImpl mon = m_mons.get(id);
		if (mon == null)
			throw new SDKException("unknown monitor " + id);
		return mon;
	}

	/** a cell that is about to change: its monitor's STATENUM goes up */
	private MonCell cell(int monid, String cellid) throws SDKException {
		MonitorInfoImpl mon = monitor(monid);
		for (MonCell cell : mon.getCells()) {
			if (cell.cellid.equals(cellid)) {
				mon.statenum++;
				return cell;
			}
		}
		throw new SDKException("unknown cell " + cellid + " on monitor " + monid);
	}

	private static List<I_Param> children(I_Param p, String name) {
		List<I_Param> found = new ArrayList<I_Param>();
		for (int i = 0; i < p.getChildrenCount(); i++) {
			if (name.equals(p.getChildParam(i).get_name()))
				found.add(p.getChildParam(i));
		}
		return found;
	}

	private static int number(I_Param p, String attr) {
		return p.hasAttrName(attr) ? Integer.parseInt(p.getAttrValue(attr)) : 0;
	}

	private static long longNumber(I_Param p, String attr) {
		return p.hasAttrName(attr) ? Long.parseLong(p.getAttrValue(attr)) : 0;
	}

	private void split(MonitorInfoImpl old, I_Param split) throws SDKException {
		if (split == null)
			throw new SDKException("no " + PN_SPLIT + " tag");
		MonitorInfoImpl mon = new MonitorInfoImpl(old.id, old.name, old.desc, old.hres, old.vres, 0, old.statenum + 1);
		mon.state_flag = old.state_flag;
		I_Param matrix = split.getParam(PN_MATRIX);
		if (matrix != null) {
			int rows = number(matrix, "rows"), cols = number(matrix, "cols");
			for (int i = 0; i < rows * cols; i++) {
				I_Param p = new I_ParamImpl(PN_CELL);
				p.addAttr("id", "" + (i + 1));
				p.addAttr("X", "" + (i % cols) * old.hres / cols);
				p.addAttr("Y", "" + (i / cols) * old.vres / rows);
				p.addAttr("W", "" + old.hres / cols);
				p.addAttr("H", "" + old.vres / rows);
				addCell(mon, p);
			}
		}
		for (I_Param p : children(split, PN_CELL))
			addCell(mon, p);
		if (mon.getCells().length == 0)
			throw new SDKException("no cells in " + PN_SPLIT);
		mon.cellcount = mon.getCells().length;
		m_mons.put(mon.id, mon);
		for (I_Param p : children(split, PN_TOUR))
			tour(mon, p);
	}

	private static void addCell(MonitorInfoImpl mon, I_Param p) {
		mon.addCell(p.getAttrValue("id"), number(p, "X"), number(p, "Y"), number(p, "W"), number(p, "H"),
				number(p, CELL_SRC_OBJID), longNumber(p, "arc_from"), longNumber(p, "arc_to"), longNumber(p, "arc_pos"),
				p.getAttrValue(STATE), CellScale.CELL, number(p, GROUPID), 0, p.getAttrValue(VNCURL),
				p.hasAttrName(ANALYTICS) ? number(p, ANALYTICS) : AnalyticsMode.NONE, number(p, STREAMNUM), number(p, AUDIO_OBJID),
				number(p, VOLUME), p.getAttrValue(WEBURL), number(p, REFRESH), number(p, BUFFER_LENGTH),
				!"off".equals(p.getAttrValue(RTP_OVER_TCP)), number(p, STREAM_DELAY), !"off".equals(p.getAttrValue(INDICATION)));
	}

	private void tour(MonitorInfoImpl mon, I_Param touring) throws SDKException {
		if (touring == null)
			throw new SDKException("no " + PN_TOUR + " tag");
		TourInfoImpl tour = new TourInfoImpl(touring);
		tour.monitorOBJID = mon.id;
		cell(mon.id, tour.cellID).tourInfo = tour;
	}
}
