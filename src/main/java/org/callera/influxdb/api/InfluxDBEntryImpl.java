/*
 * Plain mutable InfluxDBEntry holding fields, tags, an optional attached object and a timestamp;
 * the getters return the internal maps themselves, so callers fill fields and tags through them.
 */
package org.callera.influxdb.api;

import java.util.HashMap;
import java.util.Map;

public class InfluxDBEntryImpl implements InfluxDBEntry{
	
	private Map<String, Object> fields = new HashMap<>();
	private Map<String, String> tags = new HashMap<>();
	private Object measurement;
	private long timestamp = 0L;

	@Override
	public Map<String, Object> getFields() {
		return fields;
	}

	@Override
	public Map<String, String> getTags() {
		return tags;
	}
	
	@Override
	public Object getMeasurement() {
		return measurement;
	}

	@Override
	public void setMeasurement(Object object) {
		this.measurement = object;
	}

	@Override
	public long getTimestamp() {
		return this.timestamp;
	}

	@Override
	public void setTimestamp(long timestamp) {
		// Negative timestamps are clamped to zero, e.g. -5 is stored as 0, so zero is both the
		// default and the minimum.
		this.timestamp = timestamp < 0L ? 0 : timestamp;
	}

}
