/*
 * Writes each message or exception to the Android debug log under the MathSquare tag and also
 * appends it to an in-memory buffer, with a timestamp for messages and a full stack trace for
 * exceptions.
 */
package com.lorlezo.mathsquare.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class Logger {
	private StringBuffer logBuffer;
	
	public Logger() {
		logBuffer = new StringBuffer();
	}

	public void logException(Exception x) {
		Log.d("MathSquare", x.getMessage(), x);
		StringWriter sw = new StringWriter();
		x.printStackTrace(new PrintWriter(sw));
		logBuffer.append(sw.toString());
	}
	
	public void logMessage(String message) {
		Log.d("MathSquare", message);
		logBuffer.append(new Date() + ": " + message + "\n");
	}
}
