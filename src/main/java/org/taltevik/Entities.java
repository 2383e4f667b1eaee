/*
 * Holds the objects of one import, keyed by GUID; registering the same GUID again replaces the
 * earlier object.
 */
package org.taltevik;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Entities {
	
	private HashMap<Long, SyncObject> map = new HashMap<Long, SyncObject>();
	
	public void register(Long guid, SyncObject object) {
		map.put(guid, object);
	}
	
	public SyncObject get(Long guid) {
		return map.get(guid);
	}
	
	/**
	 * Returns a new list each time, in the map's unspecified order.
	 */
	public List<SyncObject> getValues() {
		return new ArrayList<SyncObject>(map.values());
	}
	
	public List<SyncObject> getValues(Comparator<SyncObject> commparator) {
		List<SyncObject> result = new ArrayList<SyncObject>(map.values());
		// The sort runs on the copy, so the map is not changed.
		Collections.sort(result, commparator);
		return result;
	}
	
}
