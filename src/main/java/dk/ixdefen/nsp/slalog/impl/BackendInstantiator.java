package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Creates the {@link SLALogBackend}s that the configuration properties define.
 */
public class BackendInstantiator {

	/** Config property: comma-separated class names of the backends; a {@link Log4JSLALogBackend} when absent or blank. */
	public static final String CONFIG_KEY_BACKENDS = "dk.ixdefen.nsp.slalog.backends";

	private final Properties properties;

	public BackendInstantiator(Properties properties) {
		this.properties = properties;
	}

	/**
	 * @return the backends in the order they are listed, each configured with the whole property set
	 * @throws SLALogConfigException if a listed class cannot be loaded, created or is no SLALogBackend
	 */
	public List<SLALogBackend> instantiateBackends() {
		List<SLALogBackend> backends = new ArrayList<SLALogBackend>();
		String classNames = properties.getProperty(CONFIG_KEY_BACKENDS, "").trim();
		if (classNames.length() == 0) {
			backends.add(new Log4JSLALogBackend());
		} else {
			for (String className : classNames.split(",")) {
				backends.add(instantiate(className.trim()));
			}
		}
		for (SLALogBackend backend : backends) {
			backend.configure(properties);
		}
		return backends;
	}

	private SLALogBackend instantiate(String className) {
		try {
			return Class.forName(className).asSubclass(SLALogBackend.class).getConstructor().newInstance();
		} catch (Exception e) {
			throw new SLALogConfigException("Unable to instantiate SLALogBackend '" + className + "' named in property " + CONFIG_KEY_BACKENDS, e);
		}
	}
}
