package org.callera.influxdb.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
		return convert(new String(input.readAllBytes(), StandardCharsets.UTF_8), instructions);
	}

	@Override
	public Map<String, List<Object>> convert(String csv, Map<String, Object> instructions) throws IOException {
		String separator = Pattern.quote((String) instructions.get(PROP_SEPARATOR));
		Class<?>[] types = (Class<?>[]) instructions.get(PROP_TYPE_ARRAY);
		String[] lines = csv.split("\r?\n");
		String[] names = lines[0].split(separator, -1);
		boolean header = Boolean.TRUE.equals(instructions.get(PROP_HEADER));
		Map<String, List<Object>> columns = new LinkedHashMap<>();
		for (int i = 0; i < names.length; i++) {
			columns.put(header ? names[i] : String.valueOf(i), new ArrayList<>());
		}
		for (int row = header ? 1 : 0; row < lines.length; row++) {
			String[] cells = lines[row].split(separator, -1);
			int i = 0;
			for (List<Object> column : columns.values()) {
				column.add(read(cells[i], types == null ? String.class : types[i]));
				i++;
			}
		}
		return columns;
	}

	private Object read(String cell, Class<?> type) throws IOException {
		if (cell.isEmpty()) {
			return null;
		}
		if (type == String.class) {
			return cell;
		}
		if (type == Boolean.class && !cell.matches("(?i)true|false")) {
			throw new IOException("Cannot read cell '" + cell + "' as Boolean");
		}
		try {
			return type.getMethod("valueOf", String.class).invoke(null, cell);
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot read cell '" + cell + "' as " + type.getSimpleName(), e);
		}
	}

}
