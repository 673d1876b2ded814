package cz.solledor.nil.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.google.android.m4b.maps.model.LatLng;

import cz.solledor.nil.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nv.logistic.R;

public abstract class Formater {

    /**
     * Decode encoded locations array to list of LatLng pairs
     *
     * @param encoded represents polyline encoding
     * @return list of LatLng points
     */
    public static ArrayList decodePoly(String encoded, int precision) {
        // Coordinates are stored as integers scaled by 10^precision; with precision 5 a total of
        // 5012345 gives 50.12345.
        final double factor = Math.pow(10, precision);
        ArrayList list = new ArrayList();
        int lat = 0, lng = 0;

        for (int i = 0, len = encoded.length(); i < len; ) {
            int result = 0, shift = 0, b;
            do {
                // Each character carries 5 payload bits offset by 63; bit 0x20 marks that another
                // chunk follows for the same value.
                b = encoded.charAt(i++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit holds the sign, so 3 decodes to -2 and 4 to 2; the values are deltas
            // accumulated into lat and lng.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                // Input must hold complete lat/lng pairs; a string cut mid-value throws
                // StringIndexOutOfBoundsException.
                b = encoded.charAt(i++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            final LatLng p = new LatLng((double) lat / factor, (double) lng / factor);
            list.add(p);
        }

        return list;
    }

    /**
     * Format distance according to intent for showing in calendars.
     *
     * @param distance value to format
     * @return formatted distance string
     */
    public static String formatDistanceForCalendar(float distance, boolean isActivityReportOrCalendar) {
        String result = "";
        if (isActivityReportOrCalendar) {
            // The value is divided by 3600, so it is taken as seconds: 5400 gives "1.50" in the
            // default locale's decimal format.
            float distanceInHours = distance / 3600.0f;
            result = String.format("%.2f", distanceInHours);
        } else {
            result = String.valueOf(Math.round(distance));
        }

        return result;
    }

    /**
     * Formatted interval as String. Prepored "%02d", two digits on each part
     *
     * @param seconds
     * @return String with interval
     */
    public static String interval(Integer seconds) {
        // Days are split off first, so hours stay within 0 to 23; 90061 gives days 1, hours 1,
        // minutes 1 and leftover seconds are dropped.
        Integer days = seconds / 86400;
        seconds = seconds % 86400;

        Integer hours = seconds / 3600;
        seconds = seconds % 3600;

        Integer minutes = seconds / 60;

        String result = "";

        // The day part is shown only for one or more days; otherwise the result is just "HH:mm".
        if (days > 0) {
            Resources resources = App.getContext().getResources();
            result = String.valueOf(days) + resources.getQuantityString(R.plurals.interval_day, days);
            result += " ";
        }

        result += String.format("%02d", hours) + ":" + String.format("%02d", minutes);

        return result;
    }

    /**
     * Formatted time defined by format string. Return empty string if format is empty.
     *
     * @param seconds
     * @param format   date format pattern
     * @param timezone time zone
     * @return String with time
     */
    public static String time(Integer seconds, String format, String timezone) {
        String result = "";

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone(timezone));

        Date date = new Date();
        // The cast to long must come before the multiply, or large second values overflow int.
        date.setTime((long) seconds * 1000);

        result = sdf.format(date);

        return result;
    }

    public static String time(Integer seconds, String format) {
        String result = "";

        // Without an explicit zone the device default zone is used.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date();
        date.setTime((long) seconds * 1000);

        result = sdf.format(date);

        return result;
    }

    /**
     * Computes GMT time stamp according to time zone specified.
     *
     * @param seconds  is local time stamp
     * @param timeZone time zone of get time stamp
     * @return GMT time in seconds
     */
    public static int toGmtTime(int seconds, String timeZone) {
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        // The offset is looked up at the given instant, so daylight saving is honoured; a zone of
        // +3600 s turns 0 into 3600.
        return (seconds + tz.getOffset(seconds * 1000L) / 1000);
    }

    /**
     * Convert integer color to red, green, blue (RGB) qualifiers, add alpha 255 (maximum), return integer as Color.class.
     *
     * @param color is integer value of color obtain by toInt function
     * @return color as Color.class
     */
    public static Integer toRGBColor(Integer color) {
        return toRGBColor(color, 255);
    }

    /**
     * Convert integer color to red, green, blue (RGB) qualifiers, add alpha, return integer as Color.class.
     *
     * @param color is integer value of color obtain by toInt function
     * @param alpha valuefor fill
     * @return color as Color.class
     */
    public static Integer toRGBColor(Integer color, int alpha) {
        // Only the RGB channels of color are kept; any alpha it carries is replaced.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Get the date format string preference as defined from <code>SharedPreferences</code> for the given configuration string.
     *
     * @param config
     * @return string with time format given as string
     */
    public static String getFormat(Context context, String config) {
        // An unset preference returns the empty string as the format.
        return Configuration.getString(context, config, "");
    }

    /**
     * Set the date format string preference to the <code>SharedPreferences</code> for the given configuration name.
     *
     * @param config
     */
    public static void setFormat(Context context, String config, String format) {
        Configuration.set(context, config, format);
    }
}
