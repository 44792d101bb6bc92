package dk.ixdefen.nsp.slalog.example;

import dk.ixdefen.nsp.slalog.api.SLALogConfig;
import dk.ixdefen.nsp.slalog.api.SLALogItem;
import dk.ixdefen.nsp.slalog.api.SLALogger;

/**
 * Example application: configured from nspslalog-example.properties on its classpath, it stores
 * two items, which the default log4j file writes to the console.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		SLALogger slaLogger = new SLALogConfig("Example application", "example").getSLALogger();

		SLALogItem ok = slaLogger.createLogItem("ExampleService.getPatient", "call-1");
		ok.setMessageId("urn:uuid:0001");
		ok.setClientIP("10.0.0.1");
		ok.setRequestSize(512);
		ok.setReplySize(2048);
		ok.addCallParameter("Beskedtype", "FMK01");
		ok.setCallResultOk();
		ok.store();

		SLALogItem failed = slaLogger.createLogItem("ExampleService.getPatient", "call-2");
		failed.setMessageId("urn:uuid:0002");
		failed.setClientIP("10.0.0.2");
		failed.setRequestSize(480);
		failed.setReplySize(-1);
		failed.addCallParameter("Beskedtype", "FMK02");
		failed.setCallResultError("Patient not found");
		failed.store();
	}
}
