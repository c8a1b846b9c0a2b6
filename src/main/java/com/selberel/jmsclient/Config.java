/*
 * Holds shared paths, build constants and icon loading for the window, and seals and opens the
 * saved settings with DES. encryptObject and decryptObject each ask getCipherObject for a new
 * cipher in the matching mode. Both use the single static key that getCipherObject builds on its
 * first call, so whatever encryptObject seals, decryptObject can open.
 */
package com.selberel.jmsclient;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Config {
	/**
	 * The working directory with a trailing slash, so a file name such as jmsconfig.pss can be
	 * appended directly.
	 */
	public static final String ROOT_PATH = System.getProperty("user.dir") + "/";
	public static final String RESOURCES_PATH = "/com/selberel/jmsclient/resources/";
	private static SecretKey key;
	private static final String ENC_KEY = "JMSPUBLISHER";
	public static final String BUILD_NO = "202007231739";
	public static final String HELP_URL = "https://docs.example/help.html";
	/**
	 * Unlike the other constants this is not final; it appears in the window title and the About
	 * dialog.
	 */
	public static String VERSION = "2.0.0";

	/**
	 * A non-null path is joined to fileName exactly as given, so it needs its own trailing slash.
	 * Null selects RESOURCES_PATH, e.g. (null, "icon-64.png") loads
	 * /com/selberel/jmsclient/resources/icon-64.png from the classpath.
	 */
	public static Image getImageResource(String path, String fileName) {
		String name = fileName;
		if (path != null) {
			name = path + fileName;
		} else {
			name = RESOURCES_PATH + fileName;
		}
		return Toolkit.getDefaultToolkit().getImage(Config.class.getResource(name));
	}
	
	/**
	 * The first call makes the DES key from the first 8 bytes of ENC_KEY, kept in the static key, so
	 * an object sealed in one run opens in the next. Each call returns a cipher initialised with it.
	 * Any type other than "encryption" or "decryption" returns the cipher uninitialised.
	 */
	private static Cipher getCipherObject(String type) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, NoSuchProviderException {
		Cipher encryptDecryptObj = Cipher.getInstance("DES");
		if (key == null) {
			key = new SecretKeySpec(ENC_KEY.getBytes(), 0, 8, "DES");
		}
		if (type.contentEquals("encryption")) {
			encryptDecryptObj.init(Cipher.ENCRYPT_MODE, key);
		} else if (type.contentEquals("decryption")) {
			encryptDecryptObj.init(Cipher.DECRYPT_MODE, key);
		}
		return encryptDecryptObj;
	}

	public static SealedObject encryptObject(Serializable obj) throws InvalidKeyException, IllegalBlockSizeException,
			NoSuchAlgorithmException, NoSuchPaddingException, IOException, NoSuchProviderException {
		// SealedObject serialises and encrypts obj at this point, so later changes to obj are not
		// in the sealed copy.
		return new SealedObject(obj, getCipherObject("encryption"));
	}

	public static JmsConfig decryptObject(SealedObject sealedObject) throws InvalidKeyException,
			ClassNotFoundException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException,
			NoSuchPaddingException, IOException, NoSuchProviderException {
		// If the sealed object holds any type other than JmsConfig, the cast throws
		// ClassCastException.
		return (JmsConfig) sealedObject.getObject(getCipherObject("decryption"));
	}

}
