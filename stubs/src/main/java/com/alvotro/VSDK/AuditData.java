// Stand-in for the SDK's AuditData (com.alvotro.VSDK), written from how vwall calls it.
package com.alvotro.VSDK;

import java.util.HashMap;

public class AuditData {
	public int category, user, obj;
	public String text;
	public HashMap<String, String> parameters;

	public AuditData(int category, int user, int obj, String text) {
		this.category = category;
		this.user = user;
		this.obj = obj;
		this.text = text;
	}
}
