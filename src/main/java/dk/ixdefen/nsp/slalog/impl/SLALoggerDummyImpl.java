package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;

/**
 * The logger used until the framework is configured: it takes no backends, so the items it
 * creates can be stored and nothing is written.
 */
public class SLALoggerDummyImpl extends SLALoggerImpl {

	@Override
	public void addLogBackend(SLALogBackend logBackend) {
		// does nothing
	}
}
