/*
 * Checked exception for file creation failures; the constructor prefixes the message with a fixed
 * label.
 */
package com.sellavo.library.exception;

public class FileCreateException extends Exception {

	public FileCreateException(String message) {
		super("file create exception :" + message);
	}
}
