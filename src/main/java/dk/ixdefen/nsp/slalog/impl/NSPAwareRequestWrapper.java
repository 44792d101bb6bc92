package dk.ixdefen.nsp.slalog.impl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * On the platform, calls reach a service through proxies that put the original client's address
 * first in the X-Forwarded-For header. This wrapper reports that address as the remote address.
 */
public class NSPAwareRequestWrapper extends HttpServletRequestWrapper {

	public NSPAwareRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	/**
	 * @return the first address of the X-Forwarded-For header when it has a value, else the wrapped request's remote address
	 */
	@Override
	public String getRemoteAddr() {
		String forwardedFor = getHeader("X-Forwarded-For");
		if (forwardedFor != null && forwardedFor.trim().length() > 0)
			return forwardedFor.split(",")[0].trim();
		return super.getRemoteAddr();
	}
}
