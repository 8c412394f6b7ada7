/*
 * Holds the app's settings as string key/value pairs in one lazily created shared instance. All
 * stored pairs are loaded from ClientTrackerDB when the instance is first built; if that load
 * fails, the instance starts with an empty map. Reads come only from memory. Each write updates
 * memory first and then the database, so a value whose save fails stays in effect until the app
 * restarts.
 */
package com.jalrolio.tracker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Properties {
	public static final String YES = "yes";

	public static final String NO = "no";

	public static final String REAL = "real";

	public static final String FIRSTPERSON = "firstperson";

	public static final String FIRSTTIP = "firsttip";

	public static final String THEME = "theme";

	private static Properties instance;

	private final ClientTrackerDB db;

	private HashMap<String, String> map;

	private Properties() {
		db = ClientTrackerDB.getInstance();
		try {
			map = db.getProperties();
		} catch (IOException e) {
			ClientTracker.handleException("Unable to load properties: ", e);
			map = new HashMap<>();
		}
	}

	/**
	 * Double-checked creation: only the first caller builds the instance, which reads the database
	 * at that point.
	 */
	public static Properties getInstance() {
		if(instance == null) {
			synchronized(Properties.class) {
				if(instance == null) {
					instance = new Properties();
				}
			}
		}
		return instance;
	}

	public String toString() {
		final StringBuilder buf = new StringBuilder();
		for(Map.Entry<String, String> entry : map.entrySet()) {
			buf.append(entry.getKey());
			buf.append(" = ");
			buf.append(entry.getValue());
			buf.append('\n');
		}
		return buf.toString();
	}

	/**
	 * Returns null for a key that has never been set; callers treat any value other than YES as
	 * off.
	 */
	public String getProperty(String key) {
		return map.get(key);
	}

	/**
	 * Returns false when the database write fails, but the in-memory value has already changed by
	 * then.
	 */
	public boolean setProperty(String key, String val) {
		Elog.d("setProperty " + key + " = " + val);
		map.put(key, val);
		boolean stored = true;
		try {
			db.storeProperty(key, val);
		} catch (IOException e) {
			ClientTracker.handleException("Unable to store property to DB ", e);
			stored = false;
			Elog.e("Error storing property " + key + "=" + val, e);
		}
		return stored;
	}
}
