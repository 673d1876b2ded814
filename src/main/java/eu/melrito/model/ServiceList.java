/*
 * Holds a list of Service entries and formats each one as a display line from its optional name,
 * its next-service value with the unit's distance label, and its percentage. The Context supplies
 * the localized prefix string and the Unit supplies the distance label, so both must be set before
 * any formatting call. getStringValue formats one entry, and getStringValues formats every entry
 * in list order with the same layout.
 */
package eu.melrito.model;

import android.content.Context;

import eu.melrito.model.unit.Unit;

import java.util.ArrayList;
import java.util.Iterator;

import nv.logistic.R;

public class ServiceList {
    /**
     * Raw list whose entries are cast to Service when read, so only Service objects may be added.
     */
    public ArrayList serviceList = new ArrayList();
    public Unit unit;
    public Context context;

    public ServiceList(Context context, Unit unit) {
        this.context = context;
        this.unit = unit;
    }

    public void addService(Service service) {
        serviceList.add(service);
    }

    public void clear() {
        serviceList.clear();
    }

    /**
     * Returns 0 for an empty list; on a non-empty list an out-of-range index makes ArrayList.get
     * throw.
     */
    public int getProgressValue(int i) {
        int progress = 0;
        if (!serviceList.isEmpty()) {
            progress = ((Service) serviceList.get(i)).getPercentage();
        }

        return progress;
    }


    public Service getService(int i) {

        return ((Service) serviceList.get(i));
    }

    public String getStringValue(int i) {
        String distanceMeasuringUnit = unit.getMeasuringUnit().distance;
        String text = "";
        if (!serviceList.isEmpty()) {
            Service service = (Service) serviceList.get(i);
            // A blank name adds no first line, so the text starts directly with the prefix.
            // Example: name "Oil", next service 15000, distance label "km" and percentage 80 give
            // "Oil", a line break, the prefix, then " 15000 km  (80%)".
            if (!service.getName().equals("")) {
                text = new StringBuilder().append(service.getName()).append("\n").toString();
            }

            text = new StringBuilder().append(text).append(context.getString(R.string.service_next_garage_when)).append(" ").append(service.getNextService()).append(" ").append(distanceMeasuringUnit).append("  (").append(service.getPercentage()).append("%)").toString();
        }


        return text;
    }

    public String[] getStringValues() {
        // The array length equals the list size, so an empty list yields a zero-length array.
        String strArr[] = new String[serviceList.size()];
        int i = 0;
        String distanceMeasuringUnit = unit.getMeasuringUnit().distance;
        if (!serviceList.isEmpty()) {
            Iterator it = serviceList.iterator();
            while (it.hasNext()) {
                Service service = (Service) it.next();

                if (!service.getName().equals("")) {
                    strArr[i] = new StringBuilder().append(service.getName()).append("\n").append(context.getString(R.string.service_next_garage_when)).append(" ").append(service.getNextService()).append(" ").append(distanceMeasuringUnit).append("  (").append(service.getPercentage()).append("%)").toString();
                } else {
                    strArr[i] = new StringBuilder().append(context.getString(R.string.service_next_garage_when)).append(" ").append(service.getNextService()).append(" ").append(distanceMeasuringUnit).append("  (").append(service.getPercentage()).append("%)").toString();
                }
                i++;
            }
        }
        return strArr;

    }

}
