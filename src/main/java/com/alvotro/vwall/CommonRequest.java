/*
 * Contract for requests that write themselves onto an output stream.
 */
package com.alvotro.vwall;

import java.io.IOException;
import java.io.OutputStream;

public interface CommonRequest {
	public void	sendTo( OutputStream os )  throws IOException;
}
