/*
 * Wraps a named SharedPreferences file, defaulting to APPLICATION_PREFERENCES, with typed getters
 * and setters. Each put opens its own editor and commits synchronously. Collections of longs or
 * integers are stored as one string joined by semicolons and split back into numbers on read. The
 * nullable Integer and Long getters use the type's minimum value as an absent marker. The
 * no-argument constructor requires setContext before any read or write.
 */
package cz.jalmevel.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import cz.jalmevel.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Pomocný objekt zjednodušující práci s preference
 */
public class AbstractPreferences {

	/** Default název preference souboru aplikace */
	public static final String PREFERENCES_FILE_NAME = "APPLICATION_PREFERENCES";

	/**
	 * Both fields are read on every access through getPreferences, so changing either one sends
	 * later calls to a different file.
	 */
	private Context context;
	private String name;

	public AbstractPreferences() {
	}
	
	public AbstractPreferences(Context context) {
		this(context, PREFERENCES_FILE_NAME);
	}

	public AbstractPreferences(Context context, String name) {
		this.context = context;
		this.name = name;
	}
	
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Opens the file in private mode; throws NullPointerException if no context has been set.
	 */
	public SharedPreferences getPreferences() {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getEditor() {
		return getPreferences().edit();
	}

	/**
	 * commit() writes synchronously, and its success flag is not checked.
	 */
	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void putInteger(String key, int value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong(key, value);
		editor.commit();
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(key, value);
		editor.commit();
	}

	public int getInteger(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	/**
	 * Reads with Integer.MIN_VALUE as the default and maps it to null. As a result, a key that
	 * actually stores Integer.MIN_VALUE also reads as null.
	 */
	public Integer getInteger(String key) {
		int i = getInteger(key, Integer.MIN_VALUE);
		return i == Integer.MIN_VALUE? null : i;
	}
	
	public long getLong(String key, long defaultValue) {
		return getPreferences().getLong(key, defaultValue);
	}

	/**
	 * Same sentinel scheme, using Long.MIN_VALUE.
	 */
	public Long getLong(String key) {
		long i = getLong(key, Long.MIN_VALUE);
		return i == Long.MIN_VALUE? null : i;
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}

	/**
	 * A missing key reads as false.
	 */
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	
	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	/**
	 * Splits the stored string on ';' and parses each part. For example, "3;7;3" gives {3, 7},
	 * with duplicates collapsed. A missing value returns defValue itself rather than a copy. Any
	 * non-numeric part throws NumberFormatException.
	 */
	public Set<Long> getLongSet(String key, Set<Long> defValue) {
		Set<Long> result = new HashSet<Long>();
		String res = getString(key);
		if (StringUtils.isNotEmpty(res)) {
			String val[] = res.split(";");
			for (String string : val) {
				result.add(Long.valueOf(string));
			}
		} else {
			return defValue;
		}
		return result;
	}

	/**
	 * Like getLongSet, but keeps order and duplicates; for example, "3;7;3" gives [3, 7, 3].
	 */
	public List<Long> getLongList(String key, List<Long> defValue) {
		List<Long> result = new ArrayList<Long>();
		String res = getString(key);
		if (StringUtils.isNotEmpty(res)) {
			String val[] = res.split(";");
			for (String string : val) {
				result.add(Long.valueOf(string));
			}
			
		} else {
			return defValue;
		}
		return result;
	}
	
	/**
	 * Joins the values with ';', putting the separator only between items; for example, [3, 7]
	 * becomes "3;7" and an empty collection becomes the empty string. A null collection stores
	 * null, which SharedPreferences treats as removing the key.
	 */
	public void putLongCollection(String key, Collection<Long> value) {
		if (value == null) {
			putString(key, null);
		} else {
			StringBuilder sb = new StringBuilder();
			for (Long long1 : value) {
				if (sb.length() > 0) {
					sb.append(";");
				}
				sb.append(long1);
			}
			putString(key, sb.toString());
		}
	}	
	

	public void putLongList(String key, List<Long> value) {
		putLongCollection(key, value);
	}

	public void putLongSet(String key, Set<Long> value) {
		putLongCollection(key, value);
	}
	
	/**
	 * Integer counterpart of getLongSet. A part outside int range throws NumberFormatException.
	 */
	public Set<Integer> getIntSet(String key, Set<Integer> defValue) {
		Set<Integer> result = new HashSet<Integer>();
		String res = getString(key);
		if (StringUtils.isNotEmpty(res)) {
			String val[] = res.split(";");
			for (String string : val) {
				result.add(Integer.valueOf(string));
			}
		} else {
			return defValue;
		}
		return result;
	}

	/**
	 * Integer counterpart of getLongList, keeping order and duplicates.
	 */
	public List<Integer> getIntList(String key, List<Integer> defValue) {
		List<Integer> result = new ArrayList<Integer>();
		String res = getString(key);
		if (StringUtils.isNotEmpty(res)) {
			String val[] = res.split(";");
			for (String string : val) {
				result.add(Integer.valueOf(string));
			}
			
		} else {
			return defValue;
		}
		return result;
	}
	
	/**
	 * Uses the same format as putLongCollection, so values written here can also be read back by
	 * the long getters.
	 */
	public void putIntCollection(String key, Collection<Integer> value) {
		if (value == null) {
			putString(key, null);
		} else {
			StringBuilder sb = new StringBuilder();
			for (Integer long1 : value) {
				if (sb.length() > 0) {
					sb.append(";");
				}
				sb.append(long1);
			}
			putString(key, sb.toString());
		}
	}	
	

	public void putIntList(String key, List<Integer> value) {
		putIntCollection(key, value);
	}

	public void putIntSet(String key, Set<Integer> value) {
		putIntCollection(key, value);
	}
	
}
