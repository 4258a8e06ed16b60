// Stand-in for the SDK's I_Logger (com.alvotro.VSDK), written from how vwall calls it.
package com.alvotro.VSDK;

public interface I_Logger {
	enum e_level { INFO, WARN }

	void log_msg(String msg);
	void log_error(String msg);
	void log_level(String msg, e_level level);
}
