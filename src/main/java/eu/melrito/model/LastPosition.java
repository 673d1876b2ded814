/*
 * Records a unit's last reported position: time, coordinates, address text, GSM radius, speed and
 * optional meter and info data. The constructor also stores a second coordinate pair from
 * MapUtil.getChinesLatLng, and each coordinate getter returns that pair when mapType is 1 and the
 * plain pair otherwise. Speed, meter and info are filled in after construction through their
 * setters.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLng;

import eu.melrito.model.unit.Info;
import eu.melrito.model.unit.LastMeter;
import eu.melrito.util.MapUtil;

public class LastPosition implements Parcelable {

	public Integer time;

	public Double lat;
	
	public Double lng;
	
	public Double chinaLat;
	
	public Double chinaLng;
	

	public String position;

	public Integer GSMradius;

	public Integer speed;

	public LastMeter lastMeter;

	public Info info = null;

	public LastPosition(Integer time, Double lat, Double lng, String position, Integer GSMradius) {
		this.time = time;
		this.lat = lat;
		this.lng = lng;
		// Computed once at construction, so later changes to lat or lng do not update chinaLat and
		// chinaLng.
		LatLng chinesLatLng = MapUtil.getChinesLatLng(new LatLng(lat,lng));
		this.chinaLat = chinesLatLng.latitude;
		this.chinaLng = chinesLatLng.longitude;
		this.position = position;
		this.GSMradius = GSMradius;
	}

	public Integer getGSMradius() {
		return GSMradius;
	}

	public Info getInfo() {
		return info;
	}

	public LastMeter getLastMeter() {
		return lastMeter;
	}

	// map type 1 uses the converted China coordinates
	public Integer getLatE6(int mapType) {
		
		Double lat =  this.lat;
		if(mapType == 1) {
			lat = this.chinaLat;
		}
		
		// Scales degrees to integer microdegrees, e.g. 50.5 becomes 50500000; the cast truncates
		// toward zero.
		return (int) (lat * 1E6);
	}

	public LatLng getLatLng(int mapType) {		
		if(mapType == 1) {
			return new LatLng(this.chinaLat, this.chinaLng);
		} else {
			return new LatLng(this.lat, this.lng);
		}		
	}

	public Integer getLngE6(int mapType) {
		
		Double lng =  this.lng;
		if(mapType == 1) {
			lng = this.chinaLng;
		}
		// Same scaling as getLatE6, e.g. 14.25 becomes 14250000.
		return (int) (lng * 1E6);
	}

	public String getPosition() {
		return position;
	}

	public Integer getSpeed() {
		return speed;
	}

	public Integer getTime() {
		return time;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	public void setLastMeter(LastMeter lastMeter) {
		this.lastMeter = lastMeter;
	}

	public void setSpeed(Integer value) {
		this.speed = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The China coordinates are parceled too, for the mapType 1 getters. time, GSMradius and
		// speed are unboxed here and must be set beforehand.
		dest.writeInt(this.time);
		dest.writeInt(this.GSMradius);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lng);
		dest.writeString(this.position);
		// lastMeter and info are written as nested parcelables; the Parcel constructor reads them
		// with their own class loaders at the same positions.
		dest.writeParcelable(this.lastMeter, flags);
		dest.writeInt(this.speed);
		dest.writeParcelable(this.info, flags);
		dest.writeDouble(this.chinaLat);
		dest.writeDouble(this.chinaLng);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; the China pair is restored from
	 * the parcel rather than recomputed.
	 */
	public LastPosition(Parcel parcelIn) {
		this.time = parcelIn.readInt();
		this.GSMradius = parcelIn.readInt();
		this.lat = parcelIn.readDouble();
		this.lng = parcelIn.readDouble();
		this.position = parcelIn.readString(); 
		this.lastMeter = parcelIn.readParcelable(LastMeter.class.getClassLoader());
		this.speed = parcelIn.readInt();
		this.info = parcelIn.readParcelable(Info.class.getClassLoader());
		this.chinaLat = parcelIn.readDouble();
		this.chinaLng = parcelIn.readDouble();
	}
	
	public static final Parcelable.Creator<LastPosition> CREATOR = new Parcelable.Creator<LastPosition>() {
		public LastPosition createFromParcel(Parcel in) {
			return new LastPosition(in);
		}

		public LastPosition[] newArray(int size) {
			return new LastPosition[size];
		}
	};

}
