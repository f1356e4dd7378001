/*
 * Catches exceptions that no thread handled and posts their stack trace as a URL-encoded form to a
 * reporting address. It then passes the exception on to the handler that was the default when the
 * reporter was built. The address is fixed at construction, either from the mathsquare.crashUrl
 * system property or a built-in value. Sending is best effort: any IOException makes sendReport
 * return false, and handling continues with the earlier handler.
 */
package com.lorlezo.mathsquare.crash;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final String reportUrl;
	
	public CrashReporter() {
		// Captured at construction, so whichever handler was default then receives each exception
		// after the report is sent.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The base part is reversed back at run time; the path is appended after the reversal.
		// The mathsquare.crashUrl system property, when set, replaces the whole address.
		reportUrl = System.getProperty("mathsquare.crashUrl", new StringBuilder("ku.oc.seitilaerlellarap.revresemag//:sptth").reverse().toString() + "/mathsquare/" + "crash.php");
	}
	
	/**
	 * Returns true once the server's whole response has been read, and false on any IOException,
	 * including the one getInputStream throws for an HTTP error status.
	 */
	private boolean sendReport(String stacktrace) {
		try {
			URL url = new URL(reportUrl);
			String urlParameters = "stacktrace=" + URLEncoder.encode(stacktrace, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", "utf-8");
			// Length is counted in default-charset bytes; the encoded body is ASCII, so it matches
			// what writeBytes sends.
			connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
			connection.setUseCaches(false);
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String inputLine;
			StringBuilder response = new StringBuilder();
			inputLine = in.readLine();
			while (inputLine != null) {
				response.append(inputLine);
				inputLine = in.readLine();
			}
			in.close();
			return true;
		} catch (IOException e) {
			//reporting is best effort, a failed report is ignored
			return false;
		}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable cause) {
		StringWriter stack = new StringWriter();
		PrintWriter writer = new PrintWriter(stack);
		cause.printStackTrace(writer);
		StringBuilder body = new StringBuilder();
		// The body is a fixed label line, a blank line, then the full printed stack trace.
		body.append("1.26");
		body.append("\n\n");
		body.append(stack.toString());
		writer.close();
		sendReport(body.toString());
		defaultHandler.uncaughtException(thread, cause);
	}

}
