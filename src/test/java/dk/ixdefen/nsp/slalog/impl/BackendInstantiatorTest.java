/*
 * Tests that BackendInstantiator reads the comma-separated backends property and reports unusable
 * class names, and that SLALoggerDummyImpl ignores added backends. RecordingBackend keeps the
 * Properties passed to configure, so a test can check which object it received. It is public and
 * static with an implicit public no-argument constructor, which the reflective creation needs.
 */
package dk.ixdefen.nsp.slalog.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogConfigException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;
import dk.ixdefen.nsp.slalog.api.SLALogger;

import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class BackendInstantiatorTest {

	public static class RecordingBackend implements SLALogBackend {
		Properties configuredWith;

		public String getName() {
			return "recording";
		}

		public void configure(Properties props) {
			configuredWith = props;
		}

		public void log(SLALogger logger, List<SLALogItem> batch) {
		}
	}

	@Test
	public void listedBackendsAreCreatedInOrderAndConfiguredWithAllProperties() {
		Properties props = new Properties();
		props.setProperty(BackendInstantiator.CONFIG_KEY_BACKENDS,
				RecordingBackend.class.getName() + " , " + Log4JSLALogBackend.class.getName());
		List<SLALogBackend> backends = new BackendInstantiator(props).instantiateBackends();

		assertEquals(2, backends.size());
		// assertSame rather than assertEquals: the backend must get the very Properties object the
		// instantiator was built with.
		assertSame(props, ((RecordingBackend) backends.get(0)).configuredWith);
		assertTrue(backends.get(1) instanceof Log4JSLALogBackend);
	}

	@Test
	public void unusableBackendNamesAreRefused() {
		// not found, no SLALogBackend, not creatable
		for (String name : new String[] { "no.such.Backend", "java.lang.String", SLALogBackend.class.getName() }) {
			Properties props = new Properties();
			props.setProperty(BackendInstantiator.CONFIG_KEY_BACKENDS, name);
			try {
				new BackendInstantiator(props).instantiateBackends();
				fail(name);
			} catch (SLALogConfigException e) {
				// Every failure must name the class in single quotes and keep the underlying
				// exception as its cause.
				assertTrue(e.getMessage(), e.getMessage().contains("'" + name + "'"));
				assertNotNull(e.getCause());
			}
		}
	}

	@Test
	public void dummyLoggerStoresItemsWithoutBackends() throws Exception {
		SLALoggerDummyImpl dummy = new SLALoggerDummyImpl();
		// This backend fails the test if log is ever called; because the dummy's addLogBackend
		// ignores it, store must complete without reaching it.
		dummy.addLogBackend(new RecordingBackend() {
			@Override
			public void log(SLALogger logger, List<SLALogItem> batch) {
				fail("the dummy logger writes nothing");
			}
		});
		dummy.createLogItem("Service.op", "id").store();
	}
}
