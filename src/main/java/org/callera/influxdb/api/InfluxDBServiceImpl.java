package org.callera.influxdb.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.influxdb.InfluxDB;
import org.influxdb.InfluxDBFactory;
import org.influxdb.dto.BatchPoints;
import org.influxdb.dto.BoundParameterQuery.QueryBuilder;
import org.influxdb.dto.Point;
import org.influxdb.dto.Query;
import org.influxdb.dto.QueryResult;
import org.influxdb.impl.InfluxDBResultMapper;

public class InfluxDBServiceImpl implements InfluxDBService {

	private final InfluxDB influxDB;
	private final String database;

	public InfluxDBServiceImpl(String url, String database) {
		this.influxDB = InfluxDBFactory.connect(url);
		this.database = database;
	}

	@Override
	public boolean createDB(String name) {
		return execute("CREATE DATABASE " + quote(name));
	}

	@Override
	public boolean removeDB(String name) {
		return execute("DROP DATABASE " + quote(name));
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
		return write(database, seriesList, utcTimestampColumn, timeShift);
	}

	@Override
	public long getTimeShift(String name, String measurement) {
		List<QueryResult.Series> series = query(new Query("SELECT * FROM " + quote(measurement) + " ORDER BY time DESC LIMIT 1", name));
		return series.isEmpty() ? 0L : ((Number) series.get(0).getValues().get(0).get(0)).longValue();
	}

	@Override
	public List<?> getQuery(String query, String db, Class<?> clazz) {
		return new InfluxDBResultMapper().toPOJO(influxDB.query(new Query(query, db)), clazz);
	}

	@Override
	public List<EObject> getEObjectQuery(String measurement, String dbName, String timeField, String idTag, EClass eClass, Long utcStart, Long utcStop) {
		List<EObject> result = new ArrayList<>();
		for (QueryResult.Series series : query(timeFrame(measurement, dbName, quote(idTag), utcStart, utcStop))) {
			result.addAll(toEObjects(series, timeField, eClass));
		}
		return result;
	}

	@Override
	public Map<String, List<EObject>> getSeriesMap(String measurement, String dbName, String timeField, EClass eClass, Long utcStart, Long utcStop) {
		Map<String, List<EObject>> result = new LinkedHashMap<>();
		for (QueryResult.Series series : query(timeFrame(measurement, dbName, "*", utcStart, utcStop))) {
			result.put(String.join(",", tags(series).values()), toEObjects(series, timeField, eClass));
		}
		return result;
	}

	private boolean execute(String command) {
		try {
			QueryResult result = influxDB.query(new Query(command, null, true));
			return !result.hasError() && !result.getResults().get(0).hasError();
		} catch (org.influxdb.InfluxDBException e) {
			return false;
		}
	}

	private boolean write(String name, List<InfluxDBEntry> entries, String utcTimestampColumn, long timeShift) {
		BatchPoints batch = BatchPoints.database(name).build();
		for (InfluxDBEntry entry : entries) {
			Point.Builder point = Point.measurement(String.valueOf(entry.getMeasurement()))
					.time(entry.getTimestamp() + timeShift, TimeUnit.MILLISECONDS)
					.tag(entry.getTags()).fields(entry.getFields());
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

	private Query timeFrame(String measurement, String dbName, String groupBy, Long utcStart, Long utcStop) {
		return QueryBuilder.newQuery("SELECT * FROM " + quote(measurement)
				+ " WHERE time >= $start AND time <= $stop GROUP BY " + groupBy)
				.forDatabase(dbName)
				.bind("start", TimeUnit.MILLISECONDS.toNanos(utcStart))
				.bind("stop", TimeUnit.MILLISECONDS.toNanos(utcStop)).create();
	}

	private List<QueryResult.Series> query(Query query) {
		List<QueryResult.Series> series = influxDB.query(query, TimeUnit.MILLISECONDS).getResults().get(0).getSeries();
		return series == null ? List.of() : series;
	}

	private List<EObject> toEObjects(QueryResult.Series series, String timeField, EClass eClass) {
		List<EObject> result = new ArrayList<>();
		for (List<Object> row : series.getValues()) {
			EObject eObject = EcoreUtil.create(eClass);
			for (int i = 0; i < row.size(); i++) {
				String column = series.getColumns().get(i);
				set(eObject, "time".equals(column) ? timeField : column, row.get(i));
			}
			tags(series).forEach((tag, value) -> set(eObject, tag, value));
			result.add(eObject);
		}
		return result;
	}

	private void set(EObject eObject, String name, Object value) {
		EStructuralFeature feature = eObject.eClass().getEStructuralFeature(name);
		if (feature != null && value != null) {
			String text = value instanceof Double ? BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString() : value.toString();
			eObject.eSet(feature, EcoreUtil.createFromString((EDataType) feature.getEType(), text));
		}
	}

	private static Map<String, String> tags(QueryResult.Series series) {
		return series.getTags() == null ? Map.of() : series.getTags();
	}

	private static String quote(String name) {
		return '"' + name.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

}
