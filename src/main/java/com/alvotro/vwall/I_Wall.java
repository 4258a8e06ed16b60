/*
 * Declares the data types and operations for driving a video wall: monitors split into cells,
 * walls laid out as a grid of monitors, saved layouts, audio devices, tours and cell controls.
 * Every operation takes a SIDHolder first and declares SDKException and NoValueException. Most
 * data types implement Translator so they can be written to and read from an I_Param tree.
 * WallInfo and I_Layout are also Configurable, which stores them as params in an I_ParamData. The
 * nested constant interfaces fix the string and int values that cells carry for state, scale,
 * analytics, stream resolution and volume.
 */
package com.alvotro.vwall;

import com.alvotro.VSDK.I_ParamData;
import com.alvotro.VSDK.SDKException;
import com.alvotro.VSDK.SDKException.NoValueException;
import com.alvotro.VSDK.SDKType.SIDHolder;
import com.alvotro.VSDK.SDKType.Stringable;

public interface I_Wall {

	/**
	 * Monitor descriptor plus its cells; state_flag starts as connected, and the shown
	 * implementation's fromParam replaces it only when a state attribute matches one of the three
	 * enum names.
	 */
	abstract class MonitorInfo implements Translator {
		public int id, hres, vres, cellcount, statenum;
		public String name, desc;
		public enum e_state { connected, disconnected, notlicensed };
		public e_state state_flag = e_state.connected;
		/**
		 * Sets only the seven descriptive fields; cells are added separately through addCell.
		 */
		public abstract void init(int id, String name,
				String desc, int hres, int vres, int cellcount, int statenum);
		/**
		 * Plain holder for one cell; x, y, w, h give its placement, the arc_* values are longs,
		 * and tourInfo may stay null when the cell has no tour.
		 */
		static public class MonCell 
		{
			public String streamState, scale, cellid, text, vncURL, webURL;
			public int x,y,w,h,sourceOBJID, groupid, eventid, analytics, streamnum, audioObjid, volume, refresh, streamDelay;
			public long arc_from, arc_to, arc_pos;
			public int bufferLength;
			public boolean rtpOverTCP, indication;
			public TourInfo tourInfo;
		} 
		/**
		 * In MonitorInfoImpl this appends the new cell to the monitor's list and returns that same
		 * object, so the caller can still set text and tourInfo on it afterwards.
		 */
		public abstract MonCell addCell(String cellid, int x, int y, int w, int h, int sourceOBJID, 
				long arc_from, long arc_to, long arc_pos, String streamState, String scale, 
				int groupid, int eventid, String vncURL, int analytics, int streamnum, int audioObjid, int volume,
				String webURL, int refresh, int bufferLength, boolean rtpOverTCP, int streamDelay, boolean indication);
		/**
		 * MonitorInfoImpl returns a fresh array, but the MonCell objects in it are the ones the
		 * monitor holds.
		 */
		public abstract MonCell[] getCells();
	}

	/**
	 * Identifies one cell by monitor id and cell id, with its group and an optional event; set_apc
	 * takes an array of these.
	 */
	abstract class APCInfo implements Translator
	{
		public int monid, groupid;
		public String cellid;
		public static class EventInfo
		{
			public int eventid;
		}
		public EventInfo event;
	}

	/**
	 * A wall is a rows by cols grid of WallCell entries, each naming a monitor id and optionally
	 * holding its MonitorInfo; it can be stored both as an I_Param and as config params.
	 */
	abstract class WallInfo implements Translator, Configurable {
		public static class WallCell
		{
			public int row, col, monid;
			public String audid;
			public MonitorInfo moninfo;
		}
		public int id, rows, cols;
		public String name, desc;
		public int stateCounter;
		public abstract void init(int id, String name, String desc, int rows,
				int cols);
		public abstract WallCell getCellAt(int i, int j) throws SDKException;
		public abstract void setCell(WallCell cell) throws SDKException;
		public abstract String get_wall_map();
	}
	
	/**
	 * Two-way conversion to the I_Param element form; implementations raise SDKException when the
	 * element lacks what they require.
	 */
	interface Translator {
		public I_ParamData.I_Param toParam() throws SDKException;
		public void fromParam(I_ParamData.I_Param param) throws SDKException;
	}
	
	/**
	 * Stores the object as params in a flat I_ParamData rather than as one element; fromCfg
	 * reports a missing entry through NoValueException.
	 */
	interface Configurable {
		public void toCfg(I_ParamData pdata) throws SDKException;
		public void fromCfg(I_ParamData pdata) throws SDKException, NoValueException;
	}
	
	/**
	 * Accessor pairs for the values that assign_stream puts into a cell.
	 */
	public interface I_AssignInfo extends Translator {
		public String get_cell_id();
		public int get_sourceOBJID();
		public String get_cellState();
		public String get_showText();
		public String get_dspid();
		public String get_vncurl();
		public String get_weburl();
		public int get_refresh();
		public int get_streamnum();
		public int get_audioObjid();
		public int get_volume();
		public int get_monitorID();
		
		public void set_cell_id(String cell_id);
		public void set_sourceOBJID(int sourceOBJID);
		public void set_cellState(String cellState);
		public void set_showText(String showText);
		public void set_dspid(String dspid);
		public void set_monitorID(int monitorID);
		public void set_vncurl(String vncurl);
		public void set_weburl(String weburl);
		public void set_refresh(int refresh);
		public void set_streamnum(int streamnum);
		public void set_audioObjid(int audioObjid);
		public void set_volume(int volume);
	}
	
	public interface I_Layout extends Translator, Configurable {
		public int getWallID();
		public WallInfo getWallInfo();
	}
	
	/**
	 * The constructor sets every string to "" rather than null; monitorID keeps Java's default of
	 * 0.
	 */
	static public class ControlInfo	 {
		public String cell_id, scale, cellState, show_text;
		public int monitorID,volume;
		public ControlInfo()
		{
			cell_id = "";
			scale = "";
			cellState = "";
			show_text = "";
			volume=0;
		}
	}
	
	/**
	 * String values found in a cell's streamState; MonitorInfoImpl stores and writes that
	 * attribute as it comes, without checking it against these.
	 */
	interface CellState {
		public static final String PLAY = "Play";
		public static final String PAUSE = "Pause";
		public static final String STOP = "Stop";
		public static final String EMPTY = "Empty";
	}
	
	interface CellScale {
		public static final String CELL = "Cell";
		public static final String PROP = "Proportional";
		public static final String MAXSIZE = "MaxSize";
		public static final String ORIGINAL = "Original";
	}

	/**
	 * NONE is the value MonitorInfoImpl.fromParam uses when a cell has no analytics attribute, and
	 * the one at which toParam leaves that attribute out.
	 */
	interface AnalyticsMode {
		public static final int  //Video Analytics mode
			NONE = -1,
			OFF = 0,
			ALERTS_ONLY = 1,
			ALERTS_AND_TRACKS = 2,
			ALL =3;
	}


	interface StreamResolution {
		public static final int //Stream resolution mode
			LOW = 0,
			NORMAL = 1,
			DEFAULT = -1;
	}
	

	/**
	 * MUTE equals 0, the value at which MonitorInfoImpl.toParam omits a cell's volume attribute
	 * and the value fromParam substitutes when it is missing.
	 */
	interface SoundVolume {
		public static final int //Sound volume levels
			MIN = 1,
			MAX=100,
			MUTE=0;
	}


	
	/**
	 * pos is volatile, so a write from one thread is seen by other threads reading it without a
	 * lock.
	 */
	abstract class TourInfo implements Translator
	{
		public static class TourSrcInfo
		{
			public int srcid;
			public int presetid;
			public String option;
		}
		public int monitorOBJID, delay;
		public String cellID;
		public boolean started;
		public volatile int pos;
		public abstract void set_sourceInfo(int srcid, String option, int presetid);
		public abstract TourSrcInfo[] get_sources();
		public abstract void remove_sources();
	}
	
	
	/**
	 * Both timeouts start at 0; sourceOBJID is held as a String here, unlike the int ids in
	 * MonCell.
	 */
	public static abstract class DSPInfo implements I_Wall.Translator{
		public String id, state, sourceOBJID, sourceOpts;
		public int open_timeout, play_timeout;

		public DSPInfo() {
			this.open_timeout = this.play_timeout = 0;
		}
	}
	
	//
	// wall interface methods
	//
	
	public MonitorInfo[] get_monitor_list(SIDHolder sid) throws SDKException, NoValueException;
	/**
	 * Returns a boxed Boolean, unlike the other query methods, which return descriptors or arrays.
	 */
	public Boolean is_mon_state_changed(SIDHolder sid, int mon_id, int counter_value) throws SDKException, NoValueException;
	public MonitorInfo get_mon_state(SIDHolder sid, int mon_id) throws SDKException, NoValueException;
	/**
	 * The IAppearance argument carries border, font and header styling for the label.
	 */
	public void split_monitor(SIDHolder sid, int mon_id, Stringable label, IAppearance appearance) throws SDKException, NoValueException;
	public void assign_stream(SIDHolder sid, I_AssignInfo[] info_data) throws SDKException, NoValueException;
	public WallInfo[] get_wallmaps(SIDHolder sid) throws SDKException, NoValueException;
	public void control_cells(SIDHolder sid, ControlInfo[] info_data) throws SDKException, NoValueException;
	public void save_layout(SIDHolder sid, int wall_id, WallInfo layout) throws SDKException, NoValueException;
	public I_Layout read_layout(SIDHolder sid, int layout_id) throws SDKException, NoValueException;
	public DSPInfo[] get_audio_devices(SIDHolder sid) throws SDKException, NoValueException;
	public void assign_audio(SIDHolder sid, DSPInfo[] dsp_info) throws SDKException, NoValueException;
	public byte[] get_screenshot(SIDHolder sid, int mon_id) throws SDKException, NoValueException;
	public void set_touring(SIDHolder sid, TourInfo tourInfo) throws SDKException, NoValueException;
	public void set_layout(SIDHolder sid, int layout_id) throws SDKException, NoValueException;
	public WallInfo[] get_layout_list(SIDHolder sid, int wall_id) throws SDKException, NoValueException;
	public void delete_layout(SIDHolder sid, int layout_id) throws SDKException, NoValueException;
	public void set_apc(SIDHolder sid, boolean enable, APCInfo[] info) throws SDKException, NoValueException;

	/**
	 * The enums give fixed choices for font and header styling; setBorder takes its shape as a
	 * plain String, not as TBorderShape.
	 */
	interface IAppearance
	{
		enum TFontWeight {
			Light, Normal, DemiBold, Bold, Black
		} 
		enum TFontStretch { 
			UltraCondensed, ExtraCondensed, Condensed, SemiCondensed, Unstretched,
		    SemiExpanded, Expanded, ExtraExpanded, UltraExpanded 
		}
		enum THeaderAlignment {
			AlignAuto, AlignLeft, AlignRight, AlignHCenter, AlignJustify, AlignTop, AlignBottom, AlignVCenter, AlignCenter
		}
		enum TBorderShape { 
			NoFrame, Box, Panel, StyledPanel, PopupPanel, WinPanel, ToolBarPanel, 
			MenuBarPanel, HLine, VLine
		}
		enum TBorderShadow {
			Plain, Raised, Sunken, MShadow
		}
		
		void setBorder(String color, String shape, int lineWidth, int midLineWidth, int padding, int margin);
		void setFont(String color, int pointSize, TFontWeight fontWeight, TFontStretch fontStretch,
				int pixelSize, boolean fontItalic, boolean fontUnderline, boolean fontStrikeOut, boolean fontKerning);
		void setHeader(String text, THeaderAlignment alignment);
		void setHeaderFont(String text, THeaderAlignment alignment, String color, int pointSize, TFontWeight fontWeight, TFontStretch fontStretch,
				int pixelSize, boolean fontItalic, boolean fontUnderline, boolean fontStrikeOut, boolean fontKerning);
	}

}
