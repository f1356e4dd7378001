/*
 * Checked exception that wraps another exception as its cause.
 */
package com.lorlezo.mathsquare.crash;

public class ReportException extends Exception {
	
	public ReportException(Exception cause) {
		super(cause);
	}
	
}
