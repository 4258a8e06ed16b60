// Stand-in for the SDK's SDKType (com.alvotro.VSDK), written from how vwall calls it.
package com.alvotro.VSDK;

public class SDKType {
	public interface Stringable {
		boolean isset();
		String toStr();
	}

	public static class StringVal implements Stringable {
		protected String m_s;

		public StringVal(String s) {
			m_s = s;
		}

		public boolean isset() {
			return m_s != null && !m_s.isEmpty();
		}

		public String toStr() {
			return m_s;
		}

		@Override
		public String toString() {
			return m_s;
		}
	}

	public static class SIDHolder extends StringVal {
		public SIDHolder(String sid) {
			super(sid);
		}

		public String getSID() {
			return m_s;
		}
	}
}
