package com.obraro.vue;

import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.swing.JTextArea;

/**
 * Output stream appending what is written to a text area (the console of the window).
 */
public class TextAreaOutputStream extends OutputStream {

	private JTextArea textArea;

	public TextAreaOutputStream(JTextArea textArea) {
		this.textArea = textArea;
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		textArea.append(new String(b, off, len, Charset.forName("UTF-8")));
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}
}
