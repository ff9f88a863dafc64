/*
 * Checked exception that carries only a message string.
 */
package com.zalralor.exceptions;

public class AppInitException extends Exception {
	private static final long serialVersionUID = 1L;

	public AppInitException(String message) {
		super(message);
	}
}
