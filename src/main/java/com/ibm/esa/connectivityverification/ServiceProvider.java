package com.ibm.esa.connectivityverification;

import java.util.Formatter;
import java.util.Locale;

/**
 * Simple class containing the information from the service provider file for a single service provider.
 * 
 */
public class ServiceProvider implements Comparable<ServiceProvider> {
	
	private String serviceDestination;
	private String hostName;
	private String ipAddress;
	private String port;
	private String supportedTransports;
	private String countryRegion;
	
	ServiceProvider() {
		
	}
	
	/**
	 * Determine if this service provider should be skipped for some reason.
	 * 
	 * Connect points are skipped if:
	 * * There is no Service Destination, Hostname, IP Address, Port or Supported Transport
	 * * The service destination does not start with "Edge"
	 * * The service destination starts with one of the given prefixes
	 * 
	 * @param skippable array of Strings containing the service destination prefixes to skip
	 * @return true if this connect point should be skipped.
	 */
	boolean skippable(String[] skippable) {
		// The emptiness checks come first, so sd is non-null at the "Edge" and prefix tests, and
		// compareTo later sees non-null host, IP and port.
		String sd = getServiceDestination();
		if (! nonEmpty(sd))
			return true;
		
		if (! nonEmpty(getHostName()))
			return true;
		
		if (! nonEmpty(getIpAddress()))
			return true;
		
		if (! nonEmpty(getPort()))
			return true;
		
		if (! nonEmpty(getSupportedTransports()))
			return true;
		
		// Case-sensitive prefix test: "edge1" is skipped.
		if (! sd.startsWith("Edge"))
			return true;
		
		for (int i = 0; i < skippable.length; i++) {
			if (sd.startsWith(skippable[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Overriding the toString method to print this object in a table format.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.US);
		// Columns are destination (20, left), host (28), IP (15) and port (3, right-aligned).
		// Transports and country/region are not shown. Locale.US keeps the layout independent of
		// the default locale.
		fmt.format(Messages.ServiceProvider_output_format_string, serviceDestination, hostName, ipAddress, port);
		return fmt.toString();
	}

	/**
	 * Two service providers are equal when compareTo considers them equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (! (obj instanceof ServiceProvider)) return false;
		// Equality follows compareTo, so two entries that differ only in destination, transports
		// or region are equal.
		if (this.compareTo((ServiceProvider) obj) == 0)
			return true;
		return false;
	}
	
	/**
	 * Overriding compareTo to eliminate duplicates
	 * @param other The ServiceProvider to compare to
	 * @return a negative integer, zero, or a positive integer as this object is 
	 * less than, equal to, or greater than the specified object.
	 */
	@Override
	public int compareTo(ServiceProvider other) {
		// check hostNames before Service Provider to catch dupes
		if (! this.hostName.equals(other.hostName))
			return this.hostName.compareTo(other.hostName);
		
		// Compared only when host names match. Order is lexical on strings, so port "80" sorts
		// after "443".
		if (! this.ipAddress.equals(other.ipAddress))
			return this.ipAddress.compareTo(other.ipAddress);
		
		if (! this.port.equals(other.port))
			return this.port.compareTo(other.port);
		
		// ignore service provider, country/region and supported protocols
		// this controls what is considered to be a duplicate
		return 0;
	}

	private boolean nonEmpty(String s) {
		// An empty string counts as missing, the same as null.
		if (s == null || "".equals(s)) return false;
		return true;
	}
	
	/**
	 * Get the serviceDestination.
	 *
	 * @return the serviceDestination
	 */
	String getServiceDestination() {
		return serviceDestination;
	}

	/**
	 * Set the serviceDestination.
	 *
	 * @param serviceDestination the serviceDestination to set
	 */
	void setServiceDestination(String serviceDestination) {
		this.serviceDestination = serviceDestination;
	}

	/**
	 * Get the hostName.
	 *
	 * @return the hostName
	 */
	String getHostName() {
		return hostName;
	}

	/**
	 * Set the hostName.
	 *
	 * @param hostName the hostName to set
	 */
	void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Get the ipAddress.
	 *
	 * @return the ipAddress
	 */
	String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Set the ipAddress.
	 *
	 * @param ipAddress the ipAddress to set
	 */
	void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Get the port.
	 *
	 * @return the port
	 */
	String getPort() {
		return port;
	}

	/**
	 * Set the port.
	 *
	 * @param port the port to set
	 */
	void setPort(String port) {
		this.port = port;
	}

	/**
	 * Get the supportedTransports.
	 *
	 * @return the supportedTransports
	 */
	String getSupportedTransports() {
		return supportedTransports;
	}

	/**
	 * Set the supportedTransports.
	 *
	 * @param supportedTransports the supportedTransports to set
	 */
	void setSupportedTransports(String supportedTransports) {
		this.supportedTransports = supportedTransports;
	}

	/**
	 * Get the countryRegion.
	 *
	 * @return the countryRegion
	 */
	String getCountryRegion() {
		return countryRegion;
	}

	/**
	 * Set the countryRegion.
	 *
	 * @param countryRegion the countryRegion to set
	 */
	void setCountryRegion(String countryRegion) {
		this.countryRegion = countryRegion;
	}
}
