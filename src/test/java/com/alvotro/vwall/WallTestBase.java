/*
 * Prepares what every vwall test needs and shares it through static and instance fields. The
 * settings and the SDK are loaded once per test class. Before each test, the schema is rebuilt
 * from the two SQL files, the log is cleared and a VmuxdStandIn starts serving on a free port in
 * its own thread. The port is then written into settings, and only after that is I_WallImpl made,
 * so it reads that port. After each test the server socket is closed.
 */
package com.alvotro.vwall;

import com.alvotro.VSDK.I_SDK_impl;
import com.alvotro.VSDK.SDKException;
import com.alvotro.VSDK.SDKType.SIDHolder;
import com.alvotro.vmuxd.VmuxdStandIn;

import java.io.FileReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Each test: the database made anew from vwall.sql and stubs/sdk.sql, a fresh daemon stand-in on a free port,
 * and I_WallImpl over the SDK replacement. The SDK logger's records are kept in {@link #log}.
 */
abstract class WallTestBase {
	static final SIDHolder OPERATOR = new SIDHolder("operator-sid"), VIEWER = new SIDHolder("viewer-sid");
	static final int WALL = 100;
	static final Logger SDK_LOGGER = Logger.getLogger("VSDK");
	/**
	 * A CopyOnWriteArrayList, since records may be published from threads other than the test's.
	 * It outlives each test and is cleared in setUp.
	 */
	static final List<String> log = new CopyOnWriteArrayList<String>();
	static Properties settings = new Properties();
	static I_SDK_impl sdk;

	ServerSocket daemon;
	Thread serving;
	I_WallImpl wall;

	static {
		// Records are not passed on to parent handlers, and only the message text is kept. Tests
		// therefore match on text such as the AUDIT prefix.
		SDK_LOGGER.setUseParentHandlers(false);
		SDK_LOGGER.addHandler(new Handler() {
			public void publish(LogRecord record) { log.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		});
	}

	@BeforeAll
	static void connect() throws Exception {
		try (Reader r = new FileReader("stubs/sdk.properties")) {
			settings.load(r);
		}
		sdk = new I_SDK_impl(settings);
	}

	@BeforeEach
	void setUp() throws Exception {
		// The schema is dropped with cascade and rebuilt, so rows a test inserts with sql never
		// carry over to the next test.
		sql("drop schema public cascade; create schema public;"
				+ Files.readString(Path.of("src/main/resources/vwall.sql")) + Files.readString(Path.of("stubs/sdk.sql")));
		log.clear();
		// Port 0 lets the system pick a free port, which is read back with getLocalPort.
		daemon = new ServerSocket(0);
		VmuxdStandIn standIn = new VmuxdStandIn(Path.of("stubs/vmuxd.xml"));
		serving = new Thread(() -> {
			try {
				standIn.serve(daemon);
			} catch (Exception e) {
				// Any exception from serve ends the serving thread, and the test is not told of
				// it.
				throw new RuntimeException(e);
			}
		});
		serving.start();
		// This must come before new I_WallImpl, which reads the port from these shared settings.
		// It also restores a valid port after a test writes a bad one.
		settings.setProperty("VMUXDAEMON_PORT", "" + daemon.getLocalPort());
		wall = new I_WallImpl(sdk);
	}

	@AfterEach
	void stopDaemon() throws Exception {
		daemon.close();
	}

	static void sql(String statements) throws Exception {
		try (Connection c = DriverManager.getConnection(settings.getProperty("DB_URL"), settings.getProperty("DB_USER"),
				settings.getProperty("DB_PASSWORD")); Statement st = c.createStatement()) {
			st.execute(statements);
		}
	}

	/** a layout of the wall: its 2x2 map, monitor 101 given with one cell */
	static LayoutInfo layout(String name) throws SDKException {
		LayoutInfo layout = new LayoutInfo(WALL);
		layout.init(0, name, "Control room", 2, 2);
		for (int i = 0; i < 4; i++) {
			I_Wall.WallInfo.WallCell cell = new I_Wall.WallInfo.WallCell();
			// The map is filled row by row, so i = 0..3 gives (0,0)=101, (0,1)=102, (1,0)=103 and
			// (1,1)=104.
			cell.row = i / 2;
			cell.col = i % 2;
			cell.monid = 101 + i;
			if (i == 0) {
				MonitorInfoImpl mon = new MonitorInfoImpl(101, "Monitor 1", "left", 1920, 1080, 1, 0);
				// Monitor 101 gets one full-screen cell "1" showing source 12, which the layout
				// tests read back.
				mon.addCell("1", 0, 0, 1920, 1080, 12, 0, 0, 0, I_Wall.CellState.PLAY, I_Wall.CellScale.CELL, 0, 0, null,
						-1, 1, 0, 0, null, 0, 0, true, 0, true);
				cell.moninfo = mon;
			}
			layout.setCell(cell);
		}
		return layout;
	}
}
