/*
 * Checked exception for file deletion failures; the constructor prefixes the message with a fixed
 * label.
 */
package com.sellavo.library.exception;

public class FileDeleteException extends Exception {
	public FileDeleteException(String message) {
		super("file delete exception :" + message);
	}
}
