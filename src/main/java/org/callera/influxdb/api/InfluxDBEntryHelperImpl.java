/*
 * Turns a column map into one InfluxDB entry per row, using the timestamp, field and tag column
 * names given to initialize, which must run first. The timestamp column sets the row count, and
 * every entry gets the same measurement name.
 */
package org.callera.influxdb.api;

import java.util.*;

public class InfluxDBEntryHelperImpl implements InfluxDBEntryHelper {

	private String timestampName;
	private Set<String> fieldsMap;
	private Set<String> tagMap;
	private String eClassName;

	@Override
	public void initialize(String timestampName, Set<String> fieldsMap, Set<String> tagMap, String eClassName) {
		this.timestampName = timestampName;
		this.fieldsMap = fieldsMap;
		this.tagMap = tagMap;
		this.eClassName = eClassName;
	}

	@Override
	public List<InfluxDBEntry> getInfluxdbEntries(Map<String, List<Object>> csvMap) {
		List<InfluxDBEntry> entries = new ArrayList<>();
		List<Object> times = csvMap.get(timestampName);
		for (int row = 0; row < times.size(); row++) {
			Object time = times.get(row);
			InfluxDBEntry entry = new InfluxDBEntryImpl();
			// Accepts a numeric cell or text such as "1000"; timestamp cells must not be null.
			entry.setTimestamp(time instanceof Number ? ((Number) time).longValue() : Long.parseLong(time.toString()));
			for (String field : fieldsMap) {
				// Field values are copied as they are, including null for empty cells.
				entry.getFields().put(field, csvMap.get(field).get(row));
			}
			for (String tag : tagMap) {
				// Tags are stored as text, so the integer 7 becomes "7" and a null cell becomes
				// "null".
				entry.getTags().put(tag, String.valueOf(csvMap.get(tag).get(row)));
			}
			entry.setMeasurement(eClassName);
			entries.add(entry);
		}
		return entries;
	}

}
