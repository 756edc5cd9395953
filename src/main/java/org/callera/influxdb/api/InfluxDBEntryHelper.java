package org.callera.influxdb.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface InfluxDBEntryHelper {
	
	/**
	 * Initialize the helper
	 * @param timestampName the extracted timestamp field name
	 * @param fieldsMap the found fields mapped on columns
	 * @param tagMap the found tags mapped on columns
	 * @param eClassName the document eClass name processed
	 */
	public void initialize(String timestampName, Set<String> fieldsMap, Set<String> tagMap, String eClassName);
	/**
	 * Takes columns keyed by name, the same shape the CSVReader convert methods return.
	 */
	public List<InfluxDBEntry> getInfluxdbEntries(Map<String, List<Object>> csvMap);

}
