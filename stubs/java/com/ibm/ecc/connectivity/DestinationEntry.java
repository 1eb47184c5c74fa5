// Stand-in for the com.ibm.ecc client library, which no registry serves: only what
// VerifyConnectivity calls.
package com.ibm.ecc.connectivity;

/**
 * The outcome of one connection attempt to a service provider entry.
 */
public class DestinationEntry {
	private final boolean connectionVerified;

	DestinationEntry(boolean connectionVerified) {
		this.connectionVerified = connectionVerified;
	}

	public boolean isXConnectionVerified() {
		return connectionVerified;
	}
}
