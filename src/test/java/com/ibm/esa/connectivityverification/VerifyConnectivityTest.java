/*
 * Runs VerifyConnectivity and Messages in child JVMs against throwaway serviceProviderIBM.xml
 * files, then checks exit status, standard output and standard error. One test drives the
 * ServiceProviders and VerifyConnectivity API in this JVM instead. Before each test, one loopback
 * port is left listening and another is bound and then released, so an entry can be made to
 * connect or to fail. root builds a data directory from entry snippets, and run starts the child
 * JVM.
 */
package com.ibm.esa.connectivityverification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VerifyConnectivityTest {
	@TempDir
	static Path tmp;
	static ServerSocket listener;
	/**
	 * Port number of listener, kept as text because it is spliced into XML and compared with
	 * output.
	 */
	static String up;
	/**
	 * Port that was bound and then released, so normally nothing listens there and a connection
	 * attempt fails.
	 */
	static String down;

	@BeforeEach
	void ports() throws IOException {
		listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		up = Integer.toString(listener.getLocalPort());
		ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		down = Integer.toString(closed.getLocalPort());
		closed.close();
	}

	@AfterEach
	void close() throws IOException {
		// A new listener is opened before every test, so each one is closed here to release its
		// port.
		listener.close();
	}

	/**
	 * A null port leaves out the Port element, giving an entry without a port, such as EdgeNoPort,
	 * which listing drops.
	 */
	static String entry(String destination, String port) {
		return "<Service-Provider-Connection-Information-Entry>\n"
				+ "<Service-Destination>" + destination + "</Service-Destination>\n"
				+ "<Host-Name>localhost</Host-Name>\n<IP-Address>127.0.0.1</IP-Address>\n"
				+ (port == null ? "" : "<Port>" + port + "</Port>\n")
				+ "<Supported-Transports>HTTPS</Supported-Transports>\n"
				+ "</Service-Provider-Connection-Information-Entry>\n";
	}

	/** A new root data directory whose serviceProviderIBM.xml holds the entries. */
	static String root(String... entries) throws IOException {
		Path dir = Files.createTempDirectory(tmp, "root");
		Files.write(dir.resolve("serviceProviderIBM.xml"), ("<Service-Providers>\n"
				+ String.join("", entries) + "</Service-Providers>\n").getBytes(StandardCharsets.UTF_8));
		return dir.toString();
	}

	/** Exit status, standard output and standard error of a child JVM. */
	static String[] run(String classPath, String mainClass, String... args) throws Exception {
		File out = Files.createTempFile(tmp, "out", ".txt").toFile();
		File err = Files.createTempFile(tmp, "err", ".txt").toFile();
		// Layout is java, -cp, class path, main class, then args, which is why the array is four
		// longer than args.
		String[] command = new String[args.length + 4];
		// Uses the java launcher of the JVM running the tests.
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = classPath;
		command[3] = mainClass;
		System.arraycopy(args, 0, command, 4, args.length);
		// Output goes to files rather than pipes, so the child never stalls on a full pipe; the
		// files are read only after waitFor returns the exit status.
		int status = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start().waitFor();
		return new String[] { Integer.toString(status), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8) };
	}

	static String[] verifyConnectivity(String... args) throws Exception {
		// The child gets this JVM's class path, so it loads the same compiled classes as the test.
		return run(System.getProperty("java.class.path"), VerifyConnectivity.class.getName(), args);
	}

	@Test
	void listSkipsNonEdgeIncompleteDuplicateAndWithDashAFixRepository() throws Exception {
		// Expected: Inventory lacks the Edge prefix, EdgeNoPort has no port, and EdgeUpCopy
		// repeats EdgeUp's host, address and port, so none is listed; -a hides
		// Edge_Fix_Repository1 and -w shows it again.
		String root = root(entry("EdgeUp", up), entry("Inventory", "2"), entry("EdgeNoPort", null),
				entry("EdgeUpCopy", up), entry("Edge_Fix_Repository1", "3"));
		String[] r = verifyConnectivity("-d", root, "-l");
		assertEquals("0", r[0]);
		assertEquals(String.format("EdgeUp%nEdge_Fix_Repository1%n"), r[1]);
		assertEquals(String.format("EdgeUp%n"), verifyConnectivity("-d", root, "-l", "-a")[1]);
		assertEquals(String.format("EdgeUp%nEdge_Fix_Repository1%n"),
				verifyConnectivity("-d", root, "-l", "-a", "-w")[1]);
	}

	@Test
	void connectPointsPrintsOneRowEach() throws Exception {
		String[] r = verifyConnectivity("-d", root(entry("EdgeUp", up), entry("EdgeDown", down)), "-p");
		// Each row is destination, host name, address and port in columns 20, 28, 15 and 3 wide,
		// two spaces apart.
		assertEquals(String.format("%-20s  %-28s  %-15s  %3s%n%-20s  %-28s  %-15s  %3s%n",
				"EdgeUp", "localhost", "127.0.0.1", up, "EdgeDown", "localhost", "127.0.0.1", down), r[1]);
	}

	@Test
	void listFileKeepsProvidersStartingWithALine() throws Exception {
		// Lines are trimmed and blank ones ignored, so " EdgeO " matches EdgeOther while EdgeDown
		// matches neither prefix.
		Path list = Files.write(tmp.resolve("list.txt"), "EdgeU\n\n EdgeO \n \n".getBytes(StandardCharsets.UTF_8));
		String[] r = verifyConnectivity("-d", root(entry("EdgeUp", up), entry("EdgeDown", down),
				entry("EdgeOther", "4")), "-l", "-f", list.toString());
		assertEquals(String.format("EdgeUp%nEdgeOther%n"), r[1]);
	}

	@Test
	void testModeReportsEachConnectPointAndFailsWhenOneIsDown() throws Exception {
		String root = root(entry("EdgeUp", up), entry("EdgeDown", down));
		String[] r = verifyConnectivity("-d", root, "-t");
		assertEquals("1", r[0]);
		assertTrue(r[1].contains("success  EdgeUp "), r[1]);
		assertTrue(r[1].contains("failure  EdgeDown "), r[1]);
		assertTrue(r[1].contains(String.format("1 successes%n1 failures%nConnectivity Verification Test Results: failed%n")), r[1]);
		assertTrue(r[1].contains(Messages.VerifyConnectivity_Recommended_Action), r[1]);

		// -b leaves out the success lines but keeps the failures.
		r = verifyConnectivity("-d", root, "-t", "-b");
		assertFalse(r[1].contains("success"), r[1]);
		assertTrue(r[1].contains("failure  EdgeDown "), r[1]);

		r = verifyConnectivity("-d", root(entry("EdgeUp", up)), "-t");
		assertEquals("0", r[0]);
		assertTrue(r[1].contains("Connectivity Verification Test Results: succeeded"), r[1]);
	}

	@Test
	void usageErrorsExitWithStatusOne() throws Exception {
		String[] r = verifyConnectivity("-l");
		assertEquals("1", r[0]);
		// Without -d, the reason and the usage line go to standard error.
		assertTrue(r[2].startsWith(String.format("Root Directory not specified (-d)%n"
				+ "Usage: VerifyConnectivity -d option -l -p -f option -a -c -q -b -t -v -w -e option %n")), r[2]);

		String empty = Files.createTempDirectory(tmp, "empty").toString();
		r = verifyConnectivity("-d", empty, "-l");
		assertEquals("1", r[0]);
		assertTrue(r[2].contains("serviceProviderIBM.xml not found"), r[2]);

		r = verifyConnectivity("-d", root(entry("EdgeUp", up)), "-z");
		assertEquals("1", r[0]);
		assertTrue(r[2].startsWith("Unrecognized flag: -z"), r[2]);
		// A flag error prints nothing to standard output.
		assertEquals("", r[1]);
	}

	@Test
	void callersApiLogsFailuresAndDetails() throws Exception {
		// ServiceProviders keeps these lists in static fields, which live on across tests in this
		// JVM, so they are emptied first.
		ServiceProviders.serviceProviders.clear();
		ServiceProviders.listedConnectPoints.clear();
		String root = root(entry("EdgeUp", up), entry("EdgeDown", down));
		ServiceProviders sp = new ServiceProviders(root + File.separator + "serviceProviderIBM.xml", null, new String[0]);
		VerifyConnectivity vc = new VerifyConnectivity(sp.getServiceProviders());
		// With console mode off, results are collected in logs: failures and the summary, ending
		// in CRLF, in the error log; success lines only in the detailed log.
		VerifyConnectivity.setConsoleMode(false);
		vc.setRootDirectory(root);

		assertFalse(vc.verify());
		assertFalse(vc.getErrorLog().contains("success"), vc.getErrorLog());
		assertTrue(vc.getErrorLog().contains("failure  EdgeDown "), vc.getErrorLog());
		assertTrue(vc.getErrorLog().contains("Connectivity Verification Test Results: failed\r\n"), vc.getErrorLog());
		assertTrue(vc.getDetailedLog().contains("success  EdgeUp "), vc.getDetailedLog());
	}

	@Test
	void messagesMainPrintsEveryFieldBesideItsFileValue() throws Exception {
		StringBuilder expected = new StringBuilder();
		for (Field f : Messages.class.getDeclaredFields()) {
			if (Modifier.isPublic(f.getModifiers())) {
				// The trailing newline is dropped from each value; each row shows the name and the
				// value twice because the en_US values are expected to equal the defaults.
				String value = ((String) f.get(null)).replaceAll("\n$", "");
				expected.append(String.format("%1$-40s  %2$-40s  %3$-40s%n", f.getName(), value, value));
			}
		}
		String[] r = run(System.getProperty("java.class.path"), Messages.class.getName(), "en_US");
		assertEquals("", r[2]);
		assertEquals(expected.toString(), r[1]);
	}

	@Test
	void localeOptionLoadsLocaleFileOrKeepsDefaults() throws Exception {
		Path bundles = Files.createTempDirectory(tmp, "bundles");
		Path file = bundles.resolve("com/ibm/esa/connectivityverification/messages_xx_YY.properties");
		Files.createDirectories(file.getParent());
		// The \A delimiter matches only at the start of input, so next() returns the whole file;
		// ISO-8859-1 is the encoding of properties files.
		String defaults = new Scanner(Messages.class.getClassLoader().getResourceAsStream("messages.properties"),
				"ISO-8859-1").useDelimiter("\\A").next();
		// Renaming "success" to "reached" makes output from the locale file easy to tell apart
		// from the defaults.
		Files.write(file, defaults.replace("=success  {0}", "=reached  {0}").getBytes(StandardCharsets.ISO_8859_1));
		String root = root(entry("EdgeUp", up));
		// Putting the bundles folder first on the class path lets the child find
		// messages_xx_YY.properties there.
		String[] r = run(bundles + File.pathSeparator + System.getProperty("java.class.path"),
				VerifyConnectivity.class.getName(), "-d", root, "-t", "-e", "xx_YY");
		assertEquals("", r[2]);
		assertTrue(r[1].contains("reached  EdgeUp "), r[1]);

		// For "english", the child must report StringIndexOutOfBoundsException on standard error,
		// yet exit with status 0 and print the default messages.
		r = verifyConnectivity("-d", root, "-t", "-e", "english");
		assertEquals("0", r[0]);
		assertTrue(r[2].startsWith("java.lang.StringIndexOutOfBoundsException"), r[2]);
		assertTrue(r[1].contains("success  EdgeUp "), r[1]);
	}
}
