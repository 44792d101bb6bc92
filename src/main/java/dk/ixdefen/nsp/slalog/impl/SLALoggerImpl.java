package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;
import dk.ixdefen.nsp.slalog.api.SLALogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation of the SLALogger. Connects to an SLALog backend to pipe the data. 
 */
public class SLALoggerImpl implements SLALogger {
	
	public final transient long dateEpoch;
	
	private ArrayList<SLALogBackend> backends = new ArrayList<SLALogBackend>();
	
	public SLALoggerImpl() {
		dateEpoch = new Date().getTime();
	}
	
	public void addLogBackend(SLALogBackend logBackend) {
		backends.add(logBackend);
	}
	
	public SLALogItem createLogItem(String logPoint, String logUniqId) {
		SLALogItemImpl logItem = new SLALogItemImpl(logPoint, logUniqId, this);
		logItem.setStartTime(System.nanoTime(), System.currentTimeMillis());
		return logItem;
	}
	
	/**
	 * Calls all log backend log() methods
	 * @param logItem the entry to log.
	 * @throws SLALogException if something happened
	 */
	void store(SLALogItemImpl logItem) throws SLALogException {
		//make sure times are set even if the user forgot
		if (logItem.getEndTimeNanos() == 0) {
			logItem.setEndTimeNanos(System.nanoTime());
		}
		// A zero time counts as not set.
		if (logItem.getEndTimeMillis() == 0 && logItem.getStartTimeMillis() != 0) {
			//make an estimate (this will be off because there might be latency between the end and start times taken
			long durationMillis = (logItem.getEndTimeNanos() - logItem.getStartTimeNanos())/1000000;
			// The end is start plus the elapsed nanos, truncated to whole milliseconds: a
			// 2,500,000 ns gap gives 2 ms.
			logItem.setEndTimeMillis(logItem.getStartTimeMillis() + durationMillis);
		}
		
		for (SLALogBackend backend : backends) {
			// Each backend gets its own one-element list, so changes one backend makes to its list
			// never reach the next.
			List<SLALogItem> itemList = new ArrayList<SLALogItem>(1);
			//this could be disastrous, but i assume backends to only use the parameters passed.
			itemList.add(logItem); 
			
			// A backend that throws stops the remaining backends from receiving this item.
			backend.log(this, itemList);
		}
	}

}
