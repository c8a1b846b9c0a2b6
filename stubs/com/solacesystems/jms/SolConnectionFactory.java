/*
 * Stand-in for the Solace JMS client's SolConnectionFactory, for builds without the real client
 * (the default Maven profile): it connects over ActiveMQ's OpenWire to the stand-in broker,
 * standin.Broker. Build with -Psolace for the real one.
 */
package com.solacesystems.jms;

import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class SolConnectionFactory extends ActiveMQConnectionFactory {

	private static final long serialVersionUID = 1L;
	private String vpn;

	/**
	 * Host or host:port, with or without tcp://; the port is 55555 when none is given.
	 */
	public void setHost(String host) {
		String url = host.startsWith("tcp://") ? host : "tcp://" + host;
		setBrokerURL(url.lastIndexOf(':') > 3 ? url : url + ":55555");
	}

	public void setVPN(String vpn) {
		this.vpn = vpn;
	}

	public void setUsername(String username) {
		setUserName(username);
	}

	/**
	 * The stand-in broker serves one message VPN, its broker name: any other non-empty VPN is
	 * refused.
	 */
	@Override
	public Connection createConnection() throws JMSException {
		ActiveMQConnection connection = (ActiveMQConnection) super.createConnection();
		if (vpn != null && !vpn.isEmpty() && !vpn.equals(connection.getBrokerName())) {
			connection.close();
			throw new JMSException("Message VPN not found: " + vpn);
		}
		return connection;
	}
}
