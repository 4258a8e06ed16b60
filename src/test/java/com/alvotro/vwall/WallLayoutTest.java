/*
 * Checks how I_WallImpl stores layouts and applies monitor priorities. Layouts from
 * WallTestBase.layout are saved for wall 100, then read back, listed, edited and deleted. Refusals
 * are checked for VIEWER, another wall, a null layout and unknown ids, and the AUDIT lines that
 * saves and deletes put in the captured log are checked too. The priority tests set monitor-level
 * and cell-level Priority values with setPriority, which takes no session, and read them back
 * through getPriorityMap and checkPriority.
 */
package com.alvotro.vwall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvotro.VSDK.SDKException;
import com.alvotro.VSDK.SDKException.AccessDeniedException;
import com.alvotro.VSDK.SDKException.NoValueException;
import com.alvotro.VSDK.SDKType.SIDHolder;
import com.alvotro.vwall.I_WallImpl.MonitorPriorityMap;
import com.alvotro.vwall.I_WallImpl.Priority;
import com.alvotro.vwall.I_WallImpl.PriorityCheckResult;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WallLayoutTest extends WallTestBase {

	@Test
	void wallmapsGiveTheWallWithItsMonitorsAndRefuseAnUnknownSession() throws Exception {
		// Wall 200 is added with an empty permission string for user 1, and the list still holds
		// only wall 100.
		sql("insert into _objs (obj, otype, subtype, name) values (200, 'D', 'W', 'Second wall');"
				+ "insert into _obj_perm values (1, 200, '')");
		I_Wall.WallInfo[] walls = wall.get_wallmaps(OPERATOR);
		assertEquals(1, walls.length);
		I_Wall.WallInfo w = walls[0];
		assertEquals(WALL, w.id);
		assertEquals("Main wall", w.name);
		assertEquals("Control room", w.desc);
		// getCellAt(row, col) on the 2x2 map gives 101 and 102 in row 0, and 103 and 104 in row 1.
		assertEquals(101, w.getCellAt(0, 0).monid);
		assertEquals(102, w.getCellAt(0, 1).monid);
		assertEquals(103, w.getCellAt(1, 0).monid);
		assertEquals(104, w.getCellAt(1, 1).monid);
		// A session id missing from _sessions is refused.
		assertThrows(SDKException.class, () -> wall.get_wallmaps(new SIDHolder("no-such-session")));
	}

	@Test
	void aNewLayoutIsSavedReadBackAndListed() throws Exception {
		LayoutInfo saved = layout("Evening");
		wall.save_layout(OPERATOR, WALL, saved);
		// Saving writes the new id into the same LayoutInfo object, here above 1000.
		assertTrue(saved.id > 1000);

		I_Wall.I_Layout read = wall.read_layout(OPERATOR, saved.id);
		LayoutInfo info = (LayoutInfo) read;
		assertEquals(WALL, read.getWallID());
		assertEquals("Evening", info.name);
		assertEquals("Control room", info.desc);
		assertEquals(saved.id, info.id);
		// The map is written as row,col,monid with each entry ended by ';', going row by row.
		assertEquals("0,0,101;0,1,102;1,0,103;1,1,104;", info.get_wall_map());
		// Only monitor 101 was given a MonitorInfo, so map cell (0,1) reads back with none.
		I_Wall.MonitorInfo.MonCell[] cells = info.getCellAt(0, 0).moninfo.getCells();
		assertEquals(1, cells.length);
		assertEquals(12, cells[0].sourceOBJID);
		assertEquals(1920, cells[0].w);
		assertNull(info.getCellAt(0, 1).moninfo);
		// A round trip through toParam and fromParam into a new LayoutInfo must keep the name and
		// the nested cell's source.
		LayoutInfo copy = new LayoutInfo();
		copy.fromParam(info.toParam());
		assertEquals("Evening", copy.name);
		assertEquals(12, copy.getCellAt(0, 0).moninfo.getCells()[0].sourceOBJID);

		I_Wall.WallInfo[] list = wall.get_layout_list(OPERATOR, WALL);
		assertEquals(1, list.length);
		assertEquals("Evening", list[0].name);
		// AUDIT lines reach this list through the VSDK log handler that WallTestBase installs.
		assertTrue(log.stream().anyMatch(l -> l.startsWith("AUDIT") && l.contains("Configuration Evening saved")));
	}

	@Test
	void anExistingLayoutIsEdited() throws Exception {
		wall.save_layout(OPERATOR, WALL, layout("Evening"));
		LayoutInfo edit = (LayoutInfo) wall.read_layout(OPERATOR, wall.get_layout_list(OPERATOR, WALL)[0].id);
		// Swapping 101 and 104 puts 104 at (0,0) and 101 at (1,1), which gives the map
		// 0,0,104;0,1,102;1,0,103;1,1,101;. Saving under the existing id edits that layout, so the
		// list still has one entry and the audit says edited.
		edit.getCellAt(1, 1).monid = 101;
		edit.getCellAt(0, 0).monid = 104;
		edit.getCellAt(0, 0).moninfo.getCells()[0].sourceOBJID = 77;
		wall.save_layout(OPERATOR, WALL, edit);

		LayoutInfo read = (LayoutInfo) wall.read_layout(OPERATOR, edit.id);
		assertEquals("0,0,104;0,1,102;1,0,103;1,1,101;", read.get_wall_map());
		assertEquals(77, read.getCellAt(0, 0).moninfo.getCells()[0].sourceOBJID);
		assertEquals(1, wall.get_layout_list(OPERATOR, WALL).length);
		assertTrue(log.stream().anyMatch(l -> l.startsWith("AUDIT") && l.contains("Configuration Evening edited")));
	}

	@Test
	void savingIsRefusedForAnotherWallsLayoutAViewerOrNoLayout() throws Exception {
		sql("insert into _objs (obj, otype, subtype, name) values (200, 'D', 'W', 'Second wall');"
				+ "insert into _obj_perm values (1, 200, 'Mmr')");
		LayoutInfo layout = layout("Evening");
		wall.save_layout(OPERATOR, WALL, layout);
		// Saving the layout of wall 100 under wall 200 is expected to be refused, even though user
		// 1 has a permission string on wall 200.
		assertThrows(AccessDeniedException.class, () -> wall.save_layout(OPERATOR, 200, layout));
		assertThrows(AccessDeniedException.class, () -> wall.save_layout(VIEWER, WALL, layout("Viewer's")));
		assertThrows(NoValueException.class, () -> wall.save_layout(OPERATOR, WALL, null));
		// None of the refused saves added a layout, so only the first one is listed.
		assertEquals(1, wall.get_layout_list(OPERATOR, WALL).length);
	}

	@Test
	void readingOrListingWhatIsNotThereIsRefused() {
		// Reading an unknown layout id gives an SDKException, and listing the layouts of an
		// unknown wall gives AccessDeniedException.
		assertThrows(SDKException.class, () -> wall.read_layout(OPERATOR, 4242));
		assertThrows(AccessDeniedException.class, () -> wall.get_layout_list(OPERATOR, 4242));
	}

	@Test
	void aDeletedLayoutLeavesTheListAndOnlyAManagerMayDelete() throws Exception {
		wall.save_layout(OPERATOR, WALL, layout("Evening"));
		wall.save_layout(OPERATOR, WALL, layout("Night"));
		I_Wall.WallInfo[] list = wall.get_layout_list(OPERATOR, WALL);
		assertEquals(2, list.length);
		// VIEWER may not delete. OPERATOR's delete removes only the first listed layout, and the
		// audit line names it.
		assertThrows(AccessDeniedException.class, () -> wall.delete_layout(VIEWER, list[0].id));

		wall.delete_layout(OPERATOR, list[0].id);
		I_Wall.WallInfo[] left = wall.get_layout_list(OPERATOR, WALL);
		assertEquals(1, left.length);
		assertEquals(list[1].id, left[0].id);
		assertTrue(log.stream().anyMatch(l -> l.startsWith("AUDIT") && l.contains(list[0].name + " deleted")));
	}

	@Test
	void aMonitorLevelPriorityRefusesLowerOnesAndThoseWithoutOverride() throws Exception {
		// An untouched monitor is at PRIO_NONE and lets even PRIO_MIN through. After monitor
		// priority 5, a request at 3 is refused and one at 7 passes. A Priority(7, false) is
		// refused even though 7 is above 5.
		assertEquals(Priority.PRIO_NONE, wall.getPriorityMap(101).monPrio);
		assertTrue(wall.checkPriority(101, null, new Priority(Priority.PRIO_MIN)).isAllowed);

		wall.setPriority(101, null, null, new Priority(5));
		assertEquals(5, wall.getPriorityMap(101).monPrio);
		assertFalse(wall.checkPriority(101, null, new Priority(3)).isAllowed);
		assertTrue(wall.checkPriority(101, null, new Priority(7)).isAllowed);
		assertFalse(wall.checkPriority(101, null, new Priority(7, false)).isAllowed);
	}

	@Test
	void cellPrioritiesNameTheRejectedCells() throws Exception {
		wall.setPriority(101, null, null, new Priority(5));
		// Passing the current map keeps the monitor level at 5 while cells "1" and "2" get 8.
		wall.setPriority(101, wall.getPriorityMap(101), new String[] { "1", "2" }, new Priority(8));
		MonitorPriorityMap map = wall.getPriorityMap(101);
		assertEquals(5, map.monPrio);
		assertEquals(Map.of("1", 8, "2", 8), map.cellPrioMap);

		// Priority 6 is checked against cell priorities of 8 and a monitor level of 5. Cell "1" is
		// rejected, while cell "3", which has no cell priority, passes over the monitor's 5. With
		// false as the second argument, even 9 rejects cell "3".
		PriorityCheckResult check = wall.checkPriority(101, new String[] { "1", "3" }, new Priority(6));
		assertFalse(check.isAllowed);
		assertEquals(List.of("1"), check.cellsRejected);
		assertTrue(wall.checkPriority(101, new String[] { "3" }, new Priority(6)).isAllowed);
		assertEquals(List.of("3"), wall.checkPriority(101, new String[] { "3" }, new Priority(9, false)).cellsRejected);
		// With no cells named, both cells that carry a cell priority are rejected. The list is
		// sorted before comparing, so the order checkPriority returns them in does not matter.
		List<String> all = wall.checkPriority(101, null, new Priority(6)).cellsRejected;
		all.sort(null);
		assertEquals(Arrays.asList("1", "2"), all);
	}

	@Test
	void cellPrioritiesAreReplacedKeepingTheMonitorLevelOne() throws Exception {
		wall.setPriority(101, null, null, new Priority(5));
		wall.setPriority(101, wall.getPriorityMap(101), new String[] { "1" }, new Priority(8));
		// This form replaces the whole cell map: cell "1"'s 8 is gone, cells "2" and "3" get 4 and
		// 9, and the monitor level of 5 is kept.
		wall.setPriority(101, new String[] { "2", "3" }, new int[] { 4, 9 });
		MonitorPriorityMap map = wall.getPriorityMap(101);
		assertEquals(5, map.monPrio);
		assertEquals(Map.of("2", 4, "3", 9), map.cellPrioMap);

		// Null cell ids are refused, and so are fewer priorities than cells.
		assertThrows(SDKException.class, () -> wall.setPriority(101, null, new int[] { 1 }));
		assertThrows(SDKException.class, () -> wall.setPriority(101, new String[] { "1", "2" }, new int[] { 1 }));
	}
}
