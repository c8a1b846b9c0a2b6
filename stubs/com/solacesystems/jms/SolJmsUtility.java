/*
 * Stand-in for the Solace JMS client's SolJmsUtility, for builds without the real client (the
 * default Maven profile). Build with -Psolace for the real one.
 */
package com.solacesystems.jms;

public class SolJmsUtility {

	/**
	 * A new connection factory, to be given host, VPN and credentials before it connects.
	 */
	public static SolConnectionFactory createConnectionFactory() {
		return new SolConnectionFactory();
	}
}
