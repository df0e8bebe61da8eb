package com.obraro.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Temporary file being automaticly added behind input file, removed on exit.
 */
public class TempFile {
	
	/** Path of _temp file */
	private String tempPath = "";
	/** TempFile was initiated correctly */
	private boolean made = false;
	/** Current state of thread, status of writing being updated */
	private boolean writing = false;
	
	/**
	 * Creates a tempFile linked to the right file
	 * @param path
	 */
	public TempFile(String path) {
		// Name is the input path plus "_temp", e.g. "data.nex" gives "data.nex_temp", then
		// "data.nex_temp_temp" if that one exists.
		tempPath = path+"_temp";
		made = false;
		while (!makeFile() && new File(tempPath).exists()) { //another name only while this one is taken
			tempPath = tempPath + "_temp";
		}
		// Registered for the final name whether or not creation succeeded; isMade tells whether
		// this object created it.
		new File(tempPath).deleteOnExit();
	}
	
	/**
	 * TempFile initiated correctly 
	 * @return
	 */
	public boolean isMade() {
		return made;
	}
	
	/**
	 * Gets file's content
	 * @return
	 */
	public String getFileContent() {
		FileContent fc = new FileContent(tempPath);
		return fc.getContent();
	}

	/**
	 * @see com.obraro.file.TempFile#out(String, boolean)
	 * @param str
	 */
	public void out(String str) {
		out(str, false);
	}
	
	/**
	 * Writes str at the end of file, in a new thread if threaded
	 * @param str
	 * @param threaded
	 */
	public void out(String str, boolean threaded) {
		// Set before the writer starts so getWriting is true at once, even for a threaded write.
		writing = true;
		if (threaded) {
			Thread t = new Thread(new TempWriter(tempPath, str, this));
			t.start();
		} else {
			new TempWriter(tempPath, str, this).run();
		}
	}
	
	/**
	 * Create _temp of file
	 * @return
	 */
	private boolean makeFile() {
		File f = new File(tempPath);
		try {
			// createNewFile returns false for an existing file, so made stays false and the
			// constructor tries a longer name.
			if (f.createNewFile()) {
				made = true;
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		return made;
	}
	
	/**
	 * Remove created temporary file
	 * @return
	 */
	public boolean remove() {
		File file = new File(tempPath);
		try {
			if (file.delete()) {
				made = false;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// True when the delete worked, and also when the file was never made by this object.
		return !made;
	}
	
	/**
	 * Gets the state of output thread (waiting to write or done writing)
	 * @return
	 */
	public boolean getWriting() {
		return writing;
	}
	
	/**
	 * Runnable appending a text to the temporary file, allow synchronized/unsynchronized output
	 */
	public class TempWriter implements Runnable {
		
		private String strToAdd = "";
		private String tempPath = "";
		private TempFile parent;
		
		/**
		 * Create TempWriter that appends str to file in path
		 * @param path
		 * @param str
		 * @param owner
		 */
		public TempWriter(String path, String str, TempFile owner) {
			tempPath = path;
			strToAdd = str;
			parent = owner;
		}
		
		@Override
		public synchronized void run() {
			BufferedOutputStream writer = null;
			try {
				// Opened in append mode, so each out call adds to the end of the file.
				writer = new BufferedOutputStream(new FileOutputStream(new File(tempPath), true));
				writer.write(strToAdd.getBytes(Charset.forName("UTF-8")));
				writer.close();
			} catch (FileNotFoundException e) {
				System.out.println(e.getMessage());
			} catch (IOException e) {
				System.out.println(e.getMessage());
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
			}
			// Cleared after the write whether it failed or not, so getWriting turns false after
			// every call.
			parent.writing = false;
		}
	} // TempWriter
}
