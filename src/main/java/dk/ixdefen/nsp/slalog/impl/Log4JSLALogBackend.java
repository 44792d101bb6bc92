/*
 * Formats each SLA log item as one key=value text line and writes it at info level to a logger
 * from a private log4j hierarchy. configure must run before log or toString. It loads the log4j
 * properties named by the config URL property, or the bundled default, and keeps the
 * "dk.ixdefen.nsp.slalogdata" logger in slalog, which both of them read. log casts the logger and
 * each item to SLALoggerImpl and SLALogItemImpl, and logItem turns each cast item into one line.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogConfig;
import dk.ixdefen.nsp.slalog.api.SLALogException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;
import dk.ixdefen.nsp.slalog.api.SLALogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RootLogger;

public class Log4JSLALogBackend implements SLALogBackend {

	private static Logger log = Logger.getLogger(Log4JSLALogBackend.class);
	/**
	 * Null until configureLog4J assigns it. It belongs to the private hierarchy, not to the
	 * application's default log4j repository.
	 */
	private Logger slalog;

	/** Format used for the start and end times in the log message */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public String getName() {
		return Log4JSLALogBackend.class.getName();
	}

	public void log(SLALogger logger, List<SLALogItem> batch) throws SLALogException {
		// if info logging is disabled, the entire batch is skipped
		if (! slalog.isInfoEnabled())
			return;
		
		// Any other SLALogger or SLALogItem implementation fails on these casts with a
		// ClassCastException.
		SLALoggerImpl logImpl = (SLALoggerImpl)logger;
		for (SLALogItem logItem : batch) {
			SLALogItemImpl logItemImpl = (SLALogItemImpl)logItem;
			logItem(logImpl, logItemImpl);
		}
		
	}
	
	private void logItem(SLALoggerImpl logImpl, SLALogItemImpl logItemImpl) {
		StringBuilder builder = new StringBuilder();

		Date startDate = new Date(logItemImpl.getStartTimeMillis());
		Date endDate = new Date(logItemImpl.getEndTimeMillis());

		// Duration uses the nanosecond stamps and integer division, so it truncates: a start of
		// 1,000,000 and an end of 3,499,999 give 2499 microseconds. StartTime and EndTime use the
		// millisecond stamps instead, so they can disagree with Duration if only one pair was set.
		builder.append("LogPoint=\"").append(logItemImpl.getLogPoint()).append("\"").append(" LogPointUniqId=\"").append(logItemImpl.getLogPointUniqId())
				.append("\"").append(" StartTime=\"").append(DATE_FORMAT.format(startDate)).append("\"").append(" EndTime=\"")
				.append(DATE_FORMAT.format(endDate)).append("\"").append(" Duration=\"")
				.append((logItemImpl.getEndTimeNanos() - logItemImpl.getStartTimeNanos()) / 1000).append(" microseconds\"").append(" MessageId=\"")
				.append(replaceIfEmpty(logItemImpl.getMessageId())).append("\"").append(" RequestSize=").append(logItemImpl.getRequestSize())
				.append(" ReplySize=").append(logItemImpl.getReplySize());

		// This branch handles both an explicit error and a status that was never set. A null error
		// text prints as <empty>.
		if (logItemImpl.isCallOk()) {
			builder.append(" Result=OK");
		} else {
			builder.append(" Result=ERROR (\"").append(replaceIfEmpty(logItemImpl.getErrorMessage())).append("\")");
		}

		builder.append(" ClientIP=\"").append(replaceIfEmpty(logItemImpl.getClientIP())).append("\"");

		builder.append(" SOAPOperation=\"").append(replaceIfEmpty(logItemImpl.getSourceOperation())).append("\"").append(" SOAPEndpoint=\"")
				.append(replaceIfEmpty(logItemImpl.getSourceEndpoint())).append("\"").append(" SOAPAction=\"")
				.append(replaceIfEmpty(logItemImpl.getSourceSOAPAction())).append("\"")
				.append(" TargetSOAPOperation=\"").append(replaceIfEmpty(logItemImpl.getTargetOperation())).append("\"")
				.append(" TargetSOAPEndpoint=\"").append(replaceIfEmpty(logItemImpl.getTargetEndpoint())).append("\"");

		Map<String, String> callParameters = logItemImpl.getCallParameters();
		// The count comes before the list. Two parameters give GenericCallParms(2)= { ("a","1") ,
		// ("b","2") }, and none gives GenericCallParms(0)= {  }. The order follows the map's key
		// iteration.
		builder.append(" GenericCallParms(").append(callParameters.size()).append(")= { ");
		boolean first = true;
		for (String key : callParameters.keySet()) {
			if (! first) {
				builder.append(" , ");
			} else {
				first = false;
			}
			builder.append("(\"").append(key).append("\",\"").append(replaceIfEmpty(callParameters.get(key))).append("\")");
		}
		builder.append(" }");

		slalog.info(builder.toString());
	}

	public void configure(Properties props) {
		configureLog4J(props);

		// Configuration still succeeds with info disabled, but log then drops every batch at its
		// first check.
		if (! slalog.isInfoEnabled()) {
			log.warn("Info category on SLA Log4j category " + slalog.getName() + " not enabled, although Log4j backend is configured. No logging will take place");
		}
	}
	
	private void configureLog4J(Properties props) {
		URL configUrl = getLog4jConfigUrl(props);
		// A new Hierarchy rooted at DEBUG keeps these appenders and levels apart from the
		// application's own log4j setup. PropertyConfigurator fills only this repository.
		LoggerRepository repository = new Hierarchy(new RootLogger(Level.DEBUG));
		new PropertyConfigurator().doConfigure(configUrl, repository);
		slalog = repository.getLogger("dk.ixdefen.nsp.slalogdata");
		
		debugLogLog4JConfiguration(configUrl);
		log.info(this.toString());
	}
	
	private URL getLog4jConfigUrl(Properties props) {
		try {
			String log4JConfigUrl = props.getProperty(SLALogConfig.CONFIG_KEY_LOG4J_CONFIG_URL);
			URL configUrl;
			if (log4JConfigUrl != null) {
				configUrl = new URL(log4JConfigUrl);
			} else {
				log.debug("Property " + SLALogConfig.CONFIG_KEY_LOG4J_CONFIG_URL
						+ " is not defined in the configuration, using default log4j properties from jar file instead");
				configUrl = getClass().getResource("/" + SLALogConfig.LOG4J_PROPS_FILE);
			}
			return configUrl;
		} catch (MalformedURLException e) {
			// A bad URL string reaches the caller of configure as an unchecked RuntimeException.
			throw new RuntimeException("URL read from properties is malformed", e);
		}
	}
	
	private void debugLogLog4JConfiguration(URL resource) {
		// The configuration is read a second time only when debug is on. A read failure is logged
		// at info and does not stop configuration.
		if (log.isDebugEnabled()) {
			try {
				String log4jConfigString = convertStreamToString(resource.openStream());
				log.debug("Log configuration read from " + resource.toExternalForm() + "\n" + log4jConfigString);
			} catch (IOException e) {
				log.info("Unable to read log4j config from classpath", e);
			}
		}
	}

	private String convertStreamToString(InputStream is) throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				// The text is decoded as UTF-8 in chunks of 1024 chars, and the finally closes the
				// stream even if reading fails.
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != - 1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}
	
	@Override
	public String toString() {
		// Only appenders attached directly to slalog are listed. Console and file appenders each
		// add a word, and other kinds add nothing, e.g.
		// "dk.ixdefen.nsp.slalog.impl.Log4JSLALogBackend logging to: File sla.log ".
		Enumeration allAppenders = slalog.getAllAppenders();
		String message = getName() + " logging to:";
		while (allAppenders.hasMoreElements()) {
			Appender appender = (Appender)allAppenders.nextElement();
			if (appender instanceof ConsoleAppender)
				message += " Console ";
			if (appender instanceof FileAppender) {
				FileAppender fileAppender = (FileAppender)appender;
				message += " File " + fileAppender.getFile() + " ";
			}
		}
		return message;
	}
	
	/**
	 * Null and zero-length strings both become <empty>, so a missing field still shows between its
	 * quotes.
	 */
	private static String replaceIfEmpty(String str) {
		String result = str;
		if (result == null || result.length() == 0) {
			result = "<empty>";
		}
		return result;
	}
}
