// Stand-in for the SDK's SDKException (com.alvotro.VSDK), written from how vwall calls it.
package com.alvotro.VSDK;

public class SDKException extends Exception {
	public SDKException(String msg) {
		super(msg);
	}

	public static class NoValueException extends SDKException {
		public NoValueException(String msg) {
			super(msg);
		}
	}

	public static class AccessDeniedException extends SDKException {
		public AccessDeniedException(String msg) {
			super(msg);
		}
	}
}
