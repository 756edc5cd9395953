/*
 * Runs one end-to-end pass against a live InfluxDB server, whose URL comes from the influxdb.url
 * system property. Four CSV rows become entries and are written three ways. They are read back as
 * a newest time, as POJOs and as EObjects, and then the database is dropped. CSV parsing checks
 * come last.
 */
package org.callera.influxdb.api;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;

import org.eclipse.emf.ecore.*;
import org.influxdb.annotation.*;
import org.junit.Test;

public class InfluxDBServiceImplTest {

	@Measurement(name = "S")
	public static class Row {
		@Column(name = "v")
		public Double v;
	}

	@Test
	public void writesCsvAndReadsItBack() throws IOException {
		var options = CSVReader.createDefaultOptions(";", true);
		options.put(CSVReader.PROP_TYPE_ARRAY, new Class<?>[] { String.class, Double.class, Integer.class });
		var helper = new InfluxDBEntryHelperImpl();
		helper.initialize("t", Set.of("v"), Set.of("id"), "S");
		// Both \r\n and \n endings split lines, and the empty v in the last row reaches its entry
		// as null.
		var entries = helper.getInfluxdbEntries(new CSVReaderImpl().convert(new ByteArrayInputStream("t;v;id\r\n1000;1;7\n2000;2;8\n3000;3;7\n4000;;9\n".getBytes()), options));
		String db = "service_test";
		var service = new InfluxDBServiceImpl(System.getProperty("influxdb.url", "http://localhost:8086"), db);
		assertTrue(service.createDB(db));
		assertTrue(service.writeTimeSeries(db, entries.subList(0, 2)));
		assertTrue(service.writeSinglePoint(db, entries.get(2)));
		assertTrue(service.writeWithTimeShift("utc", entries.subList(3, 4), -500));
		// The newest point is the shifted one: 4000 minus 500.
		assertEquals(3500L, service.getTimeShift(db, "S"));
		assertEquals(4, service.getQuery("SELECT * FROM S", db, Row.class).size());
		var factory = EcoreFactory.eINSTANCE;
		var eClass = factory.createEClass();
		// EcoreUtil.create finds its factory through the class's package, so the class needs a
		// package.
		factory.createEPackage().getEClassifiers().add(eClass);
		for (String name : List.of("t", "v", "id", "utc")) {
			var attribute = factory.createEAttribute();
			attribute.setName(name);
			// Long attributes that receive no value read back as 0L.
			attribute.setEType(EcorePackage.Literals.ELONG);
			eClass.getEStructuralFeatures().add(attribute);
		}
		var read = new ArrayList<Object>();
		for (EObject eObject : service.getEObjectQuery("S", db, "t", "id", eClass, 2000L, 3500L)) {
			eClass.getEAttributes().forEach(attribute -> read.add(eObject.eGet(attribute)));
		}
		// The range 2000 to 3500 keeps three points, grouped by id 7, 8 and 9. Each group lists t,
		// v, id and utc, so the shifted point shows utc 4000 and v at its default 0.
		assertEquals(List.of(3000L, 3L, 7L, 0L, 2000L, 2L, 8L, 0L, 3500L, 0L, 9L, 4000L), read);
		// Only the point at 2000, with id 8, falls in this range.
		assertEquals(Set.of("8"), service.getSeriesMap("S", db, "t", eClass, 1001L, 2000L).keySet());
		assertTrue(service.removeDB(db));
		// Writing fails once the database is gone.
		assertFalse(service.writeTimeSeries(db, entries));
		assertFalse(service.createDB("bad\nname"));
		// Without a header, columns are named by index and keep String values.
		assertEquals("{0=[1], 1=[2]}", new CSVReaderImpl().convert("1|2", "|", false).toString());
		// "x" in the Double column fails valueOf and surfaces as an IOException.
		assertThrows(IOException.class, () -> new CSVReaderImpl().convert("t;v\n1;x", options));
	}

}
