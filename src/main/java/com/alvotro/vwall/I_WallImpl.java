/*
 * Implements the video-wall service over two back ends: an external VmuxDaemon reached over TCP,
 * and the SDK database and configuration manager. Each monitor command fills an XML template with
 * a command ID, the caller's session ID and a payload. It then sends that through forward2Daemon,
 * which opens a new socket per call, and checks the reply with checkResponse before any result is
 * read. Saved layouts are database objects of type G and subtype L, tied to a wall by their WALL
 * attribute, with their settings held by the configuration manager. Monitor and cell priorities
 * are JSON kept in each monitor's CELL_PRIORITY_MAP attribute: getPriorityMap and checkPriority
 * read it, and both setPriority overloads overwrite it. Successful changes are recorded through
 * Audit under one category.
 */
package com.alvotro.vwall;

import com.alvotro.VSDK.Audit;
import com.alvotro.VSDK.AuditData;
import com.alvotro.VSDK.I_ConfigManager;
import com.alvotro.VSDK.I_DB;
import com.alvotro.VSDK.I_Logger;
import com.alvotro.VSDK.I_ParamData;
import com.alvotro.VSDK.I_ParamData.I_Param;
import com.alvotro.VSDK.I_ParamDataImpl;
import com.alvotro.VSDK.I_ParamImpl;
import com.alvotro.VSDK.I_SDK;
import com.alvotro.VSDK.I_SDK_impl;
import com.alvotro.VSDK.I_Session;
import com.alvotro.VSDK.SDKException;
import com.alvotro.VSDK.SDKException.AccessDeniedException;
import com.alvotro.VSDK.SDKException.NoValueException;
import com.alvotro.VSDK.SDKType.SIDHolder;
import com.alvotro.VSDK.SDKType.Stringable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is implementation I_Wall - control of dynamic vMX configuration
 * <p>
 * Individual requests forwarded to the VmuxDaemon thru the socket
 * <p>
 * The VmuxDaemon location (IP:port) is configured thru SDK config properties VMUXDAEMON_IP and VMUXDAEMON_PORT
 */
public class I_WallImpl implements I_Wall, VmuxdProtocolConsts {
    /**
     * Keys looked up in the SDK configuration Properties by init; the daemon's address and port
     * come only from there.
     */
    private static final String VMUXDAEMON_IP = "VMUXDAEMON_IP";
    private static final String VMUXDAEMON_PORT = "VMUXDAEMON_PORT";
    /**
     * Applied with setSoTimeout, so it bounds each blocking read in forward2Daemon, not the whole
     * exchange. A read that waits longer than 10000 ms raises an IOException, which forward2Daemon
     * rethrows as SDKException.
     */
    private static int SOCKET_READ_TIMEOUT = 10000; // timeout for reply from VM
    /**
     * DB object type -- Group
     */
    private static final String LAYOUT_DBOTYPE = "G";
    /**
     * DB object subtype -- Layout
     */
    private static final String LAYOUT_DBSUBTYPE = "L";
    /**
     * credential to manipulate vMX Monitor
     */
    public static final String CRED_MON = "M";
    /**
     * credential to manage saved vMX configuration
     */
    public static final String CRED_MNG_CFG = "m";
    /**
     * credential to recall saved vMX configuration
     */
    public static final String CRED_RECALL_CFG = "r";

    /**
     * Upper bound, in bytes, on a daemon reply: 128 * 1024 = 131072. Reaching exactly this many
     * bytes is accepted; the first chunk that pushes the running total past it aborts the read.
     */
    private static final int MAX_ANSW_LENGTH = 128 * 1024; // maximum length of daemon's answer
    /**
     * Size of the buffer for each socket read; one read may return fewer bytes than this.
     */
    private static final int READ_CHUNK_SIZE = 4096;

    /**
     * Both location fields are set only by init, which the constructor calls, so every request
     * goes to the address read at that time unless init is called again.
     */
    private String vmuxdIP; // VmuxDaemon location: IP
    private int vmuxdPort; // VmuxDaemon location: port

    private I_SDK m_sdk;
    private I_Logger m_logger;



    /**
     * Category number passed to every AuditData this class creates, so all wall actions are logged
     * under one category.
     */
    private static final int AUDIT_CATEGORY=11;

    /**
     * class to hold priority info
     */
    public static class Priority {
        /**
         * Zero means no priority is stored. getPriorityMap, checkPriority and both setPriority
         * overloads treat it as the absence of a level, and setPriority omits "monprio" from the
         * JSON when the level is not above it.
         */
        public static final int PRIO_NONE = 0;      // no priority set
        public static final int PRIO_MIN = 1;       // min priority allowed
        public static final int PRIO_MAX = 9;       // max priority allowed
        /**
         * The no-argument constructor uses this mid-level value together with OVERRIDE_DEF, which
         * is true.
         */
        public static final int PRIO_DEF = 5;       // default priority: mid-level
        public static final boolean OVERRIDE_DEF = true;

        public int priority;
        /**
         * When false, checkPriority rejects any cell whose stored priority is non-zero, whatever
         * the numbers. When true, it rejects only cells whose stored priority is strictly higher
         * than this object's priority.
         */
        public boolean override;

        public Priority() {
            priority = PRIO_DEF;
            override = OVERRIDE_DEF;
        }

        /**
         * Creating a Priority from a number alone always allows override, unlike the
         * three-argument form where the caller chooses.
         */
        public Priority(int prio) {
            priority = prio;
            override = true;
        }

        public Priority(int prio, boolean override) {
            priority = prio;
            this.override = override;
        }
    } // Priority

    /**
     * monitor's priority map
     */
    static public class MonitorPriorityMap {
        public int monitorID;
        public int monPrio;
        /**
         * getPriorityMap always sets this to a map, possibly empty. checkPriority leaves it null
         * when the stored JSON has no "cellprio" object or nothing is stored at all, so readers of
         * curPrioMap must allow for null.
         */
        public HashMap<String, Integer> cellPrioMap; // cellID -> priority
    } // MonitorPriorityMap

    static public class PriorityCheckResult {
        public boolean isAllowed = false;
        /**
         * Stays null unless at least one cell is rejected, so a null list means no cell blocked
         * the change.
         */
        public ArrayList<String> cellsRejected = null; // list of cells which have higher priority
        /**
         * Holds the stored priorities as read, for handing to setPriority(int, MonitorPriorityMap,
         * String[], Priority) after a successful check.
         */
        public MonitorPriorityMap curPrioMap = null; // existing map
    } // PriorityCheckResult

    /**
     * Configuration is read here once, through init, before the instance is used; an invalid port
     * makes construction fail with SDKException.
     */
    public I_WallImpl(I_SDK sdk) throws SDKException {
        m_sdk = sdk;
        m_logger = sdk.get_sdk_logger();
        init();
    }

    public void init() throws SDKException {
        // read config
        final String thisName = ".init";

        // Only the port is validated. The IP string is stored as given, even if absent, and any
        // problem with it shows up at the first socket connect.
        Properties sdkCfg = m_sdk.get_sdk_config();
        vmuxdIP = sdkCfg.getProperty(VMUXDAEMON_IP);
        // next is integer
        try {
            // A missing property also ends here, because Integer.parseInt(null) throws
            // NumberFormatException, so both a missing and a non-numeric port become the same
            // SDKException.
            vmuxdPort = Integer.parseInt(sdkCfg.getProperty(VMUXDAEMON_PORT));
        } catch (NumberFormatException e) {
            m_logger.log_error(thisName + ": need integer value - got -->" + sdkCfg.getProperty(VMUXDAEMON_PORT));
            throw new SDKException("non-integer value of " + VMUXDAEMON_PORT);
        }
        m_logger.log_msg(thisName + ": vmuxdIP=" + vmuxdIP + ", vmuxdPort=" + vmuxdPort);
    }

    @Override
    public MonitorInfo[] get_monitor_list(SIDHolder sid) throws SDKException {
        final String thisName = ".get_monitor_list";
        // Every daemon-facing method starts with this check, so a missing or unset session is
        // refused before any session lookup or socket traffic.
        if (sid == null || !sid.isset()) {
            throw new NoValueException("sid is NULL");
        }
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        m_logger.log_msg(thisName + ": uid=" + session.getUser());
        // The NOMON template takes three values (command, session ID, payload) with no monitor ID;
        // the empty payload asks for the whole list.
        XMLRequest req = new XMLRequest(REQUEST_TPL_NOMON, new Object[]{
                CMD_MONLIST,
                session.getSID(),
                ""});
        I_ParamData resp = forward2Daemon(req);
        // checkResponse throws unless the reply names this command and reports status ok, so the
        // loop below runs only on a confirmed reply.
        checkResponse(CMD_MONLIST, resp);
        Vector<MonitorInfo> v = new Vector<MonitorInfo>();
        I_Param wcmd = resp.getParam(ROOT_TAG);
        // Only direct children of the root element named PN_MON become MonitorInfo objects; any
        // other child element is skipped.
        for (int i = 0; i < wcmd.getChildrenCount(); i++) {
            I_Param mon = wcmd.getChildParam(i);
            if (mon.get_name().equals(PN_MON))
                v.add(new MonitorInfoImpl(mon));
        }
        MonitorInfo[] result = new MonitorInfo[v.size()];
        v.toArray(result);
        m_logger.log_msg(thisName + ": uid=" + session.getUser() + " ----> returns " + (result == null ? "NULL" : result.length) + " items");
        return result;
    } // get_monitor_list

    /**
     * Validates a parsed daemon reply in a fixed order: data present, then the root element with a
     * response attribute, then the response matching the sent command, then a STATUS parameter,
     * then its value attribute equal to "ok", ignoring case. Each failure throws, so callers may
     * read the reply freely once this returns. For example, a reply whose root is
     * response="MONLIST" passes the third step only for that command, and STATUS value="error"
     * message="x" ends with the message "…your request: x".
     */
    private void checkResponse(String cmd, I_ParamData reply) throws SDKException {
        if (reply == null) {
            throw new NoValueException("response data");
        }
        I_Param wcmd = reply.getParam(ROOT_TAG);
        if (wcmd == null || wcmd.getAttrValue(RESPONSE) == null) {
            throw new SDKException("invalid response - no <WCMD response=..> tag found");
        }
        if (!wcmd.getAttrValue(RESPONSE).equals(cmd)) {
            throw new SDKException("command id in response (" + wcmd.getAttrValue(RESPONSE) + ") doesn't match expected (" + cmd + ")");
        }
        // The status check requires a non-null value on the STATUS parameter, while the ok
        // comparison below reads its value attribute instead.
        I_Param status = reply.getParam(PN_STATUS);
        if (status == null || status.getValue() == null) {
            throw new SDKException("invalid response - missing or invalid 'STATUS' parameter");
        }
        //  <STATUS value="error" message="no SPLIT tag presented"  />
        if (!status.getAttrValue(VALUE).equalsIgnoreCase("ok")) {
            throw new SDKException("error occured while executing your request: " + status.getAttrValue(MSG));
        }
    }

    @Override
    public MonitorInfo get_mon_state(SIDHolder sid, int monid) throws SDKException {
        final String thisName = ".get_mon_state";
        if (sid == null || !sid.isset()) {
            throw new NoValueException("sid");
        }
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        m_logger.log_msg(thisName + ": uid=" + session.getUser() + ", monid=" + monid);
        // REQUEST_TPL has one more slot than REQUEST_TPL_NOMON: the monitor ID, placed between the
        // session ID and the payload.
        XMLRequest req = new XMLRequest(REQUEST_TPL, new Object[]{
                CMD_MONSTATE,
                session.getSID(),
                monid,
                "" });
        I_ParamData resp = forward2Daemon(req);
        checkResponse(CMD_MONSTATE, resp);
        // Only the first PN_MON parameter in the reply is used; the count in the log line below is
        // of all reply parameters, not of monitors.
        I_Param monItem = resp.getParam(PN_MON);
        MonitorInfo result = new MonitorInfoImpl(monItem);
        m_logger.log_msg(thisName + ": uid=" + session.getUser() + ", monid=" + monid + " ----> returns " + (resp == null ? "NULL" : resp.getParamCount()) + " items");
        return result;
    } // get_mon_state

    @Override
    public Boolean is_mon_state_changed(SIDHolder sid, int monid, int _laststate) throws SDKException {
        // Reports whether the daemon's current state number differs from the one the caller last
        // saw. For example, with _laststate 12 and STATENUM 13 the result is true, and with
        // STATENUM 12 it is false.
        Boolean retval = false;
        final String thisName = ".is_mon_state_changed";
        if (sid == null || !sid.isset()) {
            throw new NoValueException("sid");
        }
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        m_logger.log_msg("uid=" + session.getUser() + ", monid=" + monid + ", _laststate=" + _laststate);
        // The last known state number is put into its own small template first, and that fragment
        // becomes the payload of the MONCHANGE request.
        String xml = XMLRequest.parse(
                TPL_LASTSTATE,
                new Object[]{_laststate}, true);
        XMLRequest req = new XMLRequest(REQUEST_TPL, new Object[]{
                CMD_MONCHANGE,
                session.getSID(),
                monid,
                xml }, false);
        I_ParamData resp = forward2Daemon(req);
        checkResponse(CMD_MONCHANGE, resp);
        // parse resp for value of STATENUM element
        I_Param stateNum = resp.getParam(PN_STATE);
        if (stateNum == null || stateNum.getValue() == null) {
            throw new NoValueException("no STATENUM param in server's answer for cmd=" + CMD_MONCHANGE);
        }
        // The STATENUM value must be a decimal integer; any other text raises
        // NumberFormatException from here.
        int newState = Integer.parseInt(stateNum.getValue());
        retval = (newState != _laststate);
        m_logger.log_msg(thisName + ": uid=" + session.getUser() + ", monid=" + monid + " ----> returns " + retval);
        return retval;
    } // is_mon_state_changed

    @Override
    public void split_monitor(SIDHolder sid, int monid, Stringable schema, IAppearance _appearance) throws SDKException, NoValueException {
        final String thisName = ".split_monitor";
        if (sid == null || !sid.isset()) {
            throw new NoValueException("sid");
        }
        if (schema == null || !schema.isset()) {
            throw new NoValueException("splitschema");
        }
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        m_logger.log_msg(thisName + ": uid=" + session.getUser() + ", monid=" + monid + ", _splitschema=" + schema);
        // The split schema text and the optional appearance, or an empty string when none is
        // given, fill the SPLIT template to form the payload for this monitor.
        String xml = XMLRequest.parse(
                TPL_SPLIT,
                new Object[]{
                        schema.toStr(),
                        _appearance == null ? "" : _appearance.toString()},
                false);
        XMLRequest req = new XMLRequest(REQUEST_TPL, new Object[]{
                CMD_SPLIT,
                session.getSID(),
                monid,
                xml}, false);
        I_ParamData resp = forward2Daemon(req);
        checkResponse(CMD_SPLIT, resp);
        // prepare and deliver audit data
        AuditData auditData=new AuditData(AUDIT_CATEGORY, session.getUser(), monid, "New split schema assigned");
        Audit.auditLog(m_sdk, auditData);
    } // split_monitor

    @Override
    public void assign_stream(SIDHolder sid, I_AssignInfo[] _assignformation) throws SDKException, NoValueException {
        final String thisName = ".assign_stream";
        if (sid == null || !sid.isset()) {
            throw new NoValueException("sid");
        }
        if (_assignformation == null) {
            throw new NoValueException("AssignInfo");
        }
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        m_logger.log_msg(thisName + ": uid=" + session.getUser() + ", AssignInfo=" + _assignformation);
        // All assignments go to the daemon in one request: each entry's parameter XML is appended
        // in array order into a single payload. An empty array therefore sends an empty payload.
        String xml = "";
        // Keyed by monitor ID so each monitor gets at most one audit entry per call, however many
        // cells are assigned on it.
        HashMap<Integer, AuditData> monitorAudit = new HashMap<Integer, AuditData>(); // list of audit data objects -- per monitor ID
        for (I_AssignInfo ai : _assignformation) {
            xml += ai.toParam().toString();
            // query monitor's ID from AssignInfo object
            int monitorID=ai.get_monitorID();
            // Only the first entry for each monitor decides that monitor's audit text and
            // parameters. For example, entries (monitor 5, video), (monitor 5, VNC) and (monitor
            // 7, web) yield two entries: 5 as "Video placed" and 7 as "Web stream placed".
            if (!monitorAudit.containsKey(monitorID)) {
                boolean isVNC = (ai.get_vncurl()!=null && ai.get_vncurl().length()>0);
                boolean isWeb = (ai.get_weburl()!=null && ai.get_weburl().length()>0);
                // A non-empty VNC URL takes precedence over a web URL, and an entry with neither
                // counts as a camera video placement.
                String text=(isVNC ? "VNC stream placed" : (isWeb ? "Web stream placed" : "Video placed"));
                // prepare and deliver audit data
                AuditData auditData=new AuditData(AUDIT_CATEGORY, session.getUser(), monitorID, text);
                auditData.parameters=new HashMap<String, String>();
                auditData.parameters.put("Cell ID", ai.get_cell_id());
                if (isVNC) {
                    auditData.parameters.put("VNC URL", ai.get_vncurl()+"");
                } else if (isWeb) {
                    auditData.parameters.put("Web URL", ai.get_weburl()+"");
                } else {
                    auditData.parameters.put("Camera ObjID", ai.get_sourceOBJID()+"");
                }
                monitorAudit.put(monitorID, auditData);
            }
        }

        XMLRequest req = new XMLRequest(REQUEST_TPL_NOMON, new Object[]{
                CMD_ASSIGN,
                session.getSID(), xml}, false);
        I_ParamData resp = forward2Daemon(req);
        checkResponse(CMD_ASSIGN, resp);

        // deliver audit data
        for (AuditData ad : monitorAudit.values()) {
            Audit.auditLog(m_sdk, ad);
        }
    } // assign_stream

    /**
     * Internal helper method to processsing requests for VM daemon
     *
     * @param _req Prepared XMLRequest to forward
     * @return resulting data wrapped as I_ParamData
     * @throws SDKException if any IO error occurred
     */
    protected I_ParamData forward2Daemon(CommonRequest _req) throws SDKException {
        // Sends one request over a fresh TCP connection and reads the reply up to the first line
        // terminator, the end of the stream, or the size limit, whichever comes first. The
        // collected text is parsed as XML into I_ParamData. Every IOException, from connect,
        // timeout, write or read, is rethrown as SDKException naming the daemon's address.
        final String thisName = ".forward2Daemon";
        I_ParamData retval = null;

        Socket sock = null;
        DataInputStream in = null;
        PrintStream out = null;
        String result = "";

        try {
            // A new socket is opened for every call and closed in the finally block, so no
            // connection or state carries over between requests.
            sock = new Socket(vmuxdIP, vmuxdPort);
            // get in/out descriptors
            sock.setSoTimeout(SOCKET_READ_TIMEOUT);
            in = new DataInputStream(sock.getInputStream());
            out = new PrintStream(sock.getOutputStream());

            _req.sendTo(out);
            m_logger.log_msg(thisName + ": message sent. Waiting answer");

            byte[] buf = new byte[READ_CHUNK_SIZE];
            int bytesRead = 0;
            int bytesTotal = 0;
            // Reads continue until the daemon closes the stream (-1) or a chunk contains a
            // terminator, handled by the break below; a timeout on any single read ends the call
            // with an exception.
            while ((bytesRead = in.read(buf, 0, READ_CHUNK_SIZE)) != -1) {
                bytesTotal += bytesRead;
                // The limit is checked before the chunk is appended. For example, 32 full chunks
                // of 4096 bytes total exactly 131072 and pass, and a 33rd chunk fails.
                if (bytesTotal > MAX_ANSW_LENGTH) {
                    throw new IOException("Maximum answer length exceeded");
                }
                // Each chunk is decoded on its own with the platform's default charset.
                String sbuf = new String(buf, 0, bytesRead);
                // check for terminating symbols
                int cutpos1 = sbuf.indexOf("\r");
                // A carriage return is used when present; a newline is searched only when the
                // chunk has no carriage return. For a chunk ending "</WCMD>\r\n" the cut falls at
                // the \r, and the text kept ends with "</WCMD>".
                int cutpos2 = (cutpos1 >= 0 ? cutpos1 : sbuf.indexOf("\n")); // now location of closing \r\n
                result += (cutpos2 < 0
                        ? sbuf // no closing symbols found ===> continue reading
                        : sbuf.substring(0, cutpos2) // closing symbol found ==> stop reading
                );
                // Stopping here matters because the daemon may keep the connection open after
                // replying; without this break the loop would block until the read timeout.
                if (cutpos2 >= 0) {
                    // we have received all till closing symbols ==> exit now, otherwise we got stuck reading socket
                    break;
                }
            }

            retval = new I_ParamDataImpl();
            // Text that ended without a terminator, because the stream closed first, is parsed as
            // it stands.
            retval.fromXML(result);
        } catch (IOException e) {
            throw new SDKException(thisName + ": IP=" + vmuxdIP + ":" + vmuxdPort + ": " + e.getMessage());
        } finally {
            // The streams and socket are closed on both the success and failure paths; a failure
            // to close the socket is only logged as a warning and does not replace the result.
            I_SDK_impl.safeClose(in);
            I_SDK_impl.safeClose(out);
            if (sock != null) {
                try {
                    sock.close();
                } catch (IOException e) {
                    m_logger.log_level("error closing socket: " + e.getMessage(), I_Logger.e_level.WARN);
                }
            }
        }
        m_logger.log_msg(thisName + " returns " + retval.getParamCount() + " params");
        return retval;
    } // forward2Daemon

    @Override
    public WallInfo[] get_wallmaps(SIDHolder sid) throws SDKException {
        final String thisName = ".get_wallmaps";
        // Unlike the daemon methods, this performs no explicit null or unset check on sid before
        // the session lookup.
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        I_DB db = m_sdk.get_DB();
        WallInfo[] retval;
        I_ConfigManager cfgMgr = m_sdk.get_Config_Mgr();
        // getObjects is a database function called with the user ID. Each returned row gives an
        // object ID and the user's permission on it, and rows are turned into walls below.
        PreparedStatement stmt = db.prepareStatement("select obj,permission from getObjects(?, null,'D','W')");
        try {
            stmt.setInt(1, session.getUser());
        }
        catch (SQLException e) {
            throw new SDKException("Error preparing statement: " + e);
        }
        I_ParamData resp = db.executeQuery(stmt);
        Vector<WallInfo> walls = new Vector<WallInfo>();
        for (int i = 0; i < resp.getParamCount(); i++) {
            I_Param o = resp.getParam(i);
            String _permString = o.getAttrValue("permission");
            // Rows with a null or empty permission are skipped, so only walls the user has some
            // permission on are returned.
            if (_permString == null || _permString.isEmpty()) {
                continue;
            }
            // Each wall's full settings are loaded from the configuration manager by its object ID
            // and converted with WallInfoImpl.fromCfg.
            I_ParamData cfg = cfgMgr.read_conf(sid, Integer.parseInt(o.getAttrValue("obj")));
            I_Wall.WallInfo w = new WallInfoImpl();
            w.fromCfg(cfg);
            walls.add(w);
        }
        retval = walls.toArray(new WallInfo[walls.size()]);

        m_logger.log_msg(thisName + " returns " + (retval == null ? "NULL" : retval.length) + " walls");
        return retval;
    } // get_wallmaps

    /**
     * return monitor's priority map
     *
     * @param _monitorID
     * @return priority map
     * @throws SDKException
     */
    public MonitorPriorityMap getPriorityMap(int _monitorID) throws SDKException {
        // Starts from an empty result (no monitor priority, empty cell map), so a monitor with no
        // stored attribute or an empty value returns that instead of failing.
        MonitorPriorityMap retval = new MonitorPriorityMap();
        retval.monPrio = Priority.PRIO_NONE;
        retval.monitorID = _monitorID;
        retval.cellPrioMap = new HashMap<String, Integer>(); // cellID -> priority

        I_DB db = m_sdk.get_DB();
        // Reads the JSON shaped like {"monprio":3,"cellprio":{"A":7}} and keeps only the first
        // returned row.
        I_ParamData resp = db.query("select val from _obj_attr where obj=" + _monitorID + " and attr='CELL_PRIORITY_MAP'");
        if (resp.getParamCount() > 0) {
            I_Param o = resp.getParam(0);
            String _monProperty = o.getAttrValue("val");
            if (_monProperty != null && _monProperty.length() > 0) {
                try {
                    JSONObject jobj = new JSONObject(_monProperty);
                    // monitor-level priority
                    retval.monPrio = jobj.optInt("monprio", Priority.PRIO_NONE);
                    // options attr
                    JSONObject cellMap = jobj.optJSONObject("cellprio");
                    if (cellMap != null) {
                        Iterator<String> i = cellMap.keys();
                        while (i.hasNext()) {
                            String cellName = i.next();
                            // A cell whose value is not an integer inherits the monitor-level
                            // priority. With "monprio":3 and "cellprio":{"A":"x","B":6}, the map
                            // becomes A→3, B→6.
                            int cPrio = cellMap.optInt(cellName, retval.monPrio);
                            retval.cellPrioMap.put(cellName, cPrio);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed stored JSON makes this read fail with SDKException, whereas
                    // checkPriority treats the same input as allowed.
                    throw new SDKException("JSON parse error: " + e);
                }
            }
        }
        return retval;
    }

    /**
     * check priority for given cellID (and ALL others cells, if cellID=null)
     *
     * @param _monitorID
     * @param _cellID        array of cell IDs to test (null for ALL cells)
     * @param _priority      priority to set
     * @return PriorityCheckResult
     * @throws SDKException
     */
    public PriorityCheckResult checkPriority(int _monitorID, String[] _cellID, Priority _priority) throws SDKException {
        // Decides whether a new priority may be written to the given cells, or to all stored cells
        // when _cellID is null, and returns the stored map for use by setPriority. The result
        // starts as allowed and only ever changes to rejected.
        PriorityCheckResult retval = new PriorityCheckResult();
        retval.isAllowed = true;
        MonitorPriorityMap myMap = new MonitorPriorityMap();
        myMap.monitorID = _monitorID;

        I_DB db = m_sdk.get_DB();
        String _monProperty = "";
        I_ParamData resp = db.query("select val from _obj_attr where obj=" + _monitorID + " and attr='CELL_PRIORITY_MAP'");
        if (resp.getParamCount() > 0) {
            I_Param o = resp.getParam(0);
            _monProperty = o.getAttrValue("val");
        }
        // With no stored value there is nothing to block the change: the result is allowed and
        // curPrioMap carries monPrio 0 and a null cell map.
        if (_monProperty == null || _monProperty.length() == 0) {
            retval.isAllowed = true;
            retval.curPrioMap = myMap;
            return retval;
        }

        // check all elements in map for priority value
        try {
            JSONObject jobj = new JSONObject(_monProperty);
            // monitor-level priority
            int monPrio = jobj.optInt("monprio", Priority.PRIO_NONE);
            myMap.monPrio = monPrio;
            // options attr
            JSONObject cellMap = jobj.optJSONObject("cellprio");
            // Without cell-level data only the monitor level counts. A stored level blocks the
            // change when override is off; when override is on, the change is allowed if the new
            // level is equal or higher. For example, stored 5 against new 5 is allowed, and
            // against new 4 is rejected.
            if (cellMap == null) {
                // no cell-level priority...
                if (monPrio == Priority.PRIO_NONE) {
                    // no any kind of priority!!!
                    retval.isAllowed = true;
                } else if (!_priority.override) {
                    // monitor has priority and override is not allowed ==> reject
                    retval.isAllowed = false;
                } else {
                    // priority present -- compare with new value
                    retval.isAllowed = (_priority.priority >= monPrio);
                }
                myMap.cellPrioMap = null;
            } else {
                // have cell-level priority info
                myMap.cellPrioMap = new HashMap<String, Integer>(); // cellID -> priority
                // Merges the stored cells with the requested ones so that requested cells not
                // stored yet are checked at the monitor-level priority, while curPrioMap keeps
                // only what was stored.
                HashMap<String, Integer> tempMap = new HashMap<String, Integer>();
                // add known priorities
                Iterator<String> i = cellMap.keys();
                while (i.hasNext()) {
                    String cellName = i.next();
                    int cPrio = cellMap.optInt(cellName, monPrio);
                    myMap.cellPrioMap.put(cellName, cPrio);
                    tempMap.put(cellName, cPrio);
                }
                // fill missing cells with default priority value
                if (_cellID != null) {
                    // A requested cell that is not yet stored is checked at the monitor-level
                    // priority.
                    for (String k : _cellID) {
                        if (!tempMap.containsKey(k))
                            tempMap.put(k, monPrio);
                    } // each cell in list
                }
                // step by step check
                for (String k : tempMap.keySet()) {
                    int prio = tempMap.get(k);
                    // With a null request list every stored cell is checked; otherwise only cells
                    // named in the list are, by exact string match.
                    if (_cellID != null) {
                        // check, if given cellID presented in the list
                        boolean toCheck = false;
                        for (String id : _cellID) {
                            if (id.equals(k)) {
                                toCheck = true;
                                break;
                            }
                        }
                        // test not this cell ==> skip it
                        if (!toCheck)
                            continue;
                    }  // testing given cellID

                    // check, if we can rewrite this cell's priority
                    if ((prio != Priority.PRIO_NONE && !_priority.override)
                            || _priority.override && prio > _priority.priority) {
                        // means: you cant change this cell's priority
                        retval.isAllowed = false;
                        if (retval.cellsRejected == null) {
                            retval.cellsRejected = new ArrayList<String>();
                        }
                        retval.cellsRejected.add(k);
                    } // cell priority blocks changes
                } // each cell in tempMap
            }
        } catch (JSONException e) {
            // Stored JSON that cannot be parsed leaves the change allowed, and curPrioMap keeps
            // whatever was filled before the parse stopped.
            retval.isAllowed = true;
        }
        retval.curPrioMap = myMap;

        return retval;
    }

    /**
     * major worker method: set priority value for cells/monitor. Replaces old value
     * with given one (both monitor- and cell-level)
     *
     * @param _monitorID
     * @param _prioMap  monitor priority map obtained previously
     * @param _cellList list of cellIDs to be changed. Set to NULL to set priority on monitor level
     * @param _priority
     * @throws SDKException
     */
    public void setPriority(int _monitorID, MonitorPriorityMap _prioMap, String[] _cellList, Priority _priority) throws SDKException {
        // Rebuilds the JSON from a copy of _prioMap and the new priority. Listed cells get the new
        // level on top of the existing cells, and a null list sets the monitor level and drops all
        // cell levels. The result then replaces the stored value. For example, monPrio 4 with
        // cells {A:6}, list [B] and priority 8 writes {"monprio":4,"cellprio":{"A":6,"B":8}}.
        JSONObject jobj = new JSONObject();
        HashMap<String, Integer> tempMap = new HashMap<String, Integer>();
        int prioLevel = Priority.PRIO_NONE;
        // A null prioMap is read as no existing data: no monitor level and no cells.
        if (_prioMap != null) {
            prioLevel = _prioMap.monPrio;
            if (_prioMap.cellPrioMap != null)
                for (String k : _prioMap.cellPrioMap.keySet()) {
                    tempMap.put(k, _prioMap.cellPrioMap.get(k));
                }
        }
        // rebuild priorities
        try {
            if (_cellList != null) {
                for (String k : _cellList) {
                    tempMap.put(k, _priority.priority);
                }
            } else {
                prioLevel = _priority.priority;
                // Clearing the cell map means a monitor-level assignment removes every per-cell
                // priority, which set_layout relies on to reset monitors.
                tempMap.clear();
            }
            // Monitor level 0 (none) is left out of the JSON, and checkPriority and getPriorityMap
            // read a missing "monprio" back as PRIO_NONE.
            if (prioLevel > Priority.PRIO_NONE) {
                jobj.put("monprio", prioLevel);
            }
            if (tempMap.size() > 0) {
                jobj.put("cellprio", tempMap);
            }
        } catch (JSONException e) {
            throw new SDKException("JSON construction failed: " + e);
        }

        // write
        I_DB db = m_sdk.get_DB();
        // Only an existing CELL_PRIORITY_MAP row for the monitor is changed by this UPDATE; no row
        // is inserted here.
        PreparedStatement ps = db.prepareStatement("update _obj_attr set val=? where obj=? and attr='CELL_PRIORITY_MAP'");
        try {
            ps.setString(1, jobj.toString());
            ps.setInt(2, _monitorID);
            db.executeUpdate(ps);
        } catch (SQLException e) {
            throw new SDKException("UPDATE failed: " + e);
        }

    }

    /**
     * replace monitor's cell-level priorities with given values, keeping monitor-level priority
     * @param _monitorID
     * @param _cellID
     * @param _priority
     * @throws SDKException
     */
    public void setPriority(int _monitorID, String[] _cellID, int[] _priority) throws SDKException {
        // Replaces the stored cell-level priorities with exactly the given pairs and keeps the
        // stored monitor-level priority; stored cells that are not passed are dropped. For
        // example, stored {"monprio":2,"cellprio":{"A":7}} with cells [B] and priorities [4]
        // becomes {"monprio":2,"cellprio":{"B":4}}.
        JSONObject jobj = new JSONObject();
        HashMap<String, Integer> tempMap = new HashMap<String, Integer>();
        if (_cellID==null || _priority==null) {
            throw new SDKException("Bad arguments: null arrays");
        } else if (_cellID.length>_priority.length) {
            throw new SDKException("Bad arguments: array length mismatch");
        } else if (_cellID.length==0) {
            // set priority on nothing ==> exit immediately
            return;
        }
        // Pairs are matched by index. A null cell ID is skipped, and a repeated ID keeps the
        // priority from its last position.
        for (int i = 0;  i < _cellID.length; i++) {
            if (_cellID[i]!=null)
                tempMap.put(_cellID[i], _priority[i]);
        }

        // read-out existing priority...
        MonitorPriorityMap myMap=getPriorityMap(_monitorID);

        // rebuild priorities
        try {
            // getPriorityMap never returns null, so the monitor level is carried over whenever one
            // is stored.
            if (myMap!=null && myMap.monPrio>Priority.PRIO_NONE) {
                jobj.put("monprio", myMap.monPrio);
            }
            // If every cell ID was null the map is empty, and the stored value is rewritten with
            // the monitor level only.
            if (tempMap.size() > 0) {
                jobj.put("cellprio", tempMap);
            }
        } catch (JSONException e) {
            throw new SDKException("JSON construction failed: " + e);
        }

        // write new params
        I_DB db = m_sdk.get_DB();
        PreparedStatement ps = db.prepareStatement("update _obj_attr set val=? where obj=? and attr='CELL_PRIORITY_MAP'");
        try {
            ps.setString(1, jobj.toString());
            ps.setInt(2, _monitorID);
            db.executeUpdate(ps);
        } catch (SQLException e) {
            throw new SDKException("UPDATE failed: " + e);
        }

    }

    @Override
    public void control_cells(SIDHolder sid, ControlInfo[] _ci) throws SDKException, NoValueException {
        final String thisName = ".control_cells";
        if (sid == null || !sid.isset()) {
            throw new NoValueException("sid");
        }
        if (_ci == null) {
            throw new NoValueException("ControlInfo");
        }
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        m_logger.log_msg(thisName + ": uid=" + session.getUser() + ", ControlInfo=" + _ci);
        String xml = "";
        for (ControlInfo ci : _ci) {
            // The optional display text becomes a whole attribute, name plus quoted value escaped
            // for XML, or disappears entirely when it is null.
            String showTextAttr = (ci.show_text == null ? "" : SHOW_TEXT + "=\"" + XMLRequest.escape4XML(ci.show_text) + "\"");
            // The cell template is filled first and its {SHOWTEXT} placeholder is replaced
            // afterwards. quoteReplacement stops '$' or '\' in the text from being read as group
            // references by replaceFirst.
            String cellXml = XMLRequest.parse(
                    TPL_CONTROLCELL,
                    new Object[]{
                            ci.cell_id,
                            ci.cellState == null ? "" : ci.cellState,
                            ci.scale == null ? "" : ci.scale,
                            (ci.volume),
                            ci.monitorID
                    },
                    true)
                    .replaceFirst("\\{SHOWTEXT\\}", Matcher.quoteReplacement(showTextAttr));
            // All cell controls are sent together in one CONTROL request, in array order.
            xml += cellXml;
        }
        XMLRequest req = new XMLRequest(REQUEST_TPL_NOMON, new Object[]{
                CMD_CONTROL,
                session.getSID(),
                xml}, false);
        I_ParamData resp = forward2Daemon(req);
        checkResponse(CMD_CONTROL, resp);
    } // control_cells


    @Override
    public void save_layout(SIDHolder sid, int wallid, WallInfo _layoutInfo) throws SDKException, NoValueException {
        final String thisName = ".save_layout";
        if (sid == null || !sid.isset()) {
            throw new NoValueException("sid");
        }
        if (_layoutInfo == null) {
            throw new NoValueException("Layout Info");
        }
        // The caller needs the manage-configuration credential on the wall before anything is read
        // or written.
        I_ParamData cfg = new I_ParamDataImpl();
        check_permission(sid, I_WallImpl.CRED_MNG_CFG, wallid);
        _layoutInfo.toCfg(cfg);
        I_ConfigManager cfgMgr = m_sdk.get_Config_Mgr();
        // Taken before the new ID is assigned below, because _layoutInfo.id is overwritten for new
        // layouts and a later check would always see a non-zero ID.
        boolean auditCreate = (_layoutInfo.id == 0);
        I_DB db = m_sdk.get_DB();
        // A non-zero ID means an update of an existing layout, which is allowed only if that
        // layout object's WALL attribute equals wallid.
        if (_layoutInfo.id != 0) {
            // save old layout obj
            // check layout object for _objs.subtype=LAYOUT_DBSUBTYPE; _obj_attr.attr='WALL' == wallid
            PreparedStatement stmt = db.prepareStatement("select val from _obj_attr a inner join _objs o on a.obj=o.obj where o.otype='" + LAYOUT_DBOTYPE + "' and o.subtype='" + LAYOUT_DBSUBTYPE + "' and a.attr='WALL' and o.obj=?");
            try {
                stmt.setInt(1, _layoutInfo.id);
            } catch (SQLException e) {
                throw new SDKException("Failed to prepare SQL" + e);
            }
            I_ParamData resp = db.executeQuery(stmt);
            int valInt=0;
            if (resp.getParamCount()>0) {
                String val=resp.getParam(0).getAttrValue("val");
                try {
                    valInt=Integer.parseInt(val, 10);
                } catch (NumberFormatException e) {
                    valInt=0;
                }
            }
            // A missing row, a non-numeric WALL value, or a different wall all end as access
            // denied. For example, layout 40 stored with WALL "3" saved against wall 5 is refused.
            if (valInt==0 || valInt!=wallid) {
                throw new AccessDeniedException("Access denied to this object");
            }
            cfgMgr.save_conf(sid, _layoutInfo.id, cfg); // layout object ID
        } else {
            // insert new layout object
            m_logger.log_msg(thisName + " create NEW LAYOUT for wallName=" + _layoutInfo.name);
            // Type and subtype are fixed constants in the SQL text, while the user-supplied name
            // and description go in as bind parameters.
            PreparedStatement stmt = db.prepareStatement("insert into _objs (otype, subtype, name, description) values ('" + LAYOUT_DBOTYPE + "', '" + LAYOUT_DBSUBTYPE + "', ?, ?)");
            int changed = 0;
            try {
                stmt.setString(1, _layoutInfo.name);
                stmt.setString(2, _layoutInfo.desc);
                changed = db.executeUpdate(stmt);
            }
            catch (SQLException e) {
                throw new SDKException("Save layout SQL failed: " + e);
            }
            if (changed == 1) {
                // The new object's ID is read from the database sequence right after the insert,
                // through currval_seq_obj.
                I_ParamData objid = db.query("select currval_seq_obj() as newobj");
                int newObjID = Integer.parseInt(objid.getParam(0).getAttrValue("newobj"));
                m_logger.log_msg(thisName + " NEW LAYOUT ID=" + newObjID);

                _layoutInfo.id = newObjID;

                // The config is rebuilt after the new ID is assigned so the saved settings carry
                // it, and the WALL parameter added next is what later permission checks and layout
                // lists look up.
                _layoutInfo.toCfg(cfg);
                cfg.addParam(new I_ParamImpl(PN_WALL, "" + wallid));
                cfgMgr.save_conf(sid, newObjID, cfg);
            }
        }
        // prepare and deliver audit data
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        AuditData auditData=new AuditData(AUDIT_CATEGORY, session.getUser(), wallid, (auditCreate ? "Configuration "+_layoutInfo.name+" saved" : "Configuration "+_layoutInfo.name+" edited"));
        Audit.auditLog(m_sdk, auditData);
    } // save_layout

    @Override
    public I_Layout read_layout(SIDHolder sid, int layoutid) throws SDKException, NoValueException {
        if (sid == null || !sid.isset()) {
            throw new NoValueException("sid");
        }
        I_ConfigManager cfgMgr = m_sdk.get_Config_Mgr();
        // An empty config is treated as a missing layout, so callers such as set_layout and
        // delete_layout fail here before any permission check.
        I_ParamData cfg = cfgMgr.read_conf(sid, layoutid);
        if (cfg.getParamCount() == 0)
            throw new SDKException("layout id=" + layoutid + " not found");
        LayoutInfo retval = new LayoutInfo();
        retval.fromCfg(cfg);
        return retval;
    }

    @Override
    public DSPInfo[] get_audio_devices(SIDHolder sid) throws SDKException, NoValueException {
        final String thisName = ".get_audio_devices";
        if (sid == null || !sid.isset()) {
            throw new NoValueException("sid");
        }
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        // Same flow as get_monitor_list, but asks for audio devices with CMD_DSPLIST and keeps
        // only children named PN_DSP.
        XMLRequest req = new XMLRequest(REQUEST_TPL_NOMON, new Object[]{
                CMD_DSPLIST,
                session.getSID(),
                ""});
        I_ParamData resp = forward2Daemon(req);
        checkResponse(CMD_DSPLIST, resp);
        Vector<DSPInfo> v = new Vector<DSPInfo>();
        I_Param wcmd = resp.getParam(ROOT_TAG);
        for (int i = 0; i < wcmd.getChildrenCount(); i++) {
            I_Param dsp = wcmd.getChildParam(i);
            if (dsp.get_name().equals(PN_DSP))
                v.add(new DSPInfoImpl(dsp));
        }
        DSPInfo[] result = new DSPInfo[v.size()];
        v.toArray(result);
        m_logger.log_msg(thisName + ": uid=" + session.getUser() + " ----> returns " + (result == null ? "NULL" : result.length) + " items");
        return result;
    } // get_audio_devices

    @Override
    public void assign_audio(SIDHolder sid, DSPInfo[] _ai) throws SDKException, NoValueException {
        if (sid == null || !sid.isset()) {
            throw new NoValueException("sid");
        }
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        // <DSP ID="${ID}" sourceOBJID="${_test.objid}" sourceOpts="${_test.sourceOpts}" STATE="${ROUTE_INFO}"/>
        String xml = "";
        // Each device becomes one DSP element carrying ID, source object, source options and
        // state, and all are sent in a single ASSIGNDSP request.
        for (DSPInfo ai : _ai) {
            xml += XMLRequest.parse(
                    DSP_INFO,
                    new Object[]{
                            ai.id,
                            ai.sourceOBJID,
                            ai.sourceOpts,
                            ai.state
                    }, true);
        }
        XMLRequest req = new XMLRequest(REQUEST_TPL_NOMON, new Object[]{
                CMD_ASSIGNDSP,
                session.getSID(),
                xml}, false);
        I_ParamData resp = forward2Daemon(req);
        checkResponse(CMD_ASSIGNDSP, resp);
    } // assign_audio

    @Override
    public byte[] get_screenshot(SIDHolder sid, int monitorID) throws SDKException, NoValueException {
        if (sid == null || !sid.isset()) {
            throw new NoValueException("Session ID");
        }
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        // Targets a single monitor, so it uses the template with the monitor-ID slot and an empty
        // payload.
        XMLRequest req = new XMLRequest(REQUEST_TPL, new Object[]{
                CMD_SCREENSHOT,
                session.getSID(),
                monitorID,
                "" }, false);
        I_ParamData resp = forward2Daemon(req);
        checkResponse(CMD_SCREENSHOT, resp);
        // take raw bytes of the "screenshot" param value
        byte[] stateImg = null;
        // Returns null when the reply has no "screenshot" parameter. Otherwise it returns the
        // bytes of that parameter's text value, encoded with the platform's default charset.
        I_Param s = resp.getParam("screenshot");
        if (s != null)
            stateImg = s.getValue().getBytes();
        return stateImg;
    } // screenshot

    @Override
    public void set_touring(SIDHolder sid, TourInfo tourInfo) throws SDKException, NoValueException {
        if (sid == null || !sid.isset()) {
            throw new NoValueException("Session ID");
        }
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        // get Tour control string
        I_ParamData.I_Param tourCtl = tourInfo.toParam();
        XMLRequest req = new XMLRequest(REQUEST_TPL, new Object[]{
                CMD_TOURING,
                session.getSID(),
                tourInfo.monitorOBJID,
                tourCtl.toString() }, false);
        I_ParamData resp = forward2Daemon(req);
        checkResponse(CMD_TOURING, resp);
        // preparing audit data
        AuditData auditData=new AuditData(AUDIT_CATEGORY, session.getUser(), tourInfo.monitorOBJID, "Tour placed");
        auditData.parameters=new HashMap<String, String>();
        auditData.parameters.put("Cell ID", tourInfo.cellID);
        auditData.parameters.put("Delay", tourInfo.delay+"");
        String srcIDList="";
        // Source IDs are joined with a trailing comma, which is cut off next. For example, sources
        // 11 and 12 give "11,12," and then "11,12".
        for (TourInfo.TourSrcInfo src : tourInfo.get_sources()) {
            srcIDList+=src.srcid+",";
        }
        // cut trailing comma
        srcIDList=srcIDList.substring(0, srcIDList.length()-1);
        auditData.parameters.put("Source ObjIDs", srcIDList);
        Audit.auditLog(m_sdk, auditData);
    } // set_touring()

    @Override
    public void set_layout(SIDHolder sid, int layoutid) throws SDKException, NoValueException {
        if (sid == null || !sid.isset()) {
            throw new NoValueException("Session ID");
        }
        // check layout credential
        I_Layout loadMe = read_layout(sid, layoutid);
        check_permission(sid, CRED_RECALL_CFG, loadMe.getWallID());
        String xml = XMLRequest.parse(
                TPL_SETLAYOUT,
                new Object[]{
                        layoutid},
                true);
        XMLRequest req = new XMLRequest(REQUEST_TPL_NOMON, new Object[]{
                CMD_SETLAYOUT,
                sid.getSID(),
                xml }, false);
        I_ParamData resp = forward2Daemon(req);
        checkResponse(CMD_SETLAYOUT, resp);


        // prepare and deliver audit data
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
        LayoutInfo info=(LayoutInfo)loadMe;
        AuditData auditData=new AuditData(AUDIT_CATEGORY, session.getUser(), info.getWallID(), "Configuration "+info.name+" loaded");
        Audit.auditLog(m_sdk, auditData);

        // Loading layout - reset monitor's priority to minimum
        WallInfo oldWall = info.getWallInfo();
        for (int row = 0; row < oldWall.rows; row++) {
            for (int col = 0; col < oldWall.cols; col++) {
                WallInfo.WallCell wcell = oldWall.getCellAt(row, col);
                // Cells with no monitor (monid 0 or less) are skipped; a monitor that occupies
                // several cells is reset once per cell.
                if (wcell != null && wcell.monid > 0) {
                    m_logger.log_level("Reset priority for monitor " + wcell.monid, I_Logger.e_level.INFO);
                    Priority _monPrio = new Priority();
                    _monPrio.priority = Priority.PRIO_MIN;
                    setPriority(wcell.monid, null, null, _monPrio);
                }
            } // for each cell
        } // for each row

    } // set_layout()

    /**
     * @param sid
     * @param wallid
     * @return list of metadata objects, describing saved layouts
     * @throws SDKException
     * @throws AccessDeniedException
     * @throws NoValueException
     */
    @Override
    public WallInfo[] get_layout_list(SIDHolder sid, int wallid) throws SDKException, AccessDeniedException, NoValueException {
        // Checks that the user has a non-empty permission on the wall, then lists the layouts
        // whose WALL attribute equals wallid and which are not marked deleted. A missing row or an
        // empty permission both throw AccessDeniedException.
        final String thisName = ".get_layout_list";
        // check wall permissions
        I_WallImpl.WallInfo[] retval;

        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);

        I_DB db = m_sdk.get_DB();
        PreparedStatement stmt = db.prepareStatement("select permission from getObject(?, ?)");
        try {
            stmt.setInt(1, session.getUser());
            stmt.setInt(2, wallid);
        }
        catch (SQLException e) {
            throw new SDKException("Error preparing statement: " + e);
        }
        I_ParamData resp = db.executeQuery(stmt);
        if (resp.getParamCount() > 0) {
            String perm = resp.getParam(0).getAttrValue("permission");
            if (perm.length() > 0) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    m_logger.log_error("error closing stmt:" + e);
                }
                // The WALL attribute is stored as text, so the wall ID is bound as a string below.
                stmt = db.prepareStatement("select o.obj from _objs o inner join _obj_attr oa on o.obj=oa.obj where otype='"+
                        LAYOUT_DBOTYPE+"' and subtype='"+
                        LAYOUT_DBSUBTYPE+"' and deleted=0 and oa.attr='WALL' and oa.val=?");
                try {
                    stmt.setString(1, Integer.toString(wallid));
                }
                catch (SQLException e) {
                    throw new SDKException("Error preparing statement: " + e);
                }
                resp = db.executeQuery(stmt);
                // parse response
                Vector<WallInfo> layouts=new Vector<WallInfo>();
                I_ConfigManager cfg = m_sdk.get_Config_Mgr();
                // get description for each wallmap
                for (int j = 0; j < resp.getParamCount(); j++) {
                    I_Param o = resp.getParam(j);
                    int objid= Integer.parseInt(o.getAttrValue("obj"));
                    try {
                        // Each layout's config is read again and its wall ID rechecked. A layout
                        // whose config cannot be read or parsed is logged and left out, so one bad
                        // layout does not fail the whole list.
                        I_ParamData layoutData = cfg.read_conf(sid, objid);
                        LayoutInfo info = new LayoutInfo();
                        info.fromCfg(layoutData);
                        // skip layouts assigned to another wall
                        if (info.getWallID()!=wallid)
                            continue;
                        layouts.add(info);
                    } catch (Exception e) {
                        m_logger.log_error("Error processing layout data ("+objid+"): "+e.getMessage());
                    }
                } // each layout
                retval = layouts.toArray(new I_Wall.WallInfo[layouts.size()]);
            } else {
                throw new AccessDeniedException("wallid=" + wallid);
            }
        } else {
            throw new AccessDeniedException("wallid=" + wallid);
        }

        m_logger.log_msg(thisName + " returns " + (retval == null ? "NULL" : retval.length) + " walls");
        return retval;
    }

    /**
     * Delete saved layout by marking its object as deleted.
     * Only marks object as DELETED!!!
     * @param sid
     * @param layoutid
     * @throws SDKException
     * @throws NoValueException
     */
    @Override
    public void delete_layout(SIDHolder sid, int layoutid) throws SDKException, NoValueException {
        // Deletion is soft: the object row gets deleted=1, which get_layout_list filters out. The
        // layout must be readable, and the caller needs the manage-configuration credential on its
        // wall.
        final String thisName = ".delete_layout";
        if (sid == null || !sid.isset()) {
            throw new NoValueException("Session ID");
        }
        // check credential: load layout and check wallID attr on it...
        I_Layout toDelete = read_layout(sid, layoutid);
        check_permission(sid, CRED_MNG_CFG, toDelete.getWallID());

        PreparedStatement ps = null;
        I_DB db = m_sdk.get_DB();

        // The type and subtype conditions limit the update to layout objects, so another object ID
        // passed here changes no row.
        ps = db.prepareStatement("update _objs set deleted=1 where obj=? and otype='"+LAYOUT_DBOTYPE+"' and subtype='"+LAYOUT_DBSUBTYPE+"'");
        try {
            ps.setInt(1, layoutid);
        } catch (SQLException e) {
            m_logger.log_error("Failed to prepare statement: "+e);
            return;
        }
        // Any row count other than one is only logged; the caller gets no exception, and the audit
        // entry is written only when exactly one row changed.
        if (db.executeUpdate(ps)!=1) {
            m_logger.log_error("Layout "+layoutid+" was not deleted");
        } else {
            m_logger.log_msg(thisName+"Layout id="+layoutid+" was successfully deleted");

            // prepare and deliver audit data
            I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);
            LayoutInfo info=(LayoutInfo)toDelete;
            AuditData auditData=new AuditData(AUDIT_CATEGORY, session.getUser(), info.getWallID(), "Configuration "+info.name+" deleted");
            Audit.auditLog(m_sdk, auditData);
        }

    } // delete_layout

    @Override
    public void set_apc(SIDHolder sid, boolean sign, APCInfo[] ai) throws SDKException, NoValueException {
        if (sid == null || !sid.isset()) {
            throw new NoValueException("Session ID");
        }
        I_Session session = m_sdk.get_Session_Mgr().fromSID(sid);

        // The same method both sets and removes: sign true sends CMD_SETAPC, false sends
        // CMD_RMAPC, and the reply is checked against whichever was chosen.
        String cmdID = (sign ? CMD_SETAPC : CMD_RMAPC);
        String apcInfo = "";
        // Each entry's parameter form is appended through string conversion, and all entries go in
        // one request.
        for (APCInfo api : ai) {
            apcInfo += api.toParam();
        }
        XMLRequest req = new XMLRequest(REQUEST_TPL_NOMON, new Object[]{
                cmdID,
                session.getSID(),
                apcInfo }, false);
        I_ParamData resp = forward2Daemon(req);
        checkResponse(cmdID, resp);
    }

    /**
     *
     * @param sid   session ID to check
     * @param credID    credential value to test
     * @param objID     object to check
     * @throws SDKException
     * @throws NoValueException
     * @throws AccessDeniedException
     */
    private void check_permission(SIDHolder sid, String credID, int objID) throws SDKException, NoValueException, AccessDeniedException {
        // The prompt only words the exception message. An unknown credential code keeps the
        // generic prefix, and the decision itself is left entirely to the credential manager's
        // is_allowed.
        String prompt="session user doesnt allowed to ";
        if (credID.equals(I_WallImpl.CRED_MON))
            prompt+="manipulate vMX Monitor";
        else if (credID.equals(I_WallImpl.CRED_MNG_CFG))
            prompt+="manage saved vMX configuration";
        else if (credID.equals(I_WallImpl.CRED_RECALL_CFG))
            prompt+="recall saved vMX configuration";
        if (!m_sdk.get_Cred_Mgr().is_allowed(sid, credID, objID)) {
            throw new AccessDeniedException(prompt+"objid="+objID);
        }
    }

} // class I_WallImpl
