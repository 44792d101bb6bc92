package dk.ixdefen.nsp.slalog.api;

import dk.ixdefen.nsp.slalog.impl.BackendInstantiator;
import dk.ixdefen.nsp.slalog.impl.SLALogClasspathConfigFile;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigDirectory;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigFile;
import dk.ixdefen.nsp.slalog.impl.SLALoggerDummyImpl;
import dk.ixdefen.nsp.slalog.impl.SLALoggerImpl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The core class on configuring and accessing the NSP SLA Log framework.
 *
 * The configuration follows these steps:
 *
 * 1) An instance of this class must provide an instance of {@link SLALogger}.
 *    The default implementation, set in the initial code, is to provide an implementation 
 *    that does nothing.
 *  
 * 2) The configuration properties are read, either from a classpath resource
 *    "nspslalog-[shortAppName].properties" or, if that is not present, via the
 *    {@link SLALogConfigDirectory}. With the configProperties constructor the given
 *    properties are used.
 * 
 * 3) The log4j configuration URL in the properties is validated, or a default one is added.
 *    Note: this step may modify the content of the property list. 
 * 
 * 4) The {@link BackendInstantiator} reads through the properties and instantiates the
 *    {@link SLALogBackend}s that have been defined.
 *    
 * 5) A new SLALogger with these SLALogBackend's is used by the process. 
 */
public class SLALogConfig {

	/** Name of the log4j configuration file for the NSP SLA Log. */
	public static final String LOG4J_PROPS_FILE = "log4j-nspslalog.properties";
	
	/** Prefix of the name of the SLA Log configuration properties file. */
	public static final String CONFIG_PROPS_FILE_PREFIX = "nspslalog-";

	/** Suffix of the name of the SLA Log configuration properties file. */
	public static final String CONFIG_PROPS_FILE_SUFFIX = ".properties";

	/** Config property that controls the log4j configuration file to be used. */
	public static final String CONFIG_KEY_LOG4J_CONFIG_URL = "dk.ixdefen.nsp.slalog.log4j.configuration.url";

	private static final Logger log = Logger.getLogger(SLALogConfig.class);
	/**
	 * Starts as a logger that does nothing, so getSLALogger has something to return until
	 * configure replaces it.
	 */
	private SLALogger slaLogger = new SLALoggerDummyImpl();

	/**
	 * Initialization of the SLA Log framework from configuration files.
	 * 
	 * A classpath configuration file is used if present, otherwise the configuration directory is used.
	 *
	 * @param appName        the application name
	 * @param shortAppName   the short application name, used to find the configuration file
	 */
	public SLALogConfig(String appName, String shortAppName) throws SLALogConfigException {
		
		// Lookup the configuration properties from the right location
		Properties configProps = initializeConfigProperties(appName, shortAppName);

		// configure the SLALog framework instance
		configure(configProps);
	}

	/**
	 * SLA Log configuration based on an application-provided properties object.
	 * 
	 * If no property file-based approach is needed for configuration,
	 *   use the constructor without the properties argument.
	 * 
	 * @param configProperties properties based on a configuration file or other resource.
	 *   The property {@link #CONFIG_KEY_LOG4J_CONFIG_URL} must either be pointing to a proper log4j configuration URL
	 *   or not be set if the default log4j configuration from the NSP SLA Log framework should be used.
	 *   If the property is set, a check will be done that the configuration exists (no other checks will be done).
	 * 
	 * @throws SLALogConfigException if errors occur while reading/validating the configuration properties
	 */
	public SLALogConfig(Properties configProperties) throws SLALogConfigException {
		// A null here fails at once with a pointer to the other constructor, rather than later
		// inside the lookups that read these properties.
		if (configProperties == null)
			throw new SLALogConfigException("configProperties must be set. "
					+ "If you have no Properties available use the SLALogConfig constructor that does not take Properties as an argument");

		// setup the configuration object that knows where to look for configuration resources
		SLALogConfigDirectory configDirectory = SLALogConfigDirectory.getDirectoryImplementation(configProperties);
		// validates the log4j configuration from the properties or provides default log4j properties
		addLog4jConfigUrlToProperties(configDirectory, configProperties);

		// By this point the log4j URL key is always present: either a value that passed validation
		// or the URL of a default file.
		configure(configProperties);
	}

	/**
	 * Retrieves a Properties instance based on detected configuration files, if available.
	 * 
	 * @param appName      the application name
	 * @param shortAppName the short application name, used to find the configuration file
	 */
	private Properties initializeConfigProperties(String appName, String shortAppName) {
		Properties properties = null;
		SLALogClasspathConfigFile configFromClasspath = new SLALogClasspathConfigFile(appName, shortAppName);
		// The classpath file takes precedence. The configuration directory is only consulted when
		// no classpath resource named after shortAppName exists.
		if (configFromClasspath.isReadable()) {
			properties = configFromClasspath.getProperties();
			// Unlike the directory branch, this only fills in a default. A log4j URL already
			// present in the classpath file is used without the file check.
			addLog4jClasspathConfigUrlToProperties(properties);
		} else {
			SLALogConfigDirectory configDirectory = SLALogConfigDirectory.getDirectoryImplementation();
			properties = SLALogConfigFile
					.getConfigProperties(configDirectory, appName, shortAppName).getProperties();
			// The directory branch validates an explicit log4j URL and otherwise prefers a log4j
			// file in that directory over the classpath default.
			addLog4jConfigUrlToProperties(configDirectory, properties);
		}
		return properties;
	}
	
	private void addLog4jClasspathConfigUrlToProperties(Properties properties) {
		// This sets the key only when it is absent, so an application-supplied value is never
		// overwritten.
		if (properties.getProperty(CONFIG_KEY_LOG4J_CONFIG_URL) == null)
			properties.setProperty(CONFIG_KEY_LOG4J_CONFIG_URL, SLALogConfig.class.getResource("/" + LOG4J_PROPS_FILE).toExternalForm());
	}

	private void addLog4jConfigUrlToProperties(SLALogConfigDirectory configDirectory, Properties properties) {
		String log4jConfigUrlString = properties.getProperty(CONFIG_KEY_LOG4J_CONFIG_URL);
		if (log4jConfigUrlString != null) {
			validateLog4JConfigUrl(log4jConfigUrlString);
		} else {
			// check if there is a log4j config file available in the configuration dir
			URL log4jConfigUrl;
			if (configDirectory.hasFile(LOG4J_PROPS_FILE)) {
				log4jConfigUrl = getUrlToLog4jPropsFile(configDirectory);
				log.info("Will load NSP SLA Log log4j configuration from " + log4jConfigUrl);
			} else {
				// look for the log4j-nspslalog.properties in the classpath
				log4jConfigUrl = SLALogConfig.class.getResource("/" + LOG4J_PROPS_FILE);
				log.info("Cannot load log4j configuration from " + configDirectory.pathTo(LOG4J_PROPS_FILE)
						+ ". Will load default NSP SLA Log log4j configuration from classpath instead: " + log4jConfigUrl);
			}
			
			// add the configuration key to the Properties
			properties.setProperty(CONFIG_KEY_LOG4J_CONFIG_URL, log4jConfigUrl.toExternalForm());
		}
	}

	private void validateLog4JConfigUrl(String log4jConfigUrlString) {
		try {
			// new File(URI) accepts only hierarchical file: URIs. An http: or jar: URL fails here
			// even if it is reachable, and surfaces as the exception below.
			URL url = new URL(log4jConfigUrlString);
			File file = new File(url.toURI());
			if (file.exists() && file.canRead())
				log.info("Will load NSP SLA Log log4j configuration from " + log4jConfigUrlString);
			else
				throw new SLALogConfigException("Property " + CONFIG_KEY_LOG4J_CONFIG_URL + " is specified but unable to find or read file "
						+ log4jConfigUrlString + ". Make sure the file is available and readable "
						+ "- or remove the property to fall back to default configuration.");
		} catch (SLALogConfigException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure in the try block (a malformed URL or one that is no file URI) ends
			// up here. The caller sees this message, with the original exception as cause.
			throw new SLALogConfigException("Property " + CONFIG_KEY_LOG4J_CONFIG_URL + " is specified but its value '" + log4jConfigUrlString
					+ "' causes a " + e + " exception. Please correct the value to a proper URI", e);
		}
		
	}
	
	private URL getUrlToLog4jPropsFile(SLALogConfigDirectory configDirectory) {
		try {
			// The directory path and the file name are concatenated as they are. No separator is
			// added between them.
			return new File(configDirectory.getAbsolutePath() + LOG4J_PROPS_FILE).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Configure the log processing on the basis of property details.
	 * 
	 * This method performs several operations in a sequence:
	 * 1. Creates backend implementations based on properties
	 * 2. Creates and assigns a SLALoggerImpl to {@link #slaLogger}
	 * 3. Attach each backend to the slaLoggerImpl
	 * 
	 * @param configProps the properties to use for configuring the framework, specifying both backends and parameters for those 
	 */
	protected void configure(Properties configProps) throws IllegalStateException, SLALogConfigException {
		// locate and instantiate the backends as they have been defined in the properties
		List<SLALogBackend> backends = new BackendInstantiator(configProps).instantiateBackends();
		// configure a new SLALog based on the backends
		
		setSLALogger(new SLALoggerImpl());

		// The backends are instantiated before the dummy logger is replaced. If instantiation
		// throws, the previous logger remains in place.
		for (SLALogBackend backend : backends) {
			slaLogger.addLogBackend(backend);
		}
		// This logs the complete property set, including any backend parameters it holds.
		log.info("Configured with properties: " + configProps + ", resolving backends: " + backends);

	}
	
	protected void setSLALogger(SLALogger slaLogger) {
		this.slaLogger = slaLogger;
	}

	/**
	 * Accessor for the configured SLA logger.
	 * 
	 * @return the configured SLALogger, or a logger that does nothing if none has been configured.
	 */
	public SLALogger getSLALogger() {
		return slaLogger;
	}


}
