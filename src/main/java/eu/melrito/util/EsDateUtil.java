/*
 * Shifts a UTC millisecond value by the zone's offset at that instant.
 */
package eu.melrito.util;

import java.util.TimeZone;

public abstract class EsDateUtil {

	public static long gmtToTime(long input, TimeZone timeZone) {
		return input + timeZone.getOffset(input);
	}
}
