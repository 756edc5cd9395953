/*
 * Declares CSV conversion from a string or stream into a map of value lists keyed by String,
 * configured either by separator and header arguments or by an option map keyed with the constants
 * below.
 */
package org.callera.influxdb.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface CSVReader {
	
	public static final String PROP_SEPARATOR = "separator";
	public static final String PROP_TYPE_ARRAY = "typeDef";
	public static final String PROP_HEADER = "header";
	
	Map<String,List<Object>> convert(String csv, String separator, boolean header) throws IOException;
	Map<String,List<Object>> convert(InputStream input, String separator, boolean header) throws IOException;

	Map<String,List<Object>> convert(String csv, Map<String, Object> instructions) throws IOException;
	Map<String,List<Object>> convert(InputStream input, Map<String, Object> instructions) throws IOException;
	
	
	/**
	 * Builds a mutable HashMap holding only the header flag and the separator; no typeDef entry is
	 * added, so callers needing one must put it themselves.
	 */
	static Map<String, Object> createDefaultOptions(String separator, boolean hasHeader) {
		Map<String, Object> options = new HashMap<>();
		options.put(PROP_HEADER, hasHeader);
		options.put(PROP_SEPARATOR, separator);
		return options;
	}

}
