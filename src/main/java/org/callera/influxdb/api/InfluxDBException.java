/*
 * Checked exception carrying only a message, with no constructor taking a cause.
 */
package org.callera.influxdb.api;

public class InfluxDBException extends Exception {

	private static final long serialVersionUID = 5653633894121118657L;

	public InfluxDBException(String errorMessage) {
		super(errorMessage);
	}

}
