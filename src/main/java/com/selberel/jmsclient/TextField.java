/*
 * A JTextField whose constructor sets its column count and absolute bounds together.
 */
package com.selberel.jmsclient;

import javax.swing.JTextField;

public class TextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public TextField(int col,int x,int y,int w,int h) {
		super();
		this.setColumns(col);
		this.setBounds(x, y, w, h);
	}
}
