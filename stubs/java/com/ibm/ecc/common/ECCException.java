// Stand-in for the com.ibm.ecc client library, which no registry serves: only what
// VerifyConnectivity calls.
package com.ibm.ecc.common;

public class ECCException extends Exception {
	private static final long serialVersionUID = 1L;

	public ECCException(String message) {
		super(message);
	}
}
