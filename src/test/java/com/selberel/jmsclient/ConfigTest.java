/*
 * Checks that Config.decryptObject, given what Config.encryptObject returned in the same run,
 * gives back the same host and password.
 */
package com.selberel.jmsclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConfigTest {

	@Test
	void decryptObjectOpensWhatEncryptObjectSealed() throws Exception {
		JmsConfig config = new JmsConfig();
		config.setHost("localhost:55555");
		config.setPassword("secret");
		JmsConfig opened = Config.decryptObject(Config.encryptObject(config));
		assertEquals("localhost:55555", opened.getHost());
		assertEquals("secret", opened.getPassword());
	}
}
