/*
 * Inherits the base formatter and adds five non-final static string keys, all prefixed
 * "formater.".
 */
package eu.melrito.util;

public abstract class Formater extends cz.solledor.nil.util.Formater {
    public static String TIME = "formater.time";
    public static String TIME_SECOND = "formater.time_second";
    public static String DATE = "formater.date";
    public static String DATE_TIME = "formater.date_time";
    public static String DATE_TIME_SECOND = "formater.date_time_second";
}
