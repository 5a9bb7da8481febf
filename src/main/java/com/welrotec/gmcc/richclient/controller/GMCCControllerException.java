package com.welrotec.gmcc.richclient.controller;

/**
 * Exception thrown by the GMCC controller components.
 */
public class GMCCControllerException extends Exception {
	private static final long serialVersionUID = 7575435058050714955L;
	
	/**
	 * Construct an exception with the specified detail message.
	 * 
	 * @param message The detail message.
	 */
	public GMCCControllerException(String message) {
		super(message);
	}
	
	/**
	 * Construct an exception with the specified detail message and originating exception.
	 * 
	 * @param message The detail message.
	 * @param cause The cause of the originating exception.
	 */
	public GMCCControllerException(String message, Throwable cause) {
		super(message, cause);
	}
}
