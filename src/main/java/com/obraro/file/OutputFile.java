package com.obraro.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The class enabling print in file and output writers.
 */
public class OutputFile {
	
	private String filePath = "";

	/**
	 * Create outputFile for the given path
	 * @param path
	 */
	public OutputFile(String path) {
		filePath = path;
	}
	
	/**
	 * Create outputFile that write newStr in the given path
	 * @param path
	 * @param newStr
	 */
	public OutputFile(String path, String newStr) {
		this(path, newStr, false);
	}
	
	/**
	 * Create outputFile that write newStr in the given path
	 * @param path
	 * @param newStr
	 * @param threaded
	 */
	public OutputFile(String path, String newStr, boolean threaded) {
		// Set before writing, because out and threadOut both read filePath.
		this.filePath = path;
		if (threaded) {
			threadOut(newStr);
		} else {
			out(newStr);
		}
	}
	
	/**
	 * Write newStr to file
	 * @param newStr
	 */
	public void out(String newStr) {
		// Runs on the calling thread, so the file is complete when this returns.
		new OutputWriter(filePath, newStr).run();
		
	}
	
	/**
	 * Thread - Write newStr to file
	 * @param newStr
	 */
	public void threadOut(String newStr) {
		// Returns at once; the file may not be written yet when the caller goes on.
		Thread t = new Thread(new OutputWriter(filePath, newStr));
		t.start();
	}
	
	/**
	 * Runnable implementation of an OutputWriter
	 */
	public class OutputWriter implements Runnable {
		
		private String strToAdd = "";
		private String filePath = "";
		
		/**
		 * Create OutputWriter that writes newStr to file in path
		 * @param path
		 * @param newStr
		 */
		public OutputWriter(String path, String newStr) {
			this.filePath = path;
			this.strToAdd = newStr;
		}
		
		/**
		 * Write newStr stored at creation to file
		 */
		@Override
		public synchronized void run() {
			// The lock is on this writer only, and each call makes its own writer, so separate
			// calls are not ordered by it.
			BufferedOutputStream writer = null;
			try {
				// Opened without append, so any earlier content of the file is replaced.
				writer = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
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
		}
} // OutputWriter

}
