// Stand-in for the SDK's I_Session (com.alvotro.VSDK), written from how vwall calls it.
package com.alvotro.VSDK;

public interface I_Session {
	int getUser();
	String getSID();
}
