/*
 * Checks, through SLALogItem.setClientIP with a request, that the client address is the first
 * X-Forwarded-For entry, or the remote address when that header is absent.
 */
package dk.ixdefen.nsp.slalog.impl;

import static org.junit.Assert.assertEquals;

import dk.ixdefen.nsp.slalog.api.SLALogItem;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class NSPAwareRequestWrapperTest {

	@Test
	public void clientIpIsFirstForwardedAddressElseRemoteAddress() {
		SLALogItem item = new SLALoggerImpl().createLogItem("Service.op", "id");
		// The header splits at the comma, and its trimmed first part gives 10.1.2.3.
		item.setClientIP(request("10.1.2.3, 10.9.9.9", "192.168.0.5"));
		assertEquals("10.1.2.3", item.getClientIP());

		item.setClientIP(request(null, "192.168.0.5"));
		assertEquals("192.168.0.5", item.getClientIP());
	}

	private static HttpServletRequest request(String forwardedFor, String remoteAddr) {
		// This proxy answers only getHeader for X-Forwarded-For and getRemoteAddr; every other
		// call returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getHeader") && "X-Forwarded-For".equals(args[0]) ? forwardedFor
						: method.getName().equals("getRemoteAddr") ? remoteAddr : null);
	}
}
