/*
 * Holds one tracked unit's static description, live dynamic state and per-unit lists, and fetches
 * its trip, notice and input histories from the server. Server JSON arrays fill it through
 * setStaticValues and setDynamicValues, which in turn calls setLastMeter and the two list parsers,
 * reading every value by a fixed array index. The load methods build POST parameters with
 * getPostValuePair, send them through the TripFragment passed in, and hand any returned array to a
 * new DayList. Units also travel between Android components as Parcelables, so writeToParcel and
 * the Parcel constructor must keep the same field order; units sort by title and are filtered
 * through getNormalizedText.
 */
package eu.melrito.model.unit;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import eu.melrito.fragments.TripFragment;
import eu.melrito.model.Searchable;
import eu.melrito.model.record.DayList;
import eu.melrito.util.Battery;
import eu.melrito.util.RequestData;
import eu.shared.Util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;

import org.apache.http.message.BasicNameValuePair;

public class Unit implements Comparable<Unit>, Searchable, Parcelable
{
	/**
	 * Android uses this creator to rebuild a Unit from a Parcel through the Parcel constructor and
	 * to allocate typed arrays of units.
	 */
	public static final Parcelable.Creator<Unit> CREATOR = new Parcelable.Creator<Unit>()
			       {
				       public Unit createFromParcel(Parcel p)
				       {
                           return new Unit(p);
				       }

				       public Unit[] newArray(int size)
				       {
                           return new Unit[size];
				       }
			       };
	public        Integer                        id;
	public        Integer                        branchId;
	public        Integer                        type;
	public        Integer                        license;
	public        String                         title;
	public        Integer                        startLicense;
	public        String                         licensePlate;
	public        Integer                        state;
	public        Integer                        time;
	public        String                         position;
	public        Boolean                        defPoint;
	public        Integer                        speed;
	public        LastMeter                      lastMeter;
	public        Setting                        setting;
	public        Option                         option;
	public        Info                           info;
	public        MeasuringUnit                  measuringUnit;
	/**
	 * Bit mask of granted permissions, tested with a bitwise AND in hasPermission.
	 */
	public        int                            permission;
	public        Boolean                        isSelected = false;
	//
	public        ArrayList<SensorData>          sensorData;
	public        List<Meter>                    meterList;
	public        List<RoutePlan>                routePlanList;
	//
	public        String                         normalizedText;
	//
	public        int                            service;

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to one method must
	 * be mirrored in the other, or every later field is read from the wrong position. The two
	 * booleans arrive as ints, where 1 means true.
	 */
	public Unit(Parcel source)
	{
		this.id = source.readInt();
		this.branchId = source.readInt();
		this.type = source.readInt();
		this.license = source.readInt();
		this.title = source.readString();
		this.state = source.readInt();
		this.startLicense = source.readInt();
		this.licensePlate = source.readString();
		this.time = source.readInt();
		this.position = source.readString();
		this.defPoint = source.readInt() == 1;
		this.speed = source.readInt();
		this.lastMeter = source.readParcelable(LastMeter.class.getClassLoader());
		this.setting = source.readParcelable(Setting.class.getClassLoader());
		this.option = source.readParcelable(Option.class.getClassLoader());
		this.info = source.readParcelable(Info.class.getClassLoader());
		this.measuringUnit = source.readParcelable(MeasuringUnit.class.getClassLoader());
		this.permission = source.readInt();
		this.isSelected = source.readInt() == 1;
		this.routePlanList = source.createTypedArrayList(RoutePlan.CREATOR);
		this.meterList = source.createTypedArrayList(Meter.CREATOR);
		this.sensorData = source.createTypedArrayList(SensorData.CREATOR);
		this.service = source.readInt();
	}

	/**
	 * Creates a unit whose setting, lastMeter, info, measuringUnit and three lists are non-null,
	 * so setDynamicValues and setLastMeter can fill them in place. Option, title, type and the
	 * other scalar fields stay null until setStaticValues, setDynamicValues or the setters run.
	 */
	public Unit(Integer id, Integer branchId)
	{
		this.id = id;
		this.branchId = branchId;
		setting = new Setting();
		lastMeter = new LastMeter();
		info = new Info();
		measuringUnit = new MeasuringUnit();
		routePlanList = new ArrayList<RoutePlan>();
		meterList = new ArrayList<Meter>();
		sensorData = new ArrayList<SensorData>();

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public int compareTo(Unit another)
	{
		// Orders units by title with String.compareTo, which is case sensitive; both titles must
		// be non-null.
		return this.title.compareTo(another.getTitle());
	}

	public Drawable getBatteryImg()
	{
		// Passes the battery level from info to Battery.getBattery, so info must be set.
		return Battery.getBattery(info.batteryLevel);
	}

	public Integer getBranchId()
	{
		return branchId;
	}

	public Boolean getDefPoint()
	{
		return defPoint;
	}

	public Integer getId()
	{
		return id;
	}

	public Info getInfo()
	{
		return info;
	}

	public LastMeter getLastMeter()
	{
		return lastMeter;
	}

	public Integer getLicense()
	{
		return license;
	}

	public String getLicensePlate()
	{
		return licensePlate;
	}

	public MeasuringUnit getMeasuringUnit()
	{
		return measuringUnit;
	}

	public List<Meter> getMeterList()
	{
		return meterList;
	}

	/**
	 * Poskytne normalizovaný text prvku - bez znaků s diakritikou... použito pro filtraci
	 *
	 * @return text
	 */
	public String getNormalizedText()
	{
		// Built lazily from toString, normalized by StringUtil.normalize and lower-cased; later
		// changes to title, plate or position do not refresh the cached value.
		if (normalizedText == null)
		{
			normalizedText = StringUtil.normalize(toString()).toLowerCase();
		}
		return normalizedText;
	}

	public Option getOption()
	{
		return option;
	}

	public String getPosition()
	{
		return position;
	}

	public final List getPostValuePair(long from, long to)
	{
		List params = new ArrayList<>();
		// The keys are sent as form fields: "d" is the unit id, "e" the start and "k" the end of
		// the interval, as the raw long values given. The id must be non-null.
		params.add(new BasicNameValuePair("d", id.toString()));
		params.add(new BasicNameValuePair("e", String.valueOf(from)));
		params.add(new BasicNameValuePair("k", String.valueOf(to)));
		return params;
	}

	public final List getPostValuePair(long from, long to, boolean isOneTrip)
	{
		List params = getPostValuePair(from, to);
		// Adds "g" as "1" or "0" after the three base parameters; the trackerTripList request uses
		// this overload.
		params.add(new BasicNameValuePair("g", isOneTrip ? "1" : "0"));
		return params;
	}

	public List<RoutePlan> getRoutePlanList()
	{
		return routePlanList;
	}

	public ArrayList<SensorData> getSensorData()
	{
		return sensorData;
	}

	public int getServiceState()
	{
		return service;
	}

	public Setting getSetting()
	{
		return setting;
	}

	public Integer getSpeed()
	{
		return speed;
	}

	public Integer getStartLicense()
	{
		return startLicense;
	}

	public Integer getState()
	{
		return state;
	}

	/**
	 * Získaný strig pro zobrazení v UI. Použito pro filtraci
	 *
	 * @return Název prvku
	 */
	@Override
	public String getText()
	{
		return toString();
	}

	public Integer getTime()
	{
		return time;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Kontroluje jestli unit má danné oprávně
	 *
	 * @param permission oprávnění
	 * @return true, když ano.
	 */
	public boolean hasPermission(int permission)
	{
		// Any shared bit grants the permission. Asking for 4 with a mask of 6 gives 4 & 6 = 4, so
		// true; asking for 1 with a mask of 6 gives 0, so false. A multi-bit argument returns true
		// when any one of its bits is set.
		return (permission & this.permission) > 0;
	}

	public boolean hasService()
	{
		return service != 0;
	}

	/**
	 * Kontroluje či je unit zapnutý
	 *
	 * @return true = je zapnutý
	 */
	public boolean isLicenseOk()
	{
		// Only license codes 2 and 3 count; license is unboxed here, so it must already be set,
		// for example by setStaticValues.
		return this.getLicense() == 2 || this.getLicense() == 3;
	}

	/**
	 * Overuje či je unit v pohybe
	 *
	 * @return true, když je v pohybe
	 */
	public boolean isMoving()
	{
		// State codes 2, 101, 102 and 108 count as moving, and any other value, such as 1, does
		// not. The state is unboxed, so it must be non-null.
		return state == 2 || state == 102 || state == 101 || state == 108;
	}

	public Boolean isSelected()
	{
		return isSelected;
	}

	public Boolean isTracker()
	{
		// Type codes 4, 7 and 9 mark a tracker; both loadTripList overloads use this result to
		// choose the second argument of setData.
		return type == 4 || type == 7 || type == 9;
	}

	/**
	 * Stažení seznamu vstupů z daný časový úsek
	 *
	 * @param from                 od kdy
	 * @param to                   do kdy
	 * @param state                stav vstupu
	 * @param tripProgressListener progress
	 * @return seznam vstupů
	 */
	public DayList loadInputList(long from, long to, int state, TripFragment tripProgressListener) throws IOException
	{
		// The list is created with the end of the interval before the request, so a null response
		// still returns an empty DayList; an IOException from the request propagates to the
		// caller.
		DayList resultList = new DayList(to);
		List params = getPostValuePair(from, to);
		// The state parameter shadows the field, so "h" carries the caller's value, not the unit's
		// current state.
		params.add(new BasicNameValuePair("h", String.valueOf(state)));
		JSONArray result = tripProgressListener.executeRequest(RequestData.prepareUrl("/cnt/mobile/inputList", "https://"), params);
		if (result != null)
		{
			// This method always passes 7 as the second argument to DayList.setData.
			resultList.setData(result, 7, tripProgressListener);
		}
		return resultList;
	}

	/**
	 * Stažení seznamu udalosti na zadanom intervale
	 *
	 * @param from                 od kdy
	 * @param to                   do kdy
	 * @param tripProgressListener progress
	 * @return seznam událostí
	 */
	public DayList loadNoticeList(long from, long to, TripFragment tripProgressListener) throws IOException
	{
		DayList resultList = new DayList(to);
		List params = getPostValuePair(from, to);
		JSONArray result = tripProgressListener.executeRequest(RequestData.prepareUrl("/cnt/mobile/noticeList", "https://"), params);
		if (result != null)
		{
			// Same flow as loadInputList, but without the "h" parameter and with 6 passed to
			// setData.
			resultList.setData(result, 6, tripProgressListener);
		}
		return resultList;
	}

	/**
	 * Získá trip list sekci trip
	 *
	 * @param from                 zadane intervalu
	 * @param to                   zadane intervalu
	 * @param tripProgressListener progress
	 * @return seznam tripu
	 */
	public DayList loadTripList(long from, long to, TripFragment tripProgressListener) throws IOException
	{
		DayList resultList = new DayList(to);
		List params = getPostValuePair(from, to);
		// Posts only the base parameters to carTripList; the setData argument is 2 for trackers
		// and 1 otherwise.
		JSONArray result = tripProgressListener.executeRequest(RequestData.prepareUrl("/cnt/mobile/carTripList", "https://"), params);
		if (result != null)
		{
			resultList.setData(result, isTracker() ? 2 : 1, tripProgressListener);
		}
		return resultList;
	}

	/**
	 * Stažení seznamu tripů daný časový úsek
	 *
	 * @param from                  od kdy
	 * @param to                    do kdy
	 * @param isOneDay              příznak odeslaný serveru
	 * @param tripProgressListener  trip progress
	 * @return list tripů
	 */
	public DayList loadTripList(long from, long to, boolean isOneDay, TripFragment tripProgressListener) throws IOException
	{
		DayList resultList = new DayList(to);
		List params = getPostValuePair(from, to, isOneDay);
		// Unlike the other overload, this one posts to trackerTripList and adds the "g" flag from
		// isOneDay.
		JSONArray result = tripProgressListener.executeRequest(RequestData.prepareUrl("/cnt/mobile/trackerTripList", "https://"), params);
		if (result != null)
		{
			resultList.setData(result, isTracker() ? 2 : 1, tripProgressListener);
		}
		return resultList;
	}

	public final void parseMeterList(JSONArray meterArray)
	{
		// Emptying the list first makes the result replace the old entries rather than append to
		// them. Each entry must be a two-element array [int, string]; for example, [3, "x"]
		// becomes Meter(3, "x").
		meterList.clear();
		for (int i = 0; i < meterArray.length(); i++)
		{
			JSONArray value = meterArray.getJSONArray(i);
			meterList.add(new Meter(value.getInt(0), value.getString(1)));
		}
	}

	public final void parseRoutePlanList(JSONArray routePlanArray)
	{
		// Uses the same entry format and replace behaviour as parseMeterList, but builds RoutePlan
		// entries.
		routePlanList.clear();
		for (int i = 0; i < routePlanArray.length(); i++)
		{
			JSONArray value = routePlanArray.getJSONArray(i);
			routePlanList.add(new RoutePlan(value.getInt(0), value.getString(1)));
		}
	}

	public void setDynamicValues(JSONArray dynData)
	{
		// Reads by fixed index: 0 state, 1 time, 2 position, 3 defPoint (1 means true), 4 speed, 5
		// to 12 through setLastMeter, 13 service and 20 the route plans. Indexes 14 to 19 are not
		// read here.
		state = dynData.getInt(0);
		time = dynData.getInt(1);
		position = dynData.getString(2);
		defPoint = dynData.getInt(3) == 1;
		speed = dynData.getInt(4);
		setLastMeter(dynData);
		service = dynData.getInt(13);
		JSONArray routePlanArray = dynData.getJSONArray(20);
		parseRoutePlanList(routePlanArray);
		// The meter list at index 21 is optional. An array of exactly 21 elements keeps the
		// previous meters, while 22 or more elements replace them.
		if (dynData.length() >= 22)
		{
			JSONArray meterArray = dynData.getJSONArray(21);
			parseMeterList(meterArray);
		}
	}

	public void setInfo(Info info)
	{
		this.info = info;
	}

	public final void setLastMeter(JSONArray data)
	{
		// Writes into the existing lastMeter object rather than replacing it, so lastMeter must be
		// non-null. Indexes 5 to 10 are read as strings, and 11 and 12 as ints.
		lastMeter.altitude = data.getString(5);
		lastMeter.temperature = data.getString(6);
		lastMeter.temperaturePt100 = data.getString(7);
		lastMeter.pressure = data.getString(8);
		lastMeter.light = data.getString(9);
		lastMeter.humidity = data.getString(10);
		lastMeter.totalDistance = data.getInt(11);
		lastMeter.monthDistance = data.getInt(12);
	}

	public void setLicense(Integer license)
	{
		this.license = license;
	}

	public void setLicensePlate(String licensePlate)
	{
		this.licensePlate = licensePlate;
	}

	public void setMeasuringUnit(MeasuringUnit measuringUnit)
	{
		this.measuringUnit = measuringUnit;
	}

	public void setOption(Option option)
	{
		this.option = option;
	}

	public void setPermission(int permission)
	{
		this.permission = permission;
	}

	public void setSelected(Boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public void setSensorData(ArrayList<SensorData> sensorData)
	{
		this.sensorData = sensorData;
	}

	public void setSetting(Setting setting)
	{
		this.setting = setting;
	}

	public void setState(Integer state)
	{
		this.state = state;
	}

	public void setStaticValues(JSONArray statData)
	{
		// Reads indexes 0 to 4 of the static array: type, license, title, startLicense and
		// licensePlate. The id and branchId are left as they are.
		this.type = statData.getInt(0);
		this.license = statData.getInt(1);
		this.title = statData.getString(2);
		this.startLicense = statData.getInt(3);
		this.licensePlate = statData.getString(4);
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public String toString()
	{
		// For example, title "Van", id 12, plate "AB 123" and position "Main St" give "Van ( 12 )
		// - AB 123 Main St", and null fields appear as "null". This string also feeds getText and
		// getNormalizedText.
		return title + " ( " + id + " ) - " + licensePlate + " " + position;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Each boxed field written with writeInt or a ternary is unboxed, so id, branchId, type,
		// license, state, startLicense, time, defPoint, speed and isSelected must all be non-null
		// before parceling. The order here must match the Parcel constructor.
		dest.writeInt(id);
		dest.writeInt(branchId);
		dest.writeInt(type);
		dest.writeInt(license);
		dest.writeString(title);
		dest.writeInt(state);
		dest.writeInt(startLicense);
		dest.writeString(licensePlate);
		dest.writeInt(time);
		dest.writeString(position);
		dest.writeInt(defPoint ? 1 : 0);
		dest.writeInt(speed);
		dest.writeParcelable(lastMeter, flags);
		dest.writeParcelable(setting, flags);
		dest.writeParcelable(option, flags);
		dest.writeParcelable(info, flags);
		dest.writeParcelable(measuringUnit, flags);
		dest.writeInt(permission);
		dest.writeInt(isSelected ? 1 : 0);
		dest.writeTypedList(routePlanList);
		dest.writeTypedList(meterList);
		dest.writeTypedList(sensorData);
		dest.writeInt(service);
	}
}
