/*
 * Holds the data of one measured call. Callers fill it through setters, then store() completes the
 * call status and passes the item to the SLALoggerImpl given at construction, whose backends read
 * it back through the getters. The times come from two independent clocks: the nanosecond pair is
 * used for durations and the millisecond pair for wall-clock times. setStartTime and setEndTime
 * set both halves of a pair together. The call status is kept in callStatusSet, callOk and
 * errorMessage, which the result setters and store() update together.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementation of the {@link SLALogItem}.
 *
 * Modifications that allow an NSP-based Servlet application to use the HTTP request API directly
 * for retrieving the client IP address.
 *
 * Nevertheless the {@link #setClientIP(String)} method allows update the Client IP field
 * directly if the information is available elsewhere.
 */
public class SLALogItemImpl implements SLALogItem {

	private transient String logPoint;
	private transient String logPointUniqId;

	private transient long startTimeNanos;
	private transient long startTimeMillis;
	private transient long endTimeNanos;
	private transient long endTimeMillis;
	private transient String messageId;
	private transient String sourceOperation;
	private transient String sourceEndpoint;
	private transient String sourceSOAPAction;
	private transient String targetOperation;
	private transient String targetEndpoint;

	private transient String clientIP;

	private transient long requestSize;
	private transient long replySize;
	/**
	 * Null until a result setter or store() runs. isCallOk checks callStatusSet first, so a null
	 * here is never unboxed.
	 */
	private transient Boolean callOk;
	private boolean callStatusSet;
	private transient String errorMessage;

	private final transient SLALoggerImpl slaLoggerImpl;
	private final transient Map<String,String> callParameters = new HashMap<String, String>();

	public SLALogItemImpl(String logPoint, String logPointUniqId, SLALoggerImpl loggerImpl) {
		this.logPoint = logPoint;
		this.logPointUniqId = logPointUniqId;
		this.slaLoggerImpl = loggerImpl;
	}

	public String getLogPoint() {
		return logPoint;
	}

	public String getLogPointUniqId() {
		return logPointUniqId;
	}

	public long getStartTimeNanos() {
		return startTimeNanos;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public long getEndTimeNanos() {
		return endTimeNanos;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	@Deprecated
	public void setStartTimeNanos(long startTimeNanos) {
		// Sets only the nanosecond half. startTimeMillis keeps its previous value, which is 0 on a
		// fresh item.
		this.startTimeNanos = startTimeNanos;
	}

	@Deprecated
	public void setEndTimeNanos(long endTimeNanos) {
		this.endTimeNanos = endTimeNanos;
	}

	@Deprecated
	public void setEndTimeMillis(long endTimeMillis) {
		// Sets only the millisecond half, and endTimeNanos is left as it was.
		this.endTimeMillis = endTimeMillis;
	}

	public void setStartTime(long startTimeNanos, long startTimeMillis) {
		this.startTimeNanos = startTimeNanos;
		this.startTimeMillis = startTimeMillis;
	}

	public void setEndTime(long endTimeNanos, long endTimeMillis) {
		this.endTimeNanos = endTimeNanos;
		this.endTimeMillis = endTimeMillis;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSourceOperation() {
		return sourceOperation;
	}

	public void setSourceOperation(String operation) {
		this.sourceOperation = operation;
	}

	public String getSourceEndpoint() {
		return sourceEndpoint;
	}

	/**
	 * Set client IP from a Servlet HTTP request object.
	 *
	 * The request is wrapped in a {@link NSPAwareRequestWrapper}, whose remote address is used as client IP.
	 *
	 * @param request HTTP request object (or HTTP request wrapper)
	 */
	public void setClientIP(HttpServletRequest request) {
		// The address goes through the String overload, so getClient and getClientIP both return
		// it.
		setClientIP(new NSPAwareRequestWrapper(request).getRemoteAddr());
	}

	public void setSourceEndpoint(String endpoint) {
		this.sourceEndpoint = endpoint;
	}

	public String getSourceSOAPAction() {
		return sourceSOAPAction;
	}

	public void setSourceSOAPAction(String soapAction) {
		this.sourceSOAPAction = soapAction;
	}

	public String getTargetOperation() {
		return targetOperation;
	}

	public void setTargetOperation(String targetOperation) {
		this.targetOperation = targetOperation;
	}

	public String getTargetEndpoint() {
		return targetEndpoint;
	}

	public void setTargetEndpoint(String targetEndpoint) {
		this.targetEndpoint = targetEndpoint;
	}

	public String getClient() {
		return clientIP;
	}
	public String getClientIP() {
		return clientIP;
	}

	public void setClient(String client) {
		// This is the same field that setClientIP writes, so the last call of either one wins.
		this.clientIP = client;
	}

	public void setClientIP(String ip) {
		this.clientIP = ip;
	}

	public long getRequestSize() {
		return requestSize;
	}

	public void setRequestSize(long requestSize) {
		this.requestSize = requestSize;
	}

	public long getReplySize() {
		return replySize;
	}

	public void setReplySize(long replySize) {
		this.replySize = replySize;
	}

	public Map<String,String> getCallParameters() {
		// The live map is returned, so changes made by the caller show up in what the backends
		// log.
		return callParameters;
	}

	public void addCallParameter(String key, String value) {
		// A repeated key overwrites the earlier value, and HashMap keeps no insertion order.
		callParameters.put(key, value);
	}

	public void setCallResultError(String message) {
		callStatusSet = true;
		this.errorMessage = message;
		this.callOk = Boolean.FALSE;
	}

	public void setCallResultOk() {
		callStatusSet = true;
		// An errorMessage from an earlier error call is kept, and only callOk changes.
		this.callOk = Boolean.TRUE;
	}

	public boolean isCallOk() {
		// Returns false when no status was set, including after store() filled in the default
		// error, because store leaves callStatusSet false.
		return isCallStatusSet() && callOk.booleanValue();
	}

	public boolean isCallStatusSet() {
		return callStatusSet;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * An invocation of this method means the set of data
	 * must be written to configured storage interface/file/etc.
	 */
	public void store() throws SLALogException {
		// Without an explicit result, the item is stored as an error with a fixed placeholder
		// message. callStatusSet stays false, so isCallStatusSet can still tell the two cases
		// apart. Each call forwards the item to the logger again.
		if ( ! isCallStatusSet()) {
			callOk = Boolean.FALSE;
			errorMessage = "*UNKNOWN ERROR MESSAGE - CALL STATUS NOT SET*";
		}
		slaLoggerImpl.store(this);
	}

	@Override
	public String toString() {
		// The text includes the toString of slaLoggerImpl and every call parameter.
		return "SLALogItemImpl{" +
				"logPoint='" + logPoint + '\'' +
				", logPointUniqId='" + logPointUniqId + '\'' +
				", startTimeNanos=" + startTimeNanos +
				", endTimeNanos=" + endTimeNanos +
				", startTimeMillis=" + startTimeMillis +
				", endTimeMillis=" + endTimeMillis +
				", messageId='" + messageId + '\'' +
				", sourceOperation='" + sourceOperation + '\'' +
				", sourceEndpoint='" + sourceEndpoint + '\'' +
				", sourceSOAPAction='" + sourceSOAPAction + '\'' +
				", targetOperation='" + targetOperation + '\'' +
				", targetEndpoint='" + targetEndpoint + '\'' +
				", client='" + clientIP + '\'' +
				", requestSize=" + requestSize +
				", replySize=" + replySize +
				", callOk=" + callOk +
				", errorMessage='" + errorMessage + '\'' +
				", slaLoggerImpl=" + slaLoggerImpl +
				", callParameters=" + callParameters +
				'}';
	}
}
