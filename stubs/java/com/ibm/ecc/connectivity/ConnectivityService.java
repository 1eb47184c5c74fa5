// Stand-in for the com.ibm.ecc client library, which no registry serves: only what
// VerifyConnectivity calls.
package com.ibm.ecc.connectivity;

import com.ibm.ecc.common.Config;
import com.ibm.ecc.common.ECCException;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Opens a TCP connection to each entry of serviceProviderIBM.xml, in the root data directory,
 * that has the given service destination.
 */
public class ConnectivityService {
	static final String serviceProviderFile = "serviceProviderIBM.xml";
	static final int timeoutMillis = 3000;

	/**
	 * Returns one entry per matching entry of the file, in file order, and never an empty array.
	 * The stand-in does not use the boolean.
	 */
	public static DestinationEntry[] verifyConnectivity(String serviceDestination, boolean unused)
			throws ECCException {
		if (!Config.isSetRootDataDirectorySuccessful()) {
			throw new ECCException("Root data directory not set");
		}
		File file = new File(Config.getRootDataDirectory(), serviceProviderFile);
		NodeList entries;
		try {
			entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName("Service-Provider-Connection-Information-Entry");
		} catch (Exception e) {
			throw new ECCException("Cannot read " + file + ": " + e);
		}
		List<DestinationEntry> result = new ArrayList<DestinationEntry>();
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			if (serviceDestination.equals(text(entry, "Service-Destination"))) {
				result.add(new DestinationEntry(connects(text(entry, "Host-Name"), text(entry, "Port"))));
			}
		}
		if (result.isEmpty()) {
			throw new ECCException("No entry for service destination " + serviceDestination);
		}
		return result.toArray(new DestinationEntry[0]);
	}

	private static String text(Element entry, String tag) {
		NodeList nodes = entry.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private static boolean connects(String host, String port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), timeoutMillis);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
