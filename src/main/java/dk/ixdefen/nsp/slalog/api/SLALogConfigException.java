package dk.ixdefen.nsp.slalog.api;

/**
 * Raised when the NSP SLA Log framework cannot be configured. Unchecked, as it is thrown from
 * methods that declare nothing.
 */
public class SLALogConfigException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SLALogConfigException(String message) {
		super(message);
	}

	public SLALogConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
