package org.callera.influxdb.api;

import java.util.Map;

/**
 * Represents an influxDB entry
 * <ul>
 * 		<li>{@link #getTags tags} are {@link String} values</li>
 * 		<li>{@link #getFields fields} are of any type</li>
 * 		<li>Additional info like the timestamp</li>
 * </ul>
 */
public interface InfluxDBEntry {

	/**
	 * Returns all data fields
	 * @return an map of the field values
	 */
	public Map<String, Object> getFields();
	
	/**
	 * The data tags
	 * @return the tags
	 */
	public Map<String, String> getTags();
	
	/**
	 * If there's an object attached
	 * @return the object or null, if there's no object
	 */
	public Object getMeasurement();
	
	/**
	 * Sets a related object, if needed
	 * @param object the object to set
	 */
	public void setMeasurement(Object object);
	
	/**
	 * The timestamp of this entry
	 * @return the influx timestamp
	 */
	public long getTimestamp();
	
	/**
	 * sets the timestamp of this entry
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp);
	
}
