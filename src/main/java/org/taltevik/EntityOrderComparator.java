/*
 * Orders objects by the index at which their class's simple name appears in the list given to the
 * constructor.
 */
package org.taltevik;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sort entities according to order in which are processed
 */
public class EntityOrderComparator implements Comparator<SyncObject> {
	
	private Map<String, Integer> order = new HashMap<String, Integer>();
	
	public EntityOrderComparator(List<String> names) {
		for (int i = 0; i < names.size(); i++) {
			// A name listed twice keeps its last index, because a later put overwrites an earlier
			// one.
			order.put(names.get(i), i);
		}
	}
	
	@Override
	public int compare(SyncObject object0, SyncObject object1) {
		return order.get(object0.getClass().getSimpleName()) - order.get(object1.getClass().getSimpleName());
	}

}
