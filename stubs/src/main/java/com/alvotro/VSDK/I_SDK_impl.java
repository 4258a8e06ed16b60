// Stand-in for the SDK's I_SDK_impl (com.alvotro.VSDK): its managers over one JDBC connection to PostgreSQL
// (DB_URL, DB_USER, DB_PASSWORD), and a logger on java.util.logging ("VSDK").
package com.alvotro.VSDK;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class I_SDK_impl implements I_SDK, I_Logger, I_SessionManager, I_CredentialManager, I_DB, I_ConfigManager {
	static {
		System.getProperties().putIfAbsent("java.util.logging.SimpleFormatter.format", "%4$s %3$s: %5$s%n");
	}
	private static final Logger LOG = Logger.getLogger("VSDK");
	private final Properties m_cfg;
	private final Connection m_conn;

	public I_SDK_impl(Properties cfg) throws SDKException {
		m_cfg = cfg;
		try {
			m_conn = DriverManager.getConnection(cfg.getProperty("DB_URL"), cfg.getProperty("DB_USER"),
					cfg.getProperty("DB_PASSWORD"));
		} catch (SQLException e) {
			throw new SDKException("database connection failed: " + e.getMessage());
		}
	}

	public static void safeClose(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			LOG.warning("close failed: " + e.getMessage());
		}
	}

	public I_Logger get_sdk_logger() { return this; }
	public Properties get_sdk_config() { return m_cfg; }
	public I_SessionManager get_Session_Mgr() { return this; }
	public I_DB get_DB() { return this; }
	public I_ConfigManager get_Config_Mgr() { return this; }
	public I_CredentialManager get_Cred_Mgr() { return this; }

	public void log_msg(String msg) { LOG.info(msg); }
	public void log_error(String msg) { LOG.severe(msg); }
	public void log_level(String msg, e_level level) { LOG.log(level == e_level.WARN ? Level.WARNING : Level.INFO, msg); }

	public I_Session fromSID(SDKType.SIDHolder sid) throws SDKException {
		I_ParamData rows = executeQuery(prepare("select userid from _sessions where sid=?", sid == null ? null : sid.getSID()));
		if (rows.getParamCount() == 0)
			throw new SDKException("unknown session id");
		final int user = Integer.parseInt(rows.getParam(0).getAttrValue("userid"));
		final String id = sid.getSID();
		return new I_Session() {
			public int getUser() { return user; }
			public String getSID() { return id; }
		};
	}

	public boolean is_allowed(SDKType.SIDHolder sid, String cred, int obj) throws SDKException {
		I_ParamData rows = executeQuery(prepare("select permission from getObject(?, ?)", fromSID(sid).getUser(), obj));
		String perm = rows.getParamCount() == 0 ? null : rows.getParam(0).getAttrValue("permission");
		return perm != null && perm.contains(cred);
	}

	public PreparedStatement prepareStatement(String sql) throws SDKException {
		try {
			return m_conn.prepareStatement(sql);
		} catch (SQLException e) {
			throw new SDKException("SQL error: " + e.getMessage());
		}
	}

	/** the statement with its arguments bound in order */
	private PreparedStatement prepare(String sql, Object... args) throws SDKException {
		PreparedStatement ps = prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
		} catch (SQLException e) {
			throw new SDKException("SQL error: " + e.getMessage());
		}
		return ps;
	}

	public I_ParamData executeQuery(PreparedStatement stmt) throws SDKException {
		try (stmt; ResultSet rs = stmt.executeQuery()) {
			I_ParamData rows = new I_ParamDataImpl();
			while (rs.next()) {
				I_ParamData.I_Param row = new I_ParamImpl("row");
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.addAttr(rs.getMetaData().getColumnLabel(i), rs.getString(i));
				rows.addParam(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new SDKException("SQL error: " + e.getMessage());
		}
	}

	public I_ParamData query(String sql) throws SDKException {
		return executeQuery(prepareStatement(sql));
	}

	public int executeUpdate(PreparedStatement stmt) throws SDKException {
		try (stmt) {
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw new SDKException("SQL error: " + e.getMessage());
		}
	}

	public I_ParamData read_conf(SDKType.SIDHolder sid, int obj) throws SDKException {
		I_ParamData conf = new I_ParamDataImpl();
		I_ParamData rows = executeQuery(
				prepare("select a.attr, a.val from _obj_attr a inner join _objs o on a.obj=o.obj where a.obj=?", obj));
		for (int i = 0; i < rows.getParamCount(); i++)
			conf.addParam(new I_ParamImpl(rows.getParam(i).getAttrValue("attr"), rows.getParam(i).getAttrValue("val")));
		return conf;
	}

	public void save_conf(SDKType.SIDHolder sid, int obj, I_ParamData conf) throws SDKException {
		for (int i = 0; i < conf.getParamCount(); i++) {
			executeUpdate(prepare("insert into _obj_attr (obj, attr, val) values (?, ?, ?)"
					+ " on conflict (obj, attr) do update set val=excluded.val",
					obj, conf.getParam(i).get_name(), conf.getParam(i).getValue()));
		}
	}
}
