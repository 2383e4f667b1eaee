/*
 * Tracks byte totals and progress for each URL in one import, and notifies the configured
 * delegate, if there is one, on every phase, total or progress update. The fetch URL stands for
 * the main download. Every other URL counts toward the combined transfer figures. The two change
 * checks remember the last percentage they saw, so callers can report only when the value moves.
 */
package org.taltevik;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImportProgress {
	
	private URL fetchURL;	
	
	private int phase;
	
	private Map<URL, ItemProgress> items = new HashMap<URL, ItemProgress>();
	
	/**
	 * Starts at -1, so the first check, even one with 0, counts as a change.
	 */
	private int lastFetchPercentageProgress = -1;
	
	private int lastTransferPercentageProgress = -1;
	
	private ImporterConfig config;
	
	public ImportProgress(ImporterConfig config) {
		this.config = config;
	}
	
	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
		publishDelegateEvent();
	}

	public URL getFetchURL() {
		return fetchURL;
	}

	public void setFetchURL(URL fetchURL) {
		this.fetchURL = fetchURL;
	}

	public void setTotal(URL url, long total) {
		// findItem creates the entry on first use, so a total and a progress value may arrive in
		// either order.
		ImportProgress.ItemProgress item = findItem(url);
		item.total = total;
		publishDelegateEvent();
	}
	
	public void setProgress(URL url, long progress) {
		ImportProgress.ItemProgress item = findItem(url);
		item.progress = progress;
		publishDelegateEvent();
	}
	
	private ItemProgress findItem(URL url) {
		ItemProgress item = items.get(url);
		if(item == null) {
			item = new ItemProgress();
			items.put(url, item);
		}
		return item;
	}
	
	private void publishDelegateEvent() {
		ImporterDelegate delegate = config.getImporterDelegate(); 
		if(delegate!= null) {
			delegate.onProgress(this);
		}
	}

	public int getFetchPercentageProgress() {
		return findItem(fetchURL).getPercentageProgress();
	}
	
	public boolean fetchProgressChange(int currentProgress) {
		// This also stores the value, so a second call with the same percentage returns false.
		boolean change = (lastFetchPercentageProgress != currentProgress);
		lastFetchPercentageProgress = currentProgress;
		return change;
	}
	
	public int getTransferPercentageProgress() {
		long progress = 0;
		long total = 0;
		for(Map.Entry<URL, ItemProgress> entry : items.entrySet()) {
			// Excludes the fetch URL. For example, items at 50 of 100 and 0 of 300 give 50 * 100 /
			// 400 = 12.
			if(!entry.getKey().equals(fetchURL)) {
				progress += entry.getValue().progress;
				total += entry.getValue().total;
			}
		}
		return percentage(progress, total);
	}
	
	public boolean transferProgressChange(int currentProgress) {
		boolean change = (lastTransferPercentageProgress != currentProgress);
		lastTransferPercentageProgress = currentProgress;
		return change;
	}
	
	public long getTransferTotal() {
		long total = 0;
		for(Map.Entry<URL, ItemProgress> entry : items.entrySet()) {
			ItemProgress itemProgress = entry.getValue();
			if(!entry.getKey().equals(fetchURL)) {
				total += itemProgress.total;
			}
		}
		return total;
	}
	
	private static int percentage(long progress, long total) {
		if(total == 0) {
			return 0;
		} else {
			// The multiplication is done in long and integer division truncates; a total of 0
			// gives 0 rather than dividing by zero.
			return (int)(progress * 100 / total);
		}
	}
		
	/**
	 * Byte counts for one URL; both start at 0, so the item reads 0% until a total is set.
	 */
	private static class ItemProgress {
		
		private long total;
		
		private long progress;

		public int getPercentageProgress() {
			return percentage(progress, total);
		}


	}

}
