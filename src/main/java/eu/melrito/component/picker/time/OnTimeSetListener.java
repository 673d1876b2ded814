package eu.melrito.component.picker.time;

/**
 * Callback receiving a picked time as 24-hour hour and minute.
 */
public interface OnTimeSetListener {
    public void onTimeSet(int hour, int minute);
}
