// Stand-in for the com.ibm.ecc client library, which no registry serves: only what
// VerifyConnectivity calls.
package com.ibm.ecc.common;

import java.io.File;

/**
 * Holds the root data directory, the folder that holds serviceProviderIBM.xml, for the process.
 */
public class Config {
	private static File rootDataDirectory;

	public static boolean isSetRootDataDirectorySuccessful() {
		return rootDataDirectory != null;
	}

	public static void setRootDataDirectory(File directory) throws ECCException {
		if (!directory.isDirectory()) {
			throw new ECCException("Root data directory " + directory + " does not exist");
		}
		rootDataDirectory = directory;
	}

	public static File getRootDataDirectory() {
		return rootDataDirectory;
	}
}
