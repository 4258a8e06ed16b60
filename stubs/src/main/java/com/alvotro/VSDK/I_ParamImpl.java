// Stand-in for the SDK's I_ParamImpl (com.alvotro.VSDK): a named XML element with attributes and children.
package com.alvotro.VSDK;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class I_ParamImpl implements I_ParamData.I_Param {
	private final String m_name;
	private final Map<String, String> m_attrs = new LinkedHashMap<String, String>();
	private final List<I_ParamData.I_Param> m_children = new ArrayList<I_ParamData.I_Param>();

	public I_ParamImpl(String name) {
		m_name = name;
	}

	public I_ParamImpl(String name, String value) {
		this(name);
		addAttr("value", value);
	}

	public String get_name() {
		return m_name;
	}

	public String getValue() {
		return getAttrValue("value");
	}

	public String getAttrValue(String name) {
		return m_attrs.get(name);
	}

	public boolean hasAttrName(String name) {
		return m_attrs.get(name) != null;
	}

	public void addAttr(String name, String value) {
		m_attrs.put(name, value);
	}

	public void addParam(I_ParamData.I_Param param) {
		m_children.add(param);
	}

	public I_ParamData.I_Param getParam(String name) {
		return find(m_children, name);
	}

	static I_ParamData.I_Param find(List<I_ParamData.I_Param> params, String name) {
		for (I_ParamData.I_Param p : params) {
			I_ParamData.I_Param found = name.equals(p.get_name()) ? p : p.getParam(name);
			if (found != null)
				return found;
		}
		return null;
	}

	public int getChildrenCount() {
		return m_children.size();
	}

	public I_ParamData.I_Param getChildParam(int index) {
		return m_children.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(m_name);
		for (Map.Entry<String, String> a : m_attrs.entrySet()) {
			if (a.getValue() != null)
				sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (m_children.isEmpty())
			return sb.append("/>").toString();
		sb.append('>');
		for (I_ParamData.I_Param p : m_children)
			sb.append(p);
		return sb.append("</").append(m_name).append('>').toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;").replace("\r", "&#13;").replace("\n", "&#10;");
	}
}
