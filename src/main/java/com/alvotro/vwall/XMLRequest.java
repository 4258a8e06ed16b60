package com.alvotro.vwall;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One request line for the VmuxDaemon: a template formatted with its arguments
 */
public class XMLRequest implements CommonRequest {
	private final String m_request;

	public XMLRequest(String tpl, Object[] args) {
		this(tpl, args, true);
	}

	public XMLRequest(String tpl, Object[] args, boolean escape) {
		m_request = parse(tpl, args, escape);
	}

	/**
	 * String.format(tpl, args), each String argument escaped for XML first when escape is set
	 */
	public static String parse(String tpl, Object[] args, boolean escape) {
		Object[] values = args.clone();
		for (int i = 0; escape && i < values.length; i++) {
			if (values[i] instanceof String)
				values[i] = escape4XML((String) values[i]);
		}
		return String.format(tpl, values);
	}

	public static String escape4XML(String s) {
		return XMLSplitSchema.xmlAttr(s);
	}

	@Override
	public void sendTo(OutputStream os) throws IOException {
		os.write((m_request + "\r\n").getBytes(StandardCharsets.UTF_8));
		os.flush();
	}
}
