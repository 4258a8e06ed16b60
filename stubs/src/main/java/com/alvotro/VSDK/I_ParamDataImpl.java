// Stand-in for the SDK's I_ParamDataImpl (com.alvotro.VSDK): a list of params, read from XML with the JDK's DOM parser.
package com.alvotro.VSDK;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class I_ParamDataImpl implements I_ParamData {
	private final List<I_Param> m_params = new ArrayList<I_Param>();

	public I_ParamDataImpl() {
	}

	public void addParam(I_Param param) {
		m_params.add(param);
	}

	public I_Param getParam(String name) {
		return I_ParamImpl.find(m_params, name);
	}

	public I_Param getParam(int index) {
		return m_params.get(index);
	}

	public int getParamCount() {
		return m_params.size();
	}

	public void fromXML(String xml) throws SDKException {
		String body = xml.trim();
		if (body.startsWith("<?xml"))
			body = body.substring(body.indexOf("?>") + 2);
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader("<root>" + body + "</root>"))).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element)
					m_params.add(toParam((Element) n));
			}
		} catch (Exception e) {
			throw new SDKException("XML parse error: " + e.getMessage());
		}
	}

	private static I_Param toParam(Element e) {
		I_Param p = new I_ParamImpl(e.getTagName());
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			p.addAttr(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				p.addParam(toParam((Element) n));
		}
		return p;
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		for (I_Param p : m_params)
			sb.append(p);
		return sb.toString();
	}
}
