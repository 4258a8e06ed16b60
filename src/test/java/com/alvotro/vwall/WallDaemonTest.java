/*
 * Exercises I_WallImpl's monitor, cell, audio, screenshot, tour and APC calls with the OPERATOR
 * session, with the daemon on the port WallTestBase sets in place. Each test reads the effect back
 * through get_mon_state, mostly via the cell helper. Each test starts from the fresh database and
 * daemon that WallTestBase.setUp makes, so a split or assignment made in one test is not seen by
 * another. The last test closes the daemon socket itself and writes a bad port into the shared
 * settings, so it must stay independent of the rest.
 */
package com.alvotro.vwall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvotro.VSDK.SDKException;
import com.alvotro.VSDK.SDKException.AccessDeniedException;
import com.alvotro.VSDK.SDKException.NoValueException;
import com.alvotro.VSDK.SDKType.SIDHolder;
import com.alvotro.vwall.I_Wall.MonitorInfo.MonCell;
import com.alvotro.vwall.I_WallImpl.Priority;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class WallDaemonTest extends WallTestBase {
	/**
	 * Monitor 101, the first of the four monitors get_monitor_list returns, is the one most tests
	 * split and read.
	 */
	static final int MON = 101;

	/**
	 * Asks get_mon_state afresh on every call, so each lookup sees the monitor's current cells.
	 * Gives null when no cell has that id; a following field access then throws
	 * NullPointerException and fails the test.
	 */
	MonCell cell(int monid, String cellid) throws SDKException {
		for (MonCell c : wall.get_mon_state(OPERATOR, monid).getCells()) {
			if (c.cellid.equals(cellid))
				return c;
		}
		return null;
	}

	/**
	 * The AssignInfo targets one cell of one monitor in state PLAY. Callers then add the source:
	 * an object id, a VNC URL or a web URL.
	 */
	static AssignInfo assign(int monid, String cellid) {
		AssignInfo ai = new AssignInfo();
		ai.set_monitorID(monid);
		ai.set_cell_id(cellid);
		ai.set_cellState(I_Wall.CellState.PLAY);
		return ai;
	}

	@Test
	void theMonitorListHoldsTheWallsMonitors() throws Exception {
		I_Wall.MonitorInfo[] mons = wall.get_monitor_list(OPERATOR);
		assertEquals(4, mons.length);
		for (int i = 0; i < 4; i++) {
			assertEquals(101 + i, mons[i].id);
			assertEquals(1920, mons[i].hres);
			assertEquals(1080, mons[i].vres);
		}
	}

	@Test
	void aMatrixSplitShowsInTheMonitorStateAndItsStateNumberChanges() throws Exception {
		// A state number read before any change must not count as changed, and after the split it
		// must.
		int state = wall.get_mon_state(OPERATOR, MON).statenum;
		assertFalse(wall.is_mon_state_changed(OPERATOR, MON, state));

		// A 2x2 matrix on a 1920x1080 monitor gives four 960x540 cells, so cell "4", the last,
		// starts at (960, 540).
		wall.split_monitor(OPERATOR, MON, new XMLSplitSchema(2, 2), null);
		assertTrue(wall.is_mon_state_changed(OPERATOR, MON, state));
		I_Wall.MonitorInfo mon = wall.get_mon_state(OPERATOR, MON);
		assertEquals(4, mon.cellcount);
		MonCell last = mon.getCells()[3];
		assertEquals("4", last.cellid);
		assertEquals(960, last.x);
		assertEquals(540, last.y);
		assertEquals(960, last.w);
		assertEquals(540, last.h);
	}

	@Test
	void aSplitOfCellsCarriesATourAndAnAppearance() throws Exception {
		XMLSplitSchema schema = new XMLSplitSchema();
		// The 960, 12 and 500 passed here are read back below as the left cell's width, source
		// object id and buffer length. The cell added without a size carries only a VNC URL.
		schema.addCell("left", 0, 0, 960, 1080, 12, 0, 0, 0, I_Wall.CellState.PLAY, (byte) 0, (byte) 0, 0, null, -1, 1, 0,
				0, null, 0, 500, true, 0, true);
		schema.addCellNoSize("right", 0, 0, 0, 0, null, (byte) 0, (byte) 0, 0, "vnc://10.0.0.9", -1, 1, 0, 0, null, 0, 0,
				true, 0, true);
		// Builds a tour on cell "left" with sources 12 and 13 at presets 0 and 2. The second
		// source's srcid and presetid are checked below.
		TourInfoImpl tour = new TourInfoImpl(MON, "left", 10);
		tour.set_sourceInfo(12, "", 0);
		tour.set_sourceInfo(13, "", 2);
		schema.addTourInfo(tour);
		AppearanceImpl look = new AppearanceImpl();
		// The header text contains <, > and &. The split with this appearance must still succeed
		// for the asserts below to run.
		look.setHeader("Gates <1> & 2", I_Wall.IAppearance.THeaderAlignment.AlignCenter);
		look.setBorder("Box", "Plain", 0xFF0000, 2, 1, 3);
		wall.split_monitor(OPERATOR, MON, schema, look);

		assertEquals(960, cell(MON, "left").w);
		assertEquals(12, cell(MON, "left").sourceOBJID);
		assertEquals(500, cell(MON, "left").bufferLength);
		assertEquals("vnc://10.0.0.9", cell(MON, "right").vncURL);
		I_Wall.TourInfo.TourSrcInfo[] sources = cell(MON, "left").tourInfo.get_sources();
		assertEquals(2, sources.length);
		assertEquals(13, sources[1].srcid);
		assertEquals(2, sources[1].presetid);

		// A schema with no cells is refused with NoValueException.
		assertThrows(NoValueException.class, () -> wall.split_monitor(OPERATOR, MON, new XMLSplitSchema(), null));
	}

	@Test
	void streamsArePlacedInCellsOfTwoMonitors() throws Exception {
		// Monitor 101 gets one cell "1" and 102 gets cells "1" and "2". A single assign_stream
		// call then fills cells on both monitors.
		wall.split_monitor(OPERATOR, 101, new XMLSplitSchema(1, 1), null);
		wall.split_monitor(OPERATOR, 102, new XMLSplitSchema(1, 2), null);
		AssignInfo camera = assign(101, "1"), vnc = assign(102, "1"), web = assign(102, "2");
		camera.set_sourceOBJID(12);
		vnc.set_vncurl("vnc://desk:5900");
		// The web URL contains ? and &, and it must read back unchanged.
		web.set_weburl("http://status.local/?a=1&b=2");
		web.set_refresh(30);
		wall.assign_stream(OPERATOR, new I_Wall.I_AssignInfo[] { camera, vnc, web });

		assertEquals(12, cell(101, "1").sourceOBJID);
		assertEquals(I_Wall.CellState.PLAY, cell(101, "1").streamState);
		assertEquals("vnc://desk:5900", cell(102, "1").vncURL);
		assertEquals("http://status.local/?a=1&b=2", cell(102, "2").webURL);
		assertEquals(30, cell(102, "2").refresh);
		// A null array of assignments is refused with NoValueException.
		assertThrows(NoValueException.class, () -> wall.assign_stream(OPERATOR, null));
	}

	@Test
	void cellsAreControlled() throws Exception {
		wall.split_monitor(OPERATOR, MON, new XMLSplitSchema(2, 2), null);
		I_Wall.ControlInfo ci = new I_Wall.ControlInfo();
		ci.monitorID = MON;
		ci.cell_id = "2";
		ci.cellState = I_Wall.CellState.PAUSE;
		ci.scale = I_Wall.CellScale.PROP;
		ci.volume = 40;
		// The text contains quotes and angle brackets, and it must read back exactly as set.
		ci.show_text = "Gate \"B\" <south>";
		wall.control_cells(OPERATOR, new I_Wall.ControlInfo[] { ci });

		MonCell c = cell(MON, "2");
		assertEquals(I_Wall.CellState.PAUSE, c.streamState);
		assertEquals(I_Wall.CellScale.PROP, c.scale);
		assertEquals(40, c.volume);
		assertEquals("Gate \"B\" <south>", c.text);
	}

	@Test
	void audioIsRoutedToADevice() throws Exception {
		I_Wall.DSPInfo[] devices = wall.get_audio_devices(OPERATOR);
		assertEquals(2, devices.length);
		// Only the second of the two devices is routed, to source 12. The first must keep source
		// "0", so the call changes only the devices passed.
		devices[1].sourceOBJID = "12";
		devices[1].sourceOpts = "mic";
		devices[1].state = "play";
		wall.assign_audio(OPERATOR, new I_Wall.DSPInfo[] { devices[1] });

		I_Wall.DSPInfo routed = wall.get_audio_devices(OPERATOR)[1];
		assertEquals("12", routed.sourceOBJID);
		assertEquals("play", routed.state);
		assertEquals("0", wall.get_audio_devices(OPERATOR)[0].sourceOBJID);
	}

	@Test
	void aScreenshotIsAPngOfTheMonitorsSize() throws Exception {
		byte[] shot = wall.get_screenshot(OPERATOR, MON);
		// The bytes are Base64 text, and decoded they must be an image ImageIO can read.
		// ImageIO.read gives null otherwise, which fails here. The image is 1920x1080, like the
		// monitor.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(shot)));
		assertEquals(1920, image.getWidth());
		assertEquals(1080, image.getHeight());
	}

	@Test
	void aTourShowsOnItsCell() throws Exception {
		wall.split_monitor(OPERATOR, MON, new XMLSplitSchema(2, 2), null);
		// A tour on cell "3" with delay 5 and sources 12 and 14 must appear in that cell's
		// tourInfo after set_touring.
		TourInfoImpl tour = new TourInfoImpl(MON, "3", 5);
		tour.set_sourceInfo(12, "", 0);
		tour.set_sourceInfo(14, "", 0);
		wall.set_touring(OPERATOR, tour);

		I_Wall.TourInfo shown = cell(MON, "3").tourInfo;
		assertNotNull(shown);
		assertEquals(5, shown.delay);
		assertEquals(14, shown.get_sources()[1].srcid);
	}

	@Test
	void apcIsSetAndCleared() throws Exception {
		wall.split_monitor(OPERATOR, MON, new XMLSplitSchema(2, 2), null);
		APCInfoImpl apc = new APCInfoImpl(MON, 7, "1");
		apc.event = new I_Wall.APCInfo.EventInfo();
		apc.event.eventid = 3;
		// With true, the APC info puts group 7 and event 3 on cell "1". The same info passed with
		// false clears both to 0.
		wall.set_apc(OPERATOR, true, new I_Wall.APCInfo[] { apc });
		assertEquals(7, cell(MON, "1").groupid);
		assertEquals(3, cell(MON, "1").eventid);

		wall.set_apc(OPERATOR, false, new I_Wall.APCInfo[] { apc });
		assertEquals(0, cell(MON, "1").groupid);
		assertEquals(0, cell(MON, "1").eventid);
	}

	@Test
	void aRecalledLayoutResetsItsMonitorsPriorities() throws Exception {
		LayoutInfo layout = layout("Evening");
		wall.save_layout(OPERATOR, WALL, layout);
		// Only monitors 101 (cell "1" at 9) and 104 (monitor level 7) get a priority. Yet after
		// set_layout all four monitors, 102 and 103 included, read PRIO_MIN with an empty cell
		// map. An untouched monitor reads PRIO_NONE instead (see WallLayoutTest).
		wall.setPriority(101, null, new String[] { "1" }, new Priority(9));
		wall.setPriority(104, null, null, new Priority(7));
		wall.set_layout(OPERATOR, layout.id);
		for (int monid = 101; monid <= 104; monid++) {
			assertEquals(Priority.PRIO_MIN, wall.getPriorityMap(monid).monPrio);
			assertTrue(wall.getPriorityMap(monid).cellPrioMap.isEmpty());
		}

		// A session for user 3 is inserted straight into the database, and that user's recall of
		// the layout must be refused.
		sql("insert into _sessions values ('guest-sid', 3)");
		assertThrows(AccessDeniedException.class, () -> wall.set_layout(new SIDHolder("guest-sid"), layout.id));
	}

	@Test
	void errorsOfTheSessionAndTheDaemonAreReported() throws Exception {
		// A null session and an empty session id both give NoValueException.
		assertThrows(NoValueException.class, () -> wall.get_monitor_list(null));
		assertThrows(NoValueException.class, () -> wall.get_mon_state(new SIDHolder(""), MON));

		// An unknown monitor and an unknown cell each give an SDKException whose message names
		// them. The message is also passed to assertTrue so that a failure prints it.
		SDKException unknown = assertThrows(SDKException.class, () -> wall.get_mon_state(OPERATOR, 999));
		assertTrue(unknown.getMessage().contains("unknown monitor 999"), unknown.getMessage());
		I_Wall.ControlInfo ci = new I_Wall.ControlInfo();
		ci.monitorID = MON;
		ci.cell_id = "nowhere";
		SDKException noCell = assertThrows(SDKException.class, () -> wall.control_cells(OPERATOR, new I_Wall.ControlInfo[] { ci }));
		assertTrue(noCell.getMessage().contains("unknown cell nowhere"), noCell.getMessage());

		// Once the server socket is closed, the wall has no daemon to reach, and the next call
		// must fail.
		daemon.close();
		serving.join(); // until then a connection can still be accepted
		assertThrows(SDKException.class, () -> wall.get_monitor_list(OPERATOR));

		// A port that is not a number makes the I_WallImpl constructor throw. The settings object
		// is static and shared, and setUp writes a real port back before the next test.
		settings.setProperty("VMUXDAEMON_PORT", "seventy");
		assertThrows(SDKException.class, () -> new I_WallImpl(sdk));
	}
}
