// Stand-in for the SDK's I_ConfigManager (com.alvotro.VSDK): an object's configuration is its _obj_attr rows.
package com.alvotro.VSDK;

public interface I_ConfigManager {
	/** one param per attribute of obj (name = attr, value = val); empty when obj is not in _objs */
	I_ParamData read_conf(SDKType.SIDHolder sid, int obj) throws SDKException;
	/** each param in order is an upsert of (obj, name, value) */
	void save_conf(SDKType.SIDHolder sid, int obj, I_ParamData conf) throws SDKException;
}
