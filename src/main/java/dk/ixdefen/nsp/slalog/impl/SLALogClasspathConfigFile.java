/*
 * Looks up "/nspslalog-<configAppName>.properties" on the classpath and loads it during
 * construction. A missing resource and a read failure are reported differently. When the resource
 * is absent, isReadable is false and getProperties throws IllegalStateException. When it is
 * present but cannot be read, the constructor throws SLALogConfigException. applicationName
 * appears only in log messages.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogConfig;
import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Config file reader for classpath-based implementations.
 * <p>
 * Properties are read from a file with the name<br/>
 * /nspslalog-[configAppName].properties<br/>
 * <p>
 * Example: /nspslalog-myapp.properties<br/>
 *
 */
public class SLALogClasspathConfigFile extends SLALogConfigProperties {

	private static final Logger log = Logger.getLogger(SLALogClasspathConfigFile.class);
	private final String applicationName;
	private final String configAppName;

	private Properties properties;
	private URL configResourceURL;

	public SLALogClasspathConfigFile(String applicationName, String configAppName) {
		this.applicationName = applicationName;
		this.configAppName = configAppName;
		// Class.getResource returns null when the file is absent, and isReadable relies on that
		// null.
		configResourceURL = getClass().getResource(getConfigPath(configAppName));
		readProperties();
	}

	/**
	 * <p>
	 * Call isReadable() first to avoid exceptions
	 */
	@Override
	public Properties getProperties() {
		if ( ! isReadable())
			throw new IllegalStateException("Cannot read properties from non-readable ClasspathConfigFile");
		return properties;
	}

	private void readProperties() {
		if (configResourceURL == null)
			return;
			
		Properties configProps = new Properties();
		InputStream configStream = null;
		try {
			configStream = configResourceURL.openStream();
			configProps.load(configStream);
		} catch (IOException e) {
			String message = "Caught IOException trying to read configuration properties from '" + configResourceURL.toExternalForm()
					+ "' (" + applicationName + ")";
			log.error(message, e);
			throw new SLALogConfigException(message, e);
		} finally {
			closeSilently(configStream);
		}

		log.info("Configuring NSP SLA Log from '" + configResourceURL.toExternalForm() + "' (" + applicationName + ")");
		if (log.isDebugEnabled()) {
			for (Object key : configProps.keySet()) {
				log.debug(key + "=" + configProps.getProperty(key.toString()));
			}
		}
		// Assigned only after a successful load, so properties stays null when the resource is
		// missing.
		properties = configProps;
	}

	public boolean isReadable() {
		return configResourceURL != null;
	}

	private void closeSilently(InputStream configStream) {
		if (configStream != null) {
			try {
				// Errors from close are swallowed so that they cannot replace an exception thrown
				// by load.
				configStream.close();
			} catch (IOException ignore) {
			}
		}
	}

	private String getConfigPath(String configAppName) {
		// The configAppName "fmk" gives "/nspslalog-fmk.properties", and a null name gives
		// "/nspslalog-null.properties".
		return "/" + SLALogConfig.CONFIG_PROPS_FILE_PREFIX + configAppName + SLALogConfig.CONFIG_PROPS_FILE_SUFFIX;
	}

}
