package com.selberel.jmsclient;

import javax.swing.JLabel;

/**
 * Builds components for the fixed absolute layout.
 */
public class MyComponentBuilder {

	/**
	 * A label with the given text and bounds.
	 */
	public static JLabel createLabel(String text, int x, int y, int width, int height) {
		JLabel label = new JLabel(text);
		// Bounds take effect only in a container with a null layout; a layout manager would
		// reposition the label.
		label.setBounds(x, y, width, height);
		return label;
	}
}
