package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogConfig;
import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Config file reader for the configuration directory: properties are read from the file
 * nspslalog-[shortAppName].properties in a {@link SLALogConfigDirectory}.
 */
public class SLALogConfigFile extends SLALogConfigProperties {

	private static final Logger log = Logger.getLogger(SLALogConfigFile.class);
	private final Properties properties;

	private SLALogConfigFile(Properties properties) {
		this.properties = properties;
	}

	/**
	 * @throws SLALogConfigException if the file is missing or cannot be read
	 */
	public static SLALogConfigProperties getConfigProperties(SLALogConfigDirectory configDirectory, String appName, String shortAppName) {
		String path = configDirectory.pathTo(SLALogConfig.CONFIG_PROPS_FILE_PREFIX + shortAppName + SLALogConfig.CONFIG_PROPS_FILE_SUFFIX);
		Properties properties = new Properties();
		try (InputStream configStream = new FileInputStream(path)) {
			properties.load(configStream);
		} catch (IOException e) {
			throw new SLALogConfigException("Unable to read configuration properties from '" + path + "' (" + appName + ")", e);
		}
		log.info("Configuring NSP SLA Log from '" + path + "' (" + appName + ")");
		return new SLALogConfigFile(properties);
	}

	@Override
	public Properties getProperties() {
		return properties;
	}
}
