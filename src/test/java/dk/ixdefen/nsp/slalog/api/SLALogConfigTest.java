/*
 * Tests how SLALogConfig finds its configuration: a classpath file ahead of a file in the
 * configuration directory, a log4j file in that directory, properties handed in directly, and
 * refusals when files are missing. Each test points the system property CONFIG_KEY_CONFIG_DIR at
 * its own temporary folder, and the After method clears it again. Output is checked either by
 * capturing System.out or through a log4j file that writes the SLA lines, with pattern %m%n, to a
 * file in the folder.
 */
package dk.ixdefen.nsp.slalog.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dk.ixdefen.nsp.slalog.impl.BackendInstantiator;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigDirectory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SLALogConfigTest {

	/**
	 * TemporaryFolder gives each test an empty folder and deletes it afterwards, so files written
	 * by one test never reach another.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void clearConfigurationDirectory() {
		// System properties are shared by the whole JVM; without clearing, a later test would
		// still look in a deleted folder.
		System.clearProperty(SLALogConfigDirectory.CONFIG_KEY_CONFIG_DIR);
	}

	@Test
	public void classpathFileWinsOverDirectoryAndDefaultLog4jFileWritesLineToConsole() throws Exception {
		// would fail the configuration if the directory were read
		write("nspslalog-classpathtest.properties", BackendInstantiator.CONFIG_KEY_BACKENDS + "=no.such.Backend");
		System.setProperty(SLALogConfigDirectory.CONFIG_KEY_CONFIG_DIR, dir.getRoot().getPath());
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The console is redirected before the configuration is built, and restored in finally so
		// a failing test does not leave System.out captured.
		System.setOut(new PrintStream(console, true));
		try {
			SLALogItem item = new SLALogConfig("Test application", "classpathtest").getSLALogger().createLogItem("Service.op", "id-1");
			item.setMessageId("msg-1");
			item.setClientIP("10.0.0.1");
			item.setRequestSize(10);
			item.setReplySize(20);
			item.addCallParameter("Beskedtype", "FMK01");
			item.setCallResultOk();
			item.store();
		} finally {
			System.setOut(out);
		}
		// The single call parameter shows up as GenericCallParms(1), the count followed by the
		// quoted name and value pairs.
		String line = console.toString();
		assertTrue(line, line.startsWith("LogPoint=\"Service.op\" LogPointUniqId=\"id-1\""));
		assertTrue(line, line.contains(" MessageId=\"msg-1\" RequestSize=10 ReplySize=20 Result=OK ClientIP=\"10.0.0.1\""));
		assertTrue(line, line.contains("GenericCallParms(1)= { (\"Beskedtype\",\"FMK01\") }"));
	}

	@Test
	public void directoryFileAndLog4jFileInDirectoryAreUsed() throws Exception {
		// An empty directory file sets no backends, so BackendInstantiator falls back to the log4j
		// backend, and the log4j file written next to it is expected to route the lines to slaLog.
		write("nspslalog-dirtest.properties", "");
		File slaLog = writeLog4jFileConfig("log4j-nspslalog.properties");
		System.setProperty(SLALogConfigDirectory.CONFIG_KEY_CONFIG_DIR, dir.getRoot().getPath());

		SLALogItem item = new SLALogConfig("Dir application", "dirtest").getSLALogger().createLogItem("Service.op", "id-2");
		item.setCallResultError("boom");
		item.store();

		// setCallResultError("boom") is expected to appear as Result=ERROR with the message quoted
		// in parentheses.
		assertTrue(read(slaLog).contains(" Result=ERROR (\"boom\")"));
	}

	@Test
	public void propertiesHandedInUseTheirLog4jUrlOrTheClasspathDefault() throws Exception {
		Properties props = new Properties();
		File slaLog = writeLog4jFileConfig("own-log4j.properties");
		// The URL property takes a URL, so the file path is turned into a file: URI.
		props.setProperty(SLALogConfig.CONFIG_KEY_LOG4J_CONFIG_URL, new File(dir.getRoot(), "own-log4j.properties").toURI().toString());
		new SLALogConfig(props).getSLALogger().createLogItem("Service.op", "id-3").store();
		// The item is stored without any call result being set and is still expected to be logged,
		// as an error with a fixed placeholder message.
		assertTrue(read(slaLog).contains(" Result=ERROR (\"*UNKNOWN ERROR MESSAGE - CALL STATUS NOT SET*\")"));

		// no log4j file in the configuration directory of the properties
		Properties noUrl = new Properties();
		noUrl.setProperty(SLALogConfigDirectory.CONFIG_KEY_CONFIG_DIR, dir.getRoot().getPath());
		new SLALogConfig(noUrl);
		// The test expects SLALogConfig to write the classpath default's URL back into the very
		// Properties object it was given.
		assertEquals(SLALogConfig.class.getResource("/" + SLALogConfig.LOG4J_PROPS_FILE).toExternalForm(),
				noUrl.getProperty(SLALogConfig.CONFIG_KEY_LOG4J_CONFIG_URL));
	}

	@Test
	public void missingConfigurationFileAndMissingLog4jFileAreRefused() throws Exception {
		System.setProperty(SLALogConfigDirectory.CONFIG_KEY_CONFIG_DIR, dir.getRoot().getPath());
		try {
			new SLALogConfig("Test application", "nofile");
			fail();
		} catch (SLALogConfigException e) {
			// The folder is empty, so the message must name the absolute path of the file that was
			// looked for, as built by SLALogConfigFile from the directory path.
			assertTrue(e.getMessage(), e.getMessage().contains(new File(dir.getRoot(), "nspslalog-nofile.properties").getAbsolutePath()));
		}

		// The directory file exists, but the log4j URL it names points at a file that is not
		// there.
		write("nspslalog-badurl.properties", SLALogConfig.CONFIG_KEY_LOG4J_CONFIG_URL + "="
				+ new File(dir.getRoot(), "missing.properties").toURI());
		try {
			new SLALogConfig("Test application", "badurl");
			fail();
		} catch (SLALogConfigException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("unable to find or read file"));
			assertFalse(e.getMessage(), e.getMessage().contains("causes a null exception"));
		}
	}

	@Test
	public void failedConfigureKeepsTheLoggerItHad() {
		SLALogConfig config = new SLALogConfig(new Properties());
		SLALogger logger = config.getSLALogger();
		Properties bad = new Properties();
		bad.setProperty(BackendInstantiator.CONFIG_KEY_BACKENDS, "no.such.Backend");
		try {
			// The unknown backend class makes BackendInstantiator throw during configure.
			config.configure(bad);
			fail();
		} catch (SLALogConfigException expected) {
		}
		// The failed configure must leave the earlier logger in place rather than a half-built
		// one.
		assertSame(logger, config.getSLALogger());
	}

	private void write(String name, String content) throws IOException {
		// ISO-8859-1 is the encoding Properties.load(InputStream) reads.
		Files.write(new File(dir.getRoot(), name).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
	}

	private String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Writes a log4j file that sends the SLA lines to a file, and returns that file. */
	private File writeLog4jFileConfig(String name) throws IOException {
		File slaLog = new File(dir.getRoot(), name + ".log");
		// Backslashes are turned into slashes because a backslash is an escape character in a
		// properties file and would spoil a Windows path.
		write(name, "log4j.logger.dk.ixdefen.nsp.slalogdata=INFO, file\n"
				+ "log4j.appender.file=org.apache.log4j.FileAppender\n"
				+ "log4j.appender.file.File=" + slaLog.getAbsolutePath().replace('\\', '/') + "\n"
				+ "log4j.appender.file.layout=org.apache.log4j.PatternLayout\n"
				+ "log4j.appender.file.layout.ConversionPattern=%m%n\n");
		return slaLog;
	}
}
