/*
 * Maps attribute names to integer data type codes; an unregistered name gives 0, and registering a
 * name again overwrites it.
 */
package org.taltevik;

import java.util.HashMap;

public class DataTypes {
	
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	
	public void register(String name, int dataType) {
		map.put(name, dataType);
	}
	
	public int getCode(String name) {
		Integer result = map.get(name);
		if(result == null) {
			return 0;
		}
		return result;
	}
	

}
