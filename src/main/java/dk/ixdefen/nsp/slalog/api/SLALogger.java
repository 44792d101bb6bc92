package dk.ixdefen.nsp.slalog.api;

/**
 * Hands out {@link SLALogItem}s; a stored item is passed on to every backend added to the logger.
 */
public interface SLALogger {

	void addLogBackend(SLALogBackend logBackend);

	SLALogItem createLogItem(String logPoint, String logUniqId);
}
