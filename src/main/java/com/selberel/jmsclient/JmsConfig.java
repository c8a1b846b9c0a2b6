/*
 * A plain serializable bean of eight string settings with get and set pairs and no checks or
 * defaults, so every field is null until set. ConfigTest expects Config.encryptObject and
 * Config.decryptObject to carry it through unchanged.
 */
package com.selberel.jmsclient;

import java.io.Serializable;

/**
 * The settings that JMSPublisher saves to jmsconfig.pss: connection, destination, properties and
 * payload.
 */
public class JmsConfig implements Serializable {

	/**
	 * The fixed serialVersionUID lets saved objects still deserialize after compatible class
	 * changes; changing it makes earlier saved files unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String host;
	private String username;
	/**
	 * Kept as plain text here; the saved file hides it only if Config encrypts it.
	 */
	private String password;
	private String vpn;
	private String destType;
	private String destName;
	private String payloadData;
	private String propertiesData;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVpn() {
		return vpn;
	}

	public void setVpn(String vpn) {
		this.vpn = vpn;
	}

	public String getDestType() {
		return destType;
	}

	public void setDestType(String destType) {
		this.destType = destType;
	}

	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public String getPayloadData() {
		return payloadData;
	}

	public void setPayloadData(String payloadData) {
		this.payloadData = payloadData;
	}

	public String getPropertiesData() {
		return propertiesData;
	}

	public void setPropertiesData(String propertiesData) {
		this.propertiesData = propertiesData;
	}
}
