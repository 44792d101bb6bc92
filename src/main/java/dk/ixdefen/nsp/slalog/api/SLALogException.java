package dk.ixdefen.nsp.slalog.api;

/**
 * Raised when a stored log item cannot be logged.
 */
public class SLALogException extends Exception {

	private static final long serialVersionUID = 1L;

	public SLALogException(String message) {
		super(message);
	}

	public SLALogException(String message, Throwable cause) {
		super(message, cause);
	}
}
