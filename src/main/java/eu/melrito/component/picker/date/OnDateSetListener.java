package eu.melrito.component.picker.date;

/**
 * Callback receiving a picked date as year, zero-based month and day.
 */
public interface OnDateSetListener {
    public void onDateSet(int year, int month, int day);
}
