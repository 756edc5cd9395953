/*
 * Wraps one InfluxDB connection to create and drop databases, write entries and read back the
 * newest time, annotated POJOs or EMF objects. Every write goes through write, which builds one
 * batch of millisecond points. Both EObject reads share seriesMap, which runs a time-bounded
 * grouped query and fills one EObject per returned row. Commands and writes report failure as
 * false instead of throwing.
 */
package org.callera.influxdb.api;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.eclipse.emf.ecore.*;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.influxdb.*;
import org.influxdb.dto.*;
import org.influxdb.dto.QueryResult.Series;
import org.influxdb.impl.InfluxDBResultMapper;

public class InfluxDBServiceImpl implements InfluxDBService {

	private InfluxDB influxDB;
	/**
	 * Used only by writeWithTimeShift; the other calls take the database name as an argument.
	 */
	private String database;

	public InfluxDBServiceImpl(String url, String database) {
		this.influxDB = InfluxDBFactory.connect(url);
		this.database = database;
	}

	@Override
	public boolean createDB(String name) {
		// The name is wrapped in double quotes, and a name the server rejects makes execute return
		// false.
		return execute("CREATE DATABASE \"" + name + "\"");
	}

	@Override
	public boolean removeDB(String name) {
		return execute("DROP DATABASE \"" + name + "\"");
	}

	@Override
	public boolean writeSinglePoint(String name, InfluxDBEntry point) {
		return writeTimeSeries(name, List.of(point));
	}

	@Override
	public boolean writeTimeSeries(String name, List<InfluxDBEntry> series) {
		return write(name, series, null, 0L);
	}

	@Override
	public boolean writeWithTimeShift(String utcTimestampColumn, List<InfluxDBEntry> seriesList, long timeShift) {
		// For example, timestamp 4000 with shift -500 is stored at time 3500, with a field
		// utc=4000 that keeps the unshifted time.
		return write(database, seriesList, utcTimestampColumn, timeShift);
	}

	@Override
	public long getTimeShift(String name, String measurement) {
		List<Series> series = query(new Query("SELECT * FROM \"" + measurement + "\" ORDER BY time DESC LIMIT 1", name));
		// Returns the newest point's time in milliseconds, or 0 when the measurement has no
		// series. With SELECT *, column 0 of each row is the time.
		return series.isEmpty() ? 0L : ((Number) series.get(0).getValues().get(0).get(0)).longValue();
	}

	@Override
	public List<?> getQuery(String query, String db, Class<?> clazz) {
		return new InfluxDBResultMapper().toPOJO(influxDB.query(new Query(query, db)), clazz);
	}

	@Override
	public List<EObject> getEObjectQuery(String measurement, String dbName, String timeField, String idTag, EClass eClass, Long utcStart, Long utcStop) {
		List<EObject> result = new ArrayList<>();
		// Grouping by the id tag gives one series per tag value, and their lists are joined in
		// series order.
		seriesMap("\"" + idTag + "\"", measurement, dbName, timeField, eClass, utcStart, utcStop).values().forEach(result::addAll);
		return result;
	}

	@Override
	public Map<String, List<EObject>> getSeriesMap(String measurement, String dbName, String timeField, EClass eClass, Long utcStart, Long utcStop) {
		return seriesMap("*", measurement, dbName, timeField, eClass, utcStart, utcStop);
	}

	private boolean execute(String command) {
		try {
			// Success requires that the first result carries no error; client exceptions also
			// become false.
			return !influxDB.query(new Query(command, null, true)).getResults().get(0).hasError();
		} catch (org.influxdb.InfluxDBException e) {
			return false;
		}
	}

	private boolean write(String name, List<InfluxDBEntry> entries, String utcTimestampColumn, long timeShift) {
		BatchPoints batch = BatchPoints.database(name).build();
		for (InfluxDBEntry entry : entries) {
			Point.Builder point = Point.measurement(String.valueOf(entry.getMeasurement())).tag(entry.getTags())
					.fields(entry.getFields()).time(entry.getTimestamp() + timeShift, TimeUnit.MILLISECONDS);
			if (utcTimestampColumn != null) {
				point.addField(utcTimestampColumn, entry.getTimestamp());
			}
			batch.point(point.build());
		}
		try {
			influxDB.write(batch);
			return true;
		} catch (org.influxdb.InfluxDBException e) {
			return false;
		}
	}

	private List<Series> query(Query query) {
		// Times come back as epoch milliseconds. A result without series gives an empty list.
		List<Series> series = influxDB.query(query, TimeUnit.MILLISECONDS).getResults().get(0).getSeries();
		return series == null ? List.of() : series;
	}

	private Map<String, List<EObject>> seriesMap(String groupBy, String measurement, String dbName, String timeField, EClass eClass, Long utcStart, Long utcStop) {
		Map<String, List<EObject>> result = new LinkedHashMap<>();
		for (Series series : query(BoundParameterQuery.QueryBuilder.newQuery("SELECT * FROM \"" + measurement
				+ "\" WHERE time >= $start AND time <= $stop GROUP BY " + groupBy).forDatabase(dbName)
				.bind("start", utcStart * 1000000).bind("stop", utcStop * 1000000).create())) {
			Map<String, String> tags = series.getTags() == null ? Map.of() : series.getTags();
			List<EObject> eObjects = new ArrayList<>();
			for (List<Object> row : series.getValues()) {
				EObject eObject = EcoreUtil.create(eClass);
				set(eObject, timeField, row.get(0));
				for (int i = 1; i < row.size(); i++) {
					set(eObject, series.getColumns().get(i), row.get(i));
				}
				tags.forEach((tag, value) -> set(eObject, tag, value));
				eObjects.add(eObject);
			}
			// The key joins the group's tag values with commas, for example "8"; an untagged
			// series gets an empty key.
			result.put(String.join(",", tags.values()), eObjects);
		}
		return result;
	}

	private void set(EObject eObject, String name, Object value) {
		EStructuralFeature feature = eObject.eClass().getEStructuralFeature(name);
		// Unknown names and null values are skipped, which leaves the feature at its default. The
		// feature's type must be a data type.
		if (feature != null && value != null) {
			// A whole Double such as 3.0 becomes "3", which a long data type can parse.
			String text = value instanceof Double && (Double) value % 1 == 0 ? String.valueOf(((Double) value).longValue()) : value.toString();
			eObject.eSet(feature, EcoreUtil.createFromString((EDataType) feature.getEType(), text));
		}
	}

}
