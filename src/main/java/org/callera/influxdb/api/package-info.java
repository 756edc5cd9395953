/**
 * Exports this API package for OSGi at version 1.0.0.
 */
@Version("1.0.0")
@Export
package org.callera.influxdb.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
