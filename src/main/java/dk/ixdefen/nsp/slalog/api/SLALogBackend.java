package dk.ixdefen.nsp.slalog.api;

import java.util.List;
import java.util.Properties;

/**
 * A destination for stored log items. Implementations need a public no-argument constructor, so
 * that they can be named in the configuration property "dk.ixdefen.nsp.slalog.backends".
 */
public interface SLALogBackend {

	String getName();

	/**
	 * Called once with the whole configuration property set, before the first call to log.
	 */
	void configure(Properties props);

	void log(SLALogger logger, List<SLALogItem> batch) throws SLALogException;
}
