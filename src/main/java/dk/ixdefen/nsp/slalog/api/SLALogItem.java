package dk.ixdefen.nsp.slalog.api;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for logging an SLALogItem.
 * <p/>
 * SLALogItem must be stored in order to be sent to the configures {@link SLALogger}.
 */
public interface SLALogItem {

	/**
	 * Retrieves the name associated with the logpoint.
	 *
	 * @return The name associated with the logpoint.
	 */
	String getLogPoint();

	/**
	 * Retrieves the logpoint identifier.
	 *
	 * @return The logpoint identifier.
	 */
	String getLogPointUniqId();

	/**
	 * Marks the start time of the logged operations.<br/>
	 * <br/>
	 * <b>Note:</b> Do not use this method directly, use {@link #setStartTime(long, long)} instead.
	 *
	 * @param startTimeNanos The current time in nano seconds. ({@link System#nanoTime()})
	 */
	@Deprecated
	void setStartTimeNanos(long startTimeNanos);

	/**
	 * Marks the end time of the logged operations.<br/>
	 * <br/>
	 * <b>Note:</b> Do not use this method directly, use {@link #setEndTime(long, long)} instead.
	 *
	 * @param endTimeNanos The current time in nano seconds. ({@link System#nanoTime()})
	 */
	@Deprecated
	void setEndTimeNanos(long endTimeNanos);

	/**
	 * Marks the end time of the logged operations.<br/>
	 * <br/>
	 * <b>Note:</b> Do not use this method directly, use {@link #setEndTime(long, long)} instead.
	 *
	 * @param endTimeMillis The current time in milli seconds. ({@link System#currentTimeMillis()})
	 */
	@Deprecated
	void setEndTimeMillis(long endTimeMillis);

	/**
	 * Sets the start time of the logged operations.
	 *
	 * @param startTimeNanos  The current time in nano seconds. ({@link System#nanoTime()})
	 * @param startTimeMillis The current time in milli seconds. ({@link System#currentTimeMillis()})
	 */
	void setStartTime(long startTimeNanos, long startTimeMillis);

	/**
	 * Sets the end time of the logged operations.
	 *
	 * @param endTimeNanos  The current time in nano seconds. ({@link System#nanoTime()})
	 * @param endTimeMillis The current time in milli seconds. ({@link System#currentTimeMillis()})
	 */
	void setEndTime(long endTimeNanos, long endTimeMillis);

	/**
	 * Set the message id.
	 *
	 * @param messageId message id read from WS-Addressing or other message id definitions.
	 */
	void setMessageId(String messageId);

	/**
	 * Set the operation name, if operation name can be retrieved independent from location in the service.
	 * This method should be used in the Handler layer, while {@link #setTargetOperation(String)} should be used by the callers.<br/>
	 *
	 * @param operation operation name
	 */
	void setSourceOperation(String operation);

	/**
	 * Set the endpoint name, if one is available, independent from location in the service.
	 * This is intended for WS Endpoint setup
	 * This method should be used in the Handler layer, while {@link #setTargetEndpoint(String)} should be used by the callers.
	 *
	 * @param endpoint endpoint name
	 */
	void setSourceEndpoint(String endpoint);

	/**
	 * Set the SOAPAction, if defined for the target service endpoint
	 * This is intended for WS Endpoint setup
	 * @param soapAction the SOAPAction value from the header
	 */
	void setSourceSOAPAction(String soapAction);

	/**
	 * Sets the target operation set explicitly by caller in cases like client requests.
	 * <br/>
	 * This method should not be used in the Handler layer.<br/>
	 *
	 * @param targetOperation the target operation being called
	 */
	void setTargetOperation(String targetOperation);

	/**
	 * Sets the target endpoint set by caller in cases like client requests.
	 * This is intended for WS Client call targets
	 */
	void setTargetEndpoint(String targetEndpoint);

	/**
	 * @deprecated - use {@link #setClientIP(String)} instead.
	 *
	 * @param client the client ip address
	 */
	@Deprecated
	void setClient(String client);

	/**
	 * Set the client ip address from HttpServletRequest object.
	 *
	 * @param request not null HttpServletRequest
	 */
	void setClientIP(HttpServletRequest request);

	/**
	 * Set the client ipaddress e.g. 10.0.0.1.
	 *
	 * @param ip ip address
	 */
	void setClientIP(String ip);

	/**
	 * Set the request size
	 *
	 * @param requestSize will be unit of bytes (if not present it should be -1 or empty)
	 */
	void setRequestSize(long requestSize);

	/**
	 * Set the reply size
	 *
	 * @param replySize will be in unit of bytes (if not present it should be -1 or empty)
	 */
	void setReplySize(long replySize);

	/**
	 * Add a call parameter to be contained in the log item
	 *
	 * @param key   a value name key, e.g. "Beskedtype"
	 * @param value the value itself, e.g. FMK01
	 */
	void addCallParameter(String key, String value);

	/**
	 * Set the call result to "OK"
	 */
	void setCallResultOk();

	/**
	 * Set the call result to "ERROR" and store the error.
	 *
	 * @param message the error message to be logged together with the error result.
	 */
	void setCallResultError(String message);

	/**
	 * Mark the log item for storage (the actual method of storage depends on configuration of the framework).
	 */
	void store() throws SLALogException;

	/**
	 * Returns false when no call status was set, not only when the call failed.
	 */
	boolean isCallOk();

	/**
	 * True once setCallResultOk or setCallResultError has been called.
	 */
	boolean isCallStatusSet();

	String getSourceSOAPAction();

	String getTargetOperation();

	String getTargetEndpoint();

	/**
	 * Deprecated counterpart of getClientIP.
	 */
	@Deprecated
	String getClient();

	/**
	 * The setter documents -1 as the value for an unknown size.
	 */
	long getRequestSize();

	long getReplySize();

	/**
	 * Holds the entries added with addCallParameter, looked up by key.
	 */
	Map<String, String> getCallParameters();

	/**
	 * A System.nanoTime value. It only has meaning as a difference to getEndTimeNanos, not as a
	 * point in time.
	 */
	long getStartTimeNanos();

	/**
	 * A System.currentTimeMillis value, used for wall-clock timestamps.
	 */
	long getStartTimeMillis();

	long getEndTimeNanos();

	long getEndTimeMillis();

	String getMessageId();

	String getSourceOperation();

	String getSourceEndpoint();

	String getClientIP();
}
