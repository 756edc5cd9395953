/*
 * Turns delimited text into a map of columns, keyed by header name or by column index. Each column
 * holds one converted value per data row. The three convenience overloads all reach the
 * string-and-instructions overload, which reads the separator, the header flag and an optional
 * type array from the instructions map.
 */
package org.callera.influxdb.api;

import java.io.*;
import java.util.*;
import java.util.regex.Pattern;

public class CSVReaderImpl implements CSVReader {

	@Override
	public Map<String, List<Object>> convert(String csv, String separator, boolean header) throws IOException {
		return convert(csv, CSVReader.createDefaultOptions(separator, header));
	}

	@Override
	public Map<String, List<Object>> convert(InputStream input, String separator, boolean header) throws IOException {
		return convert(input, CSVReader.createDefaultOptions(separator, header));
	}

	@Override
	public Map<String, List<Object>> convert(InputStream input, Map<String, Object> instructions) throws IOException {
		return convert(new String(input.readAllBytes(), "UTF-8"), instructions);
	}

	@Override
	public Map<String, List<Object>> convert(String csv, Map<String, Object> instructions) throws IOException {
		// Quoting makes a separator such as "|" match literally rather than as a regex.
		String separator = Pattern.quote((String) instructions.get(PROP_SEPARATOR));
		Class<?>[] types = (Class<?>[]) instructions.get(PROP_TYPE_ARRAY);
		boolean header = (Boolean) instructions.get(PROP_HEADER);
		// A split without a limit drops trailing empty strings, so a final newline adds no empty
		// row.
		String[] lines = csv.split("\r?\n");
		String[] names = lines[0].split(separator, -1);
		Map<String, List<Object>> columns = new LinkedHashMap<>();
		for (int i = 0; i < names.length; i++) {
			// A repeated header name overwrites the earlier entry, which leaves fewer columns than
			// cells.
			columns.put(header ? names[i] : String.valueOf(i), new ArrayList<>());
		}
		for (int row = header ? 1 : 0; row < lines.length; row++) {
			String[] cells = lines[row].split(separator, -1);
			int i = 0;
			for (List<Object> column : columns.values()) {
				// With no type array every cell stays a String. Otherwise the type array and each
				// row must have at least one entry per column, in header order.
				Class<?> type = types == null ? String.class : types[i];
				String cell = cells[i++];
				try {
					// Empty cells become null. Non-String types go through their static
					// valueOf(String), so "x" in a Double column fails there and the wrapped
					// exception becomes the IOException below.
					column.add(cell.isEmpty() ? null : type == String.class ? cell : type.getMethod("valueOf", String.class).invoke(null, cell));
				} catch (ReflectiveOperationException e) {
					throw new IOException("Cannot read cell '" + cell + "'", e);
				}
			}
		}
		return columns;
	}

}
