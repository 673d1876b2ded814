/*
 * Carries one snapshot of climate readings: ventilation, target temperature, three box
 * temperatures, CO2, fresh air and an alarm value, all as strings, plus an Integer timestamp. It
 * passes through a Parcel, with the Parcel constructor and writeToParcel handling the fields in
 * the same order, timestamp first and alarm last.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChickenData implements Parcelable{
	
	public Integer timestamp;
	public String ventilation;	
	public String targetTemperature;
	
	public String temperatureBox1;
	public String temperatureBox2;
	public String temperatureBox3;
	public String CO2;
	public String freshAir;
	public String alarm;
	
	
	/**
	 * Must read in exactly the order writeToParcel writes, since the string values carry no names
	 * and a shifted order would put readings into the wrong fields.
	 */
	public ChickenData(Parcel in){
		timestamp = in.readInt();
		ventilation = in.readString();
		targetTemperature = in.readString(); 
		 temperatureBox1= in.readString();
		 temperatureBox2= in.readString(); 
		 temperatureBox3= in.readString(); 
		 CO2= in.readString(); 
		 freshAir= in.readString();
		 alarm = in.readString();
	}
	
	/**
	 * The parameter cO2 is stored in the field CO2; every other parameter maps to the field of the
	 * same name.
	 */
	public ChickenData(Integer timestamp, String ventilation,
			String targetTemperature, String temperatureBox1,
			String temperatureBox2, String temperatureBox3, String cO2,
			String freshAir, String alarm) {
		super();
		this.timestamp = timestamp;
		this.ventilation = ventilation;
		this.targetTemperature = targetTemperature;
		this.temperatureBox1 = temperatureBox1;
		this.temperatureBox2 = temperatureBox2;
		this.temperatureBox3 = temperatureBox3;
		this.CO2 = cO2;
		this.freshAir = freshAir;
		this.alarm = alarm;
	}

	public String getAlarm() {
		return alarm;
	}

	public String getCO2() {
		return CO2;
	}

	public String getFreshAir() {
		return freshAir;
	}

	public String getTargetTemperature() {
		return targetTemperature;
	}

	public String getTemperatureBox1() {
		return temperatureBox1;
	}

	public String getTemperatureBox2() {
		return temperatureBox2;
	}

	public String getTemperatureBox3() {
		return temperatureBox3;
	}

	public Integer getTimestamp() {
		return timestamp;
	}

	public String getVentilation() {
		return ventilation;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// timestamp is unboxed to be written as an int, so it must not be null; the string fields
		// may be null.
		dest.writeInt(timestamp);
		dest.writeString(ventilation);
		dest.writeString(targetTemperature);
		 dest.writeString(temperatureBox1);
		 dest.writeString(temperatureBox2);
		 dest.writeString(temperatureBox3);
		 dest.writeString(CO2);
		 dest.writeString(freshAir);
		 dest.writeString(alarm);
	}
	public static final Parcelable.Creator<ChickenData> CREATOR = new Parcelable.Creator() {  
        public ChickenData createFromParcel(Parcel in) { 
        	return new ChickenData(in);  
        }
        public ChickenData[] newArray(int size) { 
            return new ChickenData[size];
        }  
	}; 
}
