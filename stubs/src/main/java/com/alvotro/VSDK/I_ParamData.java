// Stand-in for the SDK's I_ParamData (com.alvotro.VSDK), written from how vwall calls it.
package com.alvotro.VSDK;

public interface I_ParamData {
	void addParam(I_Param param);
	/** first param of that name at any depth, depth first */
	I_Param getParam(String name);
	I_Param getParam(int index);
	int getParamCount();
	void fromXML(String xml) throws SDKException;
	String toXML();

	interface I_Param {
		String get_name();
		/** the param's "value" attribute */
		String getValue();
		String getAttrValue(String name);
		boolean hasAttrName(String name);
		void addAttr(String name, String value);
		void addParam(I_Param param);
		I_Param getParam(String name);
		int getChildrenCount();
		I_Param getChildParam(int index);
	}
}
