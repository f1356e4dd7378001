/*
 * Checks CrashReporter end to end against a loopback HTTP server. The reporter must POST one form
 * body whose stacktrace field holds the trace. It must then pass the same throwable to the default
 * handler that was in place when it was built.
 */
package com.lorlezo.mathsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlezo.mathsquare.crash.CrashReporter;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CrashReporterTest {
	@Test
	public void crashIsPostedThenPassedToThePreviousHandler() throws Exception {
		List<String> bodies = new ArrayList<String>();
		// Port 0 lets the system pick a free port; the reporter learns the URL through the
		// mathsquare.crashUrl system property.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		String setting = System.getProperty("mathsquare.crashUrl");
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passed = new ArrayList<Throwable>();
		try {
			System.setProperty("mathsquare.crashUrl", "http://localhost:" + server.getAddress().getPort() + "/crash");
			Thread.setDefaultUncaughtExceptionHandler((thread, cause) -> passed.add(cause));
			IllegalStateException crash = new IllegalStateException("boom");
			new CrashReporter().uncaughtException(Thread.currentThread(), crash);
			assertEquals(1, bodies.size());
			assertTrue(bodies.get(0).startsWith("stacktrace="));
			// 11 skips the "stacktrace=" prefix, leaving the URL-encoded trace, which must start
			// with the expected header and then the exception line.
			String trace = URLDecoder.decode(bodies.get(0).substring(11), "UTF-8");
			assertTrue(trace.startsWith("1.26\n\njava.lang.IllegalStateException: boom"));
			assertEquals(crash, passed.get(0));
		} finally {
			// The server, the default handler and the property are put back so later tests start
			// clean.
			server.stop(0);
			Thread.setDefaultUncaughtExceptionHandler(before);
			if (setting != null) System.setProperty("mathsquare.crashUrl", setting);
		}
	}
}
