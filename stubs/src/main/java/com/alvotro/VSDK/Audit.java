// Stand-in for the SDK's Audit (com.alvotro.VSDK): an audit record is one line through the SDK logger.
package com.alvotro.VSDK;

public class Audit {
	public static void auditLog(I_SDK sdk, AuditData data) {
		sdk.get_sdk_logger().log_msg("AUDIT category=" + data.category + " user=" + data.user + " obj=" + data.obj
				+ " text=" + data.text + (data.parameters == null ? "" : " " + data.parameters));
	}
}
