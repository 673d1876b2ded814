/*
 * Value holder for a street-view spot, with latitude, longitude, description and heading all kept
 * as strings, that can travel in a Parcel between Android components. writeToParcel and the Parcel
 * constructor must use the same field order, and CREATOR is what the platform calls to rebuild
 * instances.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StreetView implements Parcelable {
    public String lat;
    public String lng;
    public String description;
    public String heading;

    /**
     * Reads lat, lng, description and heading in exactly the order writeToParcel writes them;
     * reordering either side would swap fields on restore.
     */
    public StreetView(Parcel parcel) {
        lat = parcel.readString();
        lng = parcel.readString();
        description = parcel.readString();
        heading = parcel.readString();
    }

    public StreetView(String lat, String lng, String description, String heading) {
        this.lat = lat;
        this.lng = lng;
        this.description = description;
        this.heading = heading;
    }


    public static final Parcelable.Creator<StreetView> CREATOR = new Creator() {
        public StreetView createFromParcel(Parcel in) {
            return new StreetView(in);
        }

        public StreetView[] newArray(int size) {
            return new StreetView[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the content flag mask is 0.
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public String getHeading() {
        return heading;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return "StreetView{" +
                "lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", description='" + description + '\'' +
                ", heading='" + heading + '\'' +
                '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(description);
        dest.writeString(heading);

    }
}
