// Stand-in for the SDK's I_DB (com.alvotro.VSDK): rows come back as params, one attribute a column.
package com.alvotro.VSDK;

import java.sql.PreparedStatement;

public interface I_DB {
	PreparedStatement prepareStatement(String sql) throws SDKException;
	I_ParamData executeQuery(PreparedStatement stmt) throws SDKException;
	I_ParamData query(String sql) throws SDKException;
	int executeUpdate(PreparedStatement stmt) throws SDKException;
}
