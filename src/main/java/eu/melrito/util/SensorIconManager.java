/*
 * Maps a sensor code string to a drawable resource id, falling back to a generic unknown-sensor
 * icon for any code it does not list.
 */
package eu.melrito.util;

import nv.logistic.R;

/**
 * Holds only a static lookup, so it needs no instance.
 */
public abstract class SensorIconManager {

    /**
     * Matching is exact and case-sensitive, so "ES-humidity" gets the unknown icon. The hyphen and
     * underscore spellings of 3d rotation give the same icon. A null code throws
     * NullPointerException, as any switch on a String does.
     */
    public static int getResource(String unitSensorCode) {
        int resource;

        switch (unitSensorCode) {
            case "es-humidity" : resource = R.drawable.ic_sensor_es_humidity; break;
            case "es-temperature" : resource = R.drawable.ic_sensor_es_temperature; break;
            case "es-battery2" : resource = R.drawable.ic_sensor_es_battery2; break;
            case "es-setting" : resource = R.drawable.ic_sensor_es_setting; break;
            case "es-lighting" : resource = R.drawable.ic_sensor_es_lighting; break;
            case "es-surface": resource = R.drawable.ic_sensor_es_surface; break;
            case "es-heartbeat": resource = R.drawable.ic_sensor_es_heartbeat; break;
            case "es-tank": resource = R.drawable.ic_sensor_es_tank; break;
            case "es-battery-voltage": resource = R.drawable.ic_sensor_es_battery_volt; break;
            case "es-tachometer": resource = R.drawable.ic_sensor_es_tachometer; break;
            case "es-timer": resource = R.drawable.ic_sensor_es_timer; break;
            case "es-thermometer": resource = R.drawable.ic_sensor_es_thermometer; break;
            case "es-range": resource = R.drawable.ic_sensor_es_range; break;
            case "es-dead-band": resource = R.drawable.ic_sensor_es_dead_band; break;
            case "es-ruler": resource = R.drawable.ic_sensor_es_ruler; break;
            case "es-pressure": resource = R.drawable.ic_sensor_es_pressure; break;
            case "es-voltage": resource = R.drawable.ic_sensor_es_voltage; break;
            case "es-pedal": resource = R.drawable.ic_sensor_es_pedal; break;
            case "es-pump": resource = R.drawable.ic_sensor_es_pump; break;
            case "3d-rotation":
            case "3d_rotation": resource = R.drawable.ic_sensor_3d_rotation; break;
            default:
                resource = R.drawable.ic_sensor_es_unknown;
        }


        return resource;
    }
}
