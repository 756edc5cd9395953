package org.callera.influxdb.api;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.osgi.annotation.versioning.ProviderType;

/**
 * Under OSGi semantics only providers implement this interface, so consumers keep working when
 * methods are added in a minor version.
 */
@ProviderType
public interface InfluxDBService {

	/**
	 * Creates a DB with given name
	 */
	public boolean createDB(String name);
	
	/**
	 * write single point to influxDB
	 */
	public boolean writeSinglePoint(String name, InfluxDBEntry point);
	
	/**
	 * writes a list of points to influxDB
	 */
	public boolean writeTimeSeries(String name, List<InfluxDBEntry> series);
	
	/**
	 * removes a complete DB
	 */
	public boolean removeDB(String name);
	
	/**
	 * returns the last stored value for a measurement
	 */
	public long getTimeShift(String name, String measurement);
	
	/**
	 * writes a list of points to influxDB
	 */
	public boolean writeWithTimeShift(String utcTimestampColumn, List<InfluxDBEntry> seriesList, long timeShift);
	
	/**
	 * executes arbitrary {@code query} on given DB with deserializing as {@code clazz}
	 */
	public List<?> getQuery(String query, String db, Class<?> clazz);

	/**
	 * executes a query on a given db for measurement and a list of eFeatures within a given time frame
	 */
	public List<EObject> getEObjectQuery(String measurement, String dbName, String timeField, String idTag, EClass eClass, Long utcStart, Long utcStop);
	
	/**
	 * Takes the same time frame as getEObjectQuery but no id tag, and returns the results grouped
	 * by String key.
	 */
	public Map<String, List<EObject>> getSeriesMap(String measurement, String dbName, String timeField, EClass eClass, Long utcStart, Long utcStop);
}
