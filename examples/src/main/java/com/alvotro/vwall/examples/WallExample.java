/*
 * Loads SDK settings from the file named by the first argument and builds a wall client over the
 * SDK. With one session it lists the monitors, splits the first into a 2x2 grid, assigns source 12
 * to cell "1" in PLAY state and prints the resulting cells. It then prints the first wall map,
 * renames it and resets its id, saves it as a layout and prints the id.
 */
package com.alvotro.vwall.examples;

import com.alvotro.VSDK.I_SDK_impl;
import com.alvotro.VSDK.SDKType.SIDHolder;
import com.alvotro.vwall.AssignInfo;
import com.alvotro.vwall.I_Wall;
import com.alvotro.vwall.I_WallImpl;
import com.alvotro.vwall.XMLSplitSchema;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

/**
 * The library's example: with the operator's session, split a monitor 2x2, place a camera, save a layout of the wall.
 * Argument: the SDK settings file (stubs/sdk.properties).
 */
public class WallExample {
	public static void main(String[] args) throws Exception {
		Properties cfg = new Properties();
		// A missing argument throws ArrayIndexOutOfBoundsException here; try-with-resources closes
		// the reader after loading.
		try (Reader r = new FileReader(args[0])) {
			cfg.load(r);
		}
		I_Wall wall = new I_WallImpl(new I_SDK_impl(cfg));
		SIDHolder sid = new SIDHolder("operator-sid");

		I_Wall.MonitorInfo[] monitors = wall.get_monitor_list(sid);
		for (I_Wall.MonitorInfo mon : monitors)
			System.out.println("monitor " + mon.id + " " + mon.name + " " + mon.hres + "x" + mon.vres);

		// An empty monitor list fails here with ArrayIndexOutOfBoundsException.
		int monid = monitors[0].id;
		wall.split_monitor(sid, monid, new XMLSplitSchema(2, 2), null);
		AssignInfo camera = new AssignInfo();
		camera.set_monitorID(monid);
		camera.set_cell_id("1");
		camera.set_sourceOBJID(12);
		camera.set_cellState(I_Wall.CellState.PLAY);
		wall.assign_stream(sid, new I_Wall.I_AssignInfo[] { camera });
		for (I_Wall.MonitorInfo.MonCell cell : wall.get_mon_state(sid, monid).getCells())
			System.out.println("cell " + cell.cellid + " at " + cell.x + "," + cell.y + " " + cell.w + "x" + cell.h
					+ " source " + cell.sourceOBJID + " " + cell.streamState);

		I_Wall.WallInfo main = wall.get_wallmaps(sid)[0];
		System.out.println("wall " + main.id + " " + main.name + ": " + main.get_wall_map());
		// The wall id is kept because the next line overwrites main.id before save_layout needs
		// it.
		int wallId = main.id;
		main.id = 0;
		main.name = "Example layout";
		wall.save_layout(sid, wallId, main);
		// This prints whatever id the object holds after save_layout, so it is still 0 unless that
		// call sets it.
		System.out.println("layout saved with id " + main.id);
	}
}
