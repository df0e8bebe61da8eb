package com.obraro.file;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Retrieves the content of a file and stores it in a String to get operated on.
 */
public class FileContent {
	
	/** The path of the file to retrieve its content */
	private String path = "";
		
	/**
	 * Create a fileContent with the given file path
	 * @param path the path of the file to work with
	 */
	public FileContent(String path) {
		this.path = path;
	}
	
	/**
	 * Get the file's content
	 * @return the String containing the file's content
	 */
	public String getContent() {
		// Stays empty when the file is missing or unreadable; errors are only printed, never
		// thrown to the caller.
		String fileContent = "";
		BufferedInputStream reader = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			reader = new BufferedInputStream(new FileInputStream(new File(path)));
			byte[] buffer = new byte[8];
			int count;
			// Only the first count bytes of each read are valid, so a short final read copies just
			// what was read.
			while ((count = reader.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
				buffer = new byte[8];
			}
			//decoded once : a character may stand on two chunks
			fileContent = new String(bytes.toByteArray(), "UTF-8");
			reader.close();
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
		return fileContent;
	}

}
