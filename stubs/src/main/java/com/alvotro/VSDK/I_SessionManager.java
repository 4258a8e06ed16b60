// Stand-in for the SDK's session manager (com.alvotro.VSDK); sign-in is not rebuilt: sessions are rows of _sessions.
package com.alvotro.VSDK;

public interface I_SessionManager {
	/** the session of that id; SDKException when no session holds it */
	I_Session fromSID(SDKType.SIDHolder sid) throws SDKException;
}
