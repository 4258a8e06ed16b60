// Stand-in for the SDK's credential manager (com.alvotro.VSDK), written from how vwall calls it.
package com.alvotro.VSDK;

public interface I_CredentialManager {
	/** true when the session user's permission string on obj contains cred */
	boolean is_allowed(SDKType.SIDHolder sid, String cred, int obj) throws SDKException;
}
