// Stand-in for the SDK's I_SDK (com.alvotro.VSDK), written from how vwall calls it.
package com.alvotro.VSDK;

import java.util.Properties;

public interface I_SDK {
	I_Logger get_sdk_logger();
	Properties get_sdk_config();
	I_SessionManager get_Session_Mgr();
	I_DB get_DB();
	I_ConfigManager get_Config_Mgr();
	I_CredentialManager get_Cred_Mgr();
}
