package com.ibm.esa.connectivityverification;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * serviceProviders and listedConnectPoints are static. Every instance reads and appends to the
 * same lists, so a second construction adds to the first one's entries.
 */
public class ServiceProviders {

	public ServiceProviders(String serviceProviderFile, String listFile, String[] skippedEntries) throws FileNotFoundException,
			IOException {
		// Skipping and duplicate removal happen while reading. The list-file filter then runs over
		// what survived.
		parseServiceProviderFile(serviceProviderFile, skippedEntries);
		// A null or empty listFile means no filtering: all non-skipped providers are kept.
		if (listFile != null && !("".equals(listFile))) {
			parseListFile(listFile);
			filterInputFile();
		}
	}
	
	/**
	 * Return the service destinations.
	 * 
	 * @return String[] containing the service destinations
	 */
	public String[] getServiceDestinations() {
		String[] values = new String[serviceProviders.size()];
		int i = 0;
		Iterator<ServiceProvider> iter = serviceProviders.iterator();
		while (iter.hasNext()) {
			ServiceProvider sp = iter.next();
			values[i++] = sp.getServiceDestination();
		}
		return values;
	}
	
	/**
	 * Return the array of service providers.
	 * 
	 * @return ServiceProvider[]
	 */
	public ServiceProvider[] getServiceProviders() {
		ServiceProvider[] values = new ServiceProvider[serviceProviders.size()];
		int i = 0;
		Iterator<ServiceProvider> iter = serviceProviders.iterator();
		while (iter.hasNext()) {
			values[i++] = iter.next();
		}
		return values;
	}
	
	/**
	 * Reads the service provider entries from the file.
	 * 
	 * @param serviceProviderFile The XML file to process
	 * @param skippedEntries String[] containing the service destination prefixes to skip
	 * @throws FileNotFoundException if serviceProviderFile can't be found.
	 * @throws IOException If a problem happens with reading the file
	 */
	private void parseServiceProviderFile(String serviceProviderFile, String[] skippedEntries)
			throws FileNotFoundException, IOException {

		BufferedReader is = new BufferedReader(new FileReader(serviceProviderFile));
		String inputLine;

		// Parsing is line-based, not XML. Each element must sit on its own line with its opening
		// and closing tags together.
		try {
			while ((inputLine = is.readLine()) != null) {
				ServiceProvider sp = findServiceProvider(inputLine, is);
				if (sp == null) continue;
				if (sp.skippable(skippedEntries))
					continue;
				ServiceProviders.updateArray(sp);
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Reads the connect points to verify, one per line.
	 * 
	 * @param inputFile The file listing the connect points
	 * @throws FileNotFoundException if inputFile can't be found.
	 * @throws IOException If a problem happens with reading the file
	 */
	private void parseListFile(String inputFile)
			throws FileNotFoundException, IOException {

		BufferedReader is = new BufferedReader(new FileReader(inputFile));
		String inputLine;

		try {
			while ((inputLine = is.readLine()) != null) {
				// Blank lines list nothing: an empty prefix would keep every provider.
				inputLine = inputLine.trim();
				if (!("".equals(inputLine)))
					listedConnectPoints.add(inputLine);
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Keeps only the service providers whose destination starts with a listed connect point.
	 */
	private void filterInputFile() {
		ArrayList<ServiceProvider> newSPList = new ArrayList<ServiceProvider>();
		
		Iterator<ServiceProvider> spIter = serviceProviders.iterator();
		ServiceProvider sp;
		Iterator<String> filterIter;
		String serviceDest;
		while (spIter.hasNext()) {
			sp = spIter.next();
			filterIter = listedConnectPoints.iterator();
			while (filterIter.hasNext()) {
				serviceDest = filterIter.next();
				// Prefix match: listed "EdgeA" keeps "EdgeA1". The break adds each provider at
				// most once, even if several lines match.
				if (sp.getServiceDestination().startsWith(serviceDest)) {
					newSPList.add(sp);
					break;
				}
			}
		}

		serviceProviders = newSPList;
	}

	private ServiceProvider findServiceProvider(String inputLine,
			BufferedReader is) throws IOException {
		inputLine = inputLine.trim();
		if (inputLine == null || "".equals(inputLine))
			return null;
		// The entry start is found by prefix, and lines outside entries are ignored.
		if (! (inputLine.startsWith(tag(
				serviceProviderConnectionInformationEntry)))) {
			return null;
		}
		ServiceProvider sp = new ServiceProvider();
		return completeServiceProvider(sp, is);
	}

	private ServiceProvider completeServiceProvider(ServiceProvider sp,
			BufferedReader is) throws IOException {
		String inputLine;
		// Reads from the same reader as the caller, so the outer loop resumes after the closing
		// tag. At end of file without a closing tag, the partly filled entry is returned and goes
		// through skippable like any other.
		while ((inputLine = is.readLine()) != null) {
			inputLine = inputLine.trim();
			if (inputLine == null || "".equals(inputLine))
				continue;

			if (inputLine.startsWith(untag(
					serviceProviderConnectionInformationEntry))) {
				return sp;
			}

			if (inputLine.startsWith(tag(_serviceDestination))) {
				sp.setServiceDestination(stripTags(inputLine, _serviceDestination));
				continue;
			}
			
			if (inputLine.startsWith(tag(_hostname))) {
				sp.setHostName(stripTags(inputLine, _hostname));
				continue;
			}

			if (inputLine.startsWith(tag(_ipAddress))) {
				sp.setIpAddress(stripTags(inputLine, _ipAddress));
				continue;
			}

			if (inputLine.startsWith(tag(_port))) {
				sp.setPort(stripTags(inputLine, _port));
				continue;
			}

			if (inputLine.startsWith(tag(_supportedTransports))) {
				sp.setSupportedTransports(stripTags(inputLine, _supportedTransports));
				continue;
			}

			// Unknown tags inside an entry are ignored.
			if (inputLine.startsWith(tag(_countryRegion))) {
				sp.setCountryRegion(stripTags(inputLine,_countryRegion));
			}
		}
		return sp;
	}

	private static void updateArray(ServiceProvider sp) {
		// Linear scan with equals, so the first entry for a host/IP/port is kept and later
		// duplicates are dropped.
		Iterator<ServiceProvider> iter = serviceProviders.iterator();
		while (iter.hasNext()) {
			ServiceProvider sp2 = iter.next();
			if (sp.equals(sp2)) {
				return;
			}
		}
		serviceProviders.add(sp);
	}

	private static String tag(String theTag) {
		return "<" + theTag + ">";
	}

	private static String untag(String theTag) {
		return "</" + theTag + ">";
	}

	private static String stripTags(String inputLine, String tagString) {
		// replaceFirst takes a regex. These tag names hold only letters and hyphens, which match
		// literally. "<Port>443</Port>" gives "443".
		inputLine = inputLine.replaceFirst(tag(tagString), "");
		inputLine = inputLine.replaceFirst(untag(tagString), "");
		return inputLine;
	}

	private static final String serviceProviderConnectionInformationEntry = "Service-Provider-Connection-Information-Entry";
	final String _serviceDestination = "Service-Destination";
	final String _hostname = "Host-Name";
	final String _ipAddress = "IP-Address";
	final String _port = "Port";
	final String _supportedTransports = "Supported-Transports";
	final String _countryRegion = "Country-Region";
	static ArrayList<ServiceProvider> serviceProviders = new ArrayList<ServiceProvider>();
	static ArrayList<String> listedConnectPoints = new ArrayList<String>();
}
