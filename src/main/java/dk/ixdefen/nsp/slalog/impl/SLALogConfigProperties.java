package dk.ixdefen.nsp.slalog.impl;

import java.util.Properties;

/**
 * A source of the SLA Log configuration properties.
 */
public abstract class SLALogConfigProperties {

	public abstract Properties getProperties();
}
