/*
 * Adds up length, duration, fuel costs and consumption per journey type, from car-trip day records
 * or from other summaries, and draws the totals as a list row. The four TreeMaps are keyed by
 * journey type id and are the only state; every add path goes through the addX methods, which sum
 * into the existing entry for that id. getView reads the current group from AppState and passes it
 * to the four format methods, each of which appends coloured HTML to its own TextView. The Parcel
 * constructor must read fields in the same order that writeToParcel writes them.
 */
package eu.melrito.model.record;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.solledor.nil.util.Formater;

import eu.melrito.manager.JourneyTypeManager;
import eu.melrito.model.Group;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nv.logistic.R;

public class RecordSummary implements Parcelable {

    /**
     * Keyed by journey type id. length, fuelCosts and consumption hold Double values and duration
     * holds Integer values; the raw types mean the casts in the readers depend on this. TreeMap
     * keeps keys ascending, so each breakdown lists types in id order.
     */
    public TreeMap length = new TreeMap();
    public TreeMap duration = new TreeMap();
    public TreeMap fuelCosts = new TreeMap();
    public TreeMap consumption = new TreeMap();

    /**
     * Chooses the total or per-item layout in getView and is parcelled as 1/0. It must be non-null
     * before writeToParcel or getView, because both unbox it.
     */
    public Boolean total;

    public RecordSummary(Boolean total) {
        this.total = total;
    }

	public static final Parcelable.Creator<RecordSummary> CREATOR = new Parcelable.Creator<RecordSummary>() {

        public RecordSummary createFromParcel(Parcel in) {
            return new RecordSummary(in);
        }

        public RecordSummary[] newArray(int size) {
            return new RecordSummary[size];
        }
    };

    /**
     * Reads length, duration, the total flag, fuelCosts, consumption: the same order writeToParcel
     * uses. Reordering one side alone would misread the parcel.
     */
    public RecordSummary(Parcel in) {
        length = (TreeMap) in.readSerializable();
        duration = (TreeMap) in.readSerializable();

        total = (in.readInt() == 1);
        fuelCosts = (TreeMap) in.readSerializable();
        consumption = (TreeMap) in.readSerializable();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeSerializable(length);
        dest.writeSerializable(duration);
        dest.writeInt(total ? 1 : 0);
        dest.writeSerializable(fuelCosts);
        dest.writeSerializable(consumption);
    }

	public void add(DayRecord item) {
		int type = item.getType();
		// record types holding a car trip
		if (type == 1 || type == 8 || type == 9) {

			// For these types the cast assumes getObject returns a RecordCarTrip. A null object is
			// skipped, and each of the four values goes under the trip's own journey type.
			RecordCarTrip recordCarTrip = (RecordCarTrip) item.getObject();
			if (recordCarTrip!=null){
				addLength(recordCarTrip.getType(), recordCarTrip.getLength());
				addDuration(recordCarTrip.getType(), recordCarTrip.getDuration());
				addFuelCosts(recordCarTrip.getType(), recordCarTrip.getFuelCosts());
				addConsumption(recordCarTrip.getType(), recordCarTrip.getConsumption());
			}
		}
	}

	/**
	 * Merges key by key, so amounts for the same journey type add up. Example: this length {1:
	 * 10.0}, other {1: 5.0, 2: 3.0} gives {1: 15.0, 2: 3.0}. A null summary changes nothing.
	 */
	public void add(RecordSummary itemSummary) {
		if (itemSummary != null) {
			for (Map.Entry<Integer, Double> entry : (Set<Map.Entry<Integer, Double>>) itemSummary.getLengthList().entrySet()) {
				addLength(entry.getKey(), entry.getValue());
			}
			for (Map.Entry<Integer, Integer> entry : (Set<Map.Entry<Integer, Integer>>) itemSummary.getDurationList().entrySet()) {
				addDuration(entry.getKey(), entry.getValue());
			}
			for (Map.Entry<Integer, Double> entry : (Set<Map.Entry<Integer, Double>>) itemSummary.getConsumptionList().entrySet()) {
				addConsumption(entry.getKey(), entry.getValue());
			}
			for (Map.Entry<Integer, Double> entry : (Set<Map.Entry<Integer, Double>>) itemSummary.getFuelCostsList().entrySet()) {
				addFuelCosts(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Adds the new amount to any stored amount for the id, then stores the sum. Example: stored
	 * 12.5, add 3.0, stored becomes 15.5. An absent id just stores the given value.
	 */
	public final void addLength(Integer journeyTypeId, Double length) {
		Double totalLength = length;
		if (this.length.containsKey(journeyTypeId)) {
			totalLength = totalLength + (Double) this.length.get(journeyTypeId);
			this.length.remove(journeyTypeId);
		}
		this.length.put(journeyTypeId, totalLength);
	}

	/**
	 * Same sum-and-replace as addLength, on Integer durations.
	 */
	public final void addDuration(Integer journeyTypeId, Integer duration) {
		Integer totalDuration = duration;
		if (this.duration.containsKey(journeyTypeId)) {
			totalDuration = totalDuration + (Integer) this.duration.get(journeyTypeId);
			this.duration.remove(journeyTypeId);
		}
		this.duration.put(journeyTypeId, totalDuration);
	}

	/**
	 * Takes a primitive double, so a boxed Double argument is unboxed at the call.
	 */
	public final void addFuelCosts(Integer journeyTypeId, double fuelCosts) {
		double totalFuelCosts = fuelCosts;
		if (this.fuelCosts.containsKey(journeyTypeId)) {
			totalFuelCosts += (Double) this.fuelCosts.get(journeyTypeId);
			this.fuelCosts.remove(journeyTypeId);
		}
		this.fuelCosts.put(journeyTypeId, totalFuelCosts);
	}

	public final void addConsumption(Integer journeyTypeId, double consumption) {
		double totalConsumption = consumption;
		if (this.consumption.containsKey(journeyTypeId)) {
			totalConsumption += (Double) this.consumption.get(journeyTypeId);
			this.consumption.remove(journeyTypeId);
		}
		this.consumption.put(journeyTypeId, totalConsumption);
	}

	public TreeMap getLengthList() {
		return length;
	}

	/**
	 * Sums all journey types, then rounds to one decimal. Example: 12.34 + 0.5 = 12.84,
	 * Math.round(128.4) = 128, result 12.8. An empty map yields 0.0.
	 */
	public Double getLength() {
		Double totalLength = 0.0;
		double roundedValue = 0;
		if (length.size() > 0)
			for (Map.Entry<Integer, Double> entry : (Set<Map.Entry<Integer, Double>>) length.entrySet()) {
				totalLength += entry.getValue();
			}
		roundedValue = Math.round(totalLength * 10) / 10.0;
		return roundedValue;
	}


	public TreeMap getDurationList() {
		return duration;
	}

	/**
	 * Plain integer sum with no rounding; 0 when empty.
	 */
	public Integer getDuration() {
		Integer totalDuration = 0;
		if (duration.size() > 0)
			for (Map.Entry<Integer, Integer> entry : (Set<Map.Entry<Integer, Integer>>) duration.entrySet()) {
				totalDuration += entry.getValue();
			}
		return totalDuration;
	}

	public TreeMap getFuelCostsList() {
		return fuelCosts;
	}

	/**
	 * Unrounded sum; the two-decimal rounding happens only in formatFuelCosts.
	 */
	public Double getFuelCosts() {
		Double fuelCosts = 0.0;
		if (this.fuelCosts.size() > 0)
			for (Map.Entry<Integer, Double> entry : (Set<Map.Entry<Integer, Double>>) this.fuelCosts.entrySet()) {
				fuelCosts += entry.getValue();
			}
		return fuelCosts;
	}

	public TreeMap getConsumptionList() {
		return consumption;
	}

	/**
	 * Unrounded sum; two decimals are applied only in formatConsumption.
	 */
	public Double getConsumption() {
		Double consumption = 0.0;
		if (this.consumption.size() > 0)
			for (Map.Entry<Integer, Double> entry : (Set<Map.Entry<Integer, Double>>) this.consumption.entrySet()) {
				consumption += entry.getValue();
			}
		return consumption;
	}

	/**
	 * The view argument is not used: a fresh layout is inflated on every call. The current group
	 * from AppState must be non-null, because each formatter asks it for the journey type manager.
	 */
	public View getView(Context context, Unit unit, View view) {
		View convertView = LayoutInflater.from(context).inflate(
				total ? R.layout.component_trip_item_total_summary
						: R.layout.component_trip_item_summary, null);
		Group actualGroup = AppState.getActualGroup();

		// White text is written below, so both the background and the drawing-cache background are
		// set to black.
		convertView.destroyDrawingCache();
		convertView.setBackgroundColor(Color.BLACK);
		convertView.setDrawingCacheBackgroundColor(Color.BLACK);

		TextView summaryLength = (TextView) convertView.findViewById(R.id.summary_length);
		TextView summaryFuelCosts = (TextView) convertView.findViewById(R.id.summary_fuel_costs);
		TextView summaryConsumption = (TextView) convertView.findViewById(R.id.summary_consumption);
		TextView summaryDuration = (TextView) convertView.findViewById(R.id.summary_duration);

		formatLength(unit, summaryLength, actualGroup);
		formatFuelCosts(unit, summaryFuelCosts, actualGroup);
		formatConsumption(unit, summaryConsumption, actualGroup);
		formatDuration(summaryDuration, actualGroup);

		return convertView;
	}

	/**
	 * Appends the total in white. Only when the total is above 0 does it also append a breakdown
	 * in parentheses: one value per journey type, in that type's background colour, separated by a
	 * white " / ". A zero total shows just the formatted total.
	 */
	public final void formatDuration(TextView durationSummary, Group actualGroup) {
		final String colorWhite = "#ffffff";

		Integer duration = getDuration();
		JourneyTypeManager journeyTypeManager = actualGroup.getJourneyTypeManager();
		durationSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>" + Formater.interval(duration) + "</font>"));

		if (duration > 0) {
			durationSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>&nbsp;" + "(" + "</font>"));
			// The flag is false before the first entry, so " / " appears only between entries and
			// never before the first one.
			boolean seperator = false;
			for (Map.Entry<Integer, Integer> entry : (Set<Map.Entry<Integer, Integer>>) this.duration.entrySet()) {
				if (seperator) {
					durationSummary.append(Html.fromHtml("<font color='" + colorWhite + "'> / </font>"));
					seperator = false;
				}
				// The journey type manager must return a type for every id present in the map.
				int journeyTypeBackgroundColor = journeyTypeManager.getJourneyType(entry.getKey()).getBackgroundColor();
				String hexColor = colorToHex(journeyTypeBackgroundColor);
				Integer value = entry.getValue();
				durationSummary.append(Html.fromHtml("<font color='#" + hexColor + "'>" + Formater.interval(value) + "</font>"));
				seperator = true;
			}
			durationSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>)" + "</font>"));
		}
	}

	/**
	 * Unlike the duration and length formatters, this writes the parentheses and the volume unit
	 * even when the map is empty, giving the total followed by "()" and the unit.
	 */
	public final void formatConsumption(Unit unit, TextView consumptionSummary, Group actualGroup) {
		final String colorWhite = "#ffffff";

		// Forces '.' as the decimal separator whatever the locale. "0.00" always prints two
		// decimals, for example 7.456 becomes "7.46".
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		DecimalFormat df = new DecimalFormat("0.00");
		df.setDecimalFormatSymbols(dfs);

		String volumeUnitType = unit.getMeasuringUnit().volume;

		JourneyTypeManager journeyTypeManager = actualGroup.getJourneyTypeManager();

		consumptionSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>" + df.format(getConsumption()) + "</font>"));


		consumptionSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>&nbsp;" + "(" + "</font>"));
		boolean seperator = false;
			for (Map.Entry<Integer, Double> entry : (Set<Map.Entry<Integer, Double>>) consumption.entrySet()) {

				if (seperator) {
					consumptionSummary.append(Html.fromHtml("<font color='" + colorWhite + "'> / </font>"));
					seperator = false;
				}

				int journeyTypeBackgroundColor = journeyTypeManager.getJourneyType(entry.getKey()).getBackgroundColor();
				String hexColor = colorToHex(journeyTypeBackgroundColor);
				Double value = entry.getValue();
				consumptionSummary.append(Html.fromHtml("<font color='#" + hexColor + "'>" + df.format(value) + "</font>"));
				seperator = true;
			}

			// The volume unit follows the closing parenthesis, not each value.
			consumptionSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>) " + volumeUnitType + "</font>"));
		
	}

	/**
	 * Same layout as formatConsumption, but the unit is a currency symbol that the group resolves
	 * from the unit's currency setting; an empty map still prints "()".
	 */
	public final void formatFuelCosts(Unit unit, TextView fuelCostsSummary, Group actualGroup) {
		final String colorWhite = "#ffffff";

		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		DecimalFormat df = new DecimalFormat("0.00");
		df.setDecimalFormatSymbols(dfs);

		// Resolves the currency symbol through the group using the unit's setting.
		String currencyType = actualGroup.getCurrencySymbol(unit.getSetting().currency);

		JourneyTypeManager journeyTypeManager = actualGroup.getJourneyTypeManager();

		fuelCostsSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>" + df.format(getFuelCosts()) + "</font>"));
		fuelCostsSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>&nbsp;" + "(" + "</font>"));
		boolean seperator = false;
			for (Map.Entry<Integer, Double> entry : (Set<Map.Entry<Integer, Double>>) fuelCosts.entrySet()) {
				if (seperator) {
					fuelCostsSummary.append(Html.fromHtml("<font color='" + colorWhite + "'> / </font>"));
					seperator = false;
				}
				int journeyTypeBackgroundColor = journeyTypeManager.getJourneyType(entry.getKey()).getBackgroundColor();
				String hexColor = colorToHex(journeyTypeBackgroundColor);
				Double fuelCosts = entry.getValue();
				fuelCostsSummary.append(Html.fromHtml("<font color='#" + hexColor + "'>" + df.format(fuelCosts) + "</font>"));
				seperator = true;
			}

			fuelCostsSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>)" + " " + currencyType + "</font>"));
		
	}

    /**
     * Prints the one-decimal total from getLength using Double.toString, for example "15.0". The
     * breakdown and the distance unit appear only when the total is above 0, so a zero total shows
     * no unit.
     */
    public final void formatLength(Unit unit, TextView lengthSummary, Group actualGroup) {
        final String colorWhite = "#ffffff";

        String distanceUnitType = unit.getMeasuringUnit().distance;
        JourneyTypeManager journeyTypeManager = actualGroup.getJourneyTypeManager();
        Double summaryLength = getLength();
        lengthSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>" + summaryLength.toString() + "</font>"));
        if (summaryLength > 0) {
            lengthSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>&nbsp;" + "(" + "</font>"));
            boolean seperator = false;

                for (Map.Entry<Integer, Double> entry : (Set<Map.Entry<Integer, Double>>) length.entrySet()) {
                    if (seperator) {
                        lengthSummary.append(Html.fromHtml("<font color='" + colorWhite + "'> / </font>"));
                        seperator = false;
                    }
                    int journeyTypeBackgroundColor = journeyTypeManager.getJourneyType(entry.getKey()).getBackgroundColor();
                    String hexColor = colorToHex(journeyTypeBackgroundColor);
                    Double value = entry.getValue();
                    // Parts are rounded to two decimals while the total uses one, so the parts may
                    // not add up exactly to the shown total. Example: 3.456 becomes
                    // Math.round(345.6) = 346, then 3.46.
                    double roundedValue = Math.round(value * 100) / 100.0;
                    lengthSummary.append(Html.fromHtml("<font color='#" + hexColor + "'>" + roundedValue + "</font>"));
                    seperator = true;
                }

                lengthSummary.append(Html.fromHtml("<font color='" + colorWhite + "'>)" + " " + distanceUnitType + "</font>"));
            }

    }

	/**
	 * Drops alpha, zero-pads each channel, then upper-cases, and callers prepend '#'. Example:
	 * rgb(201, 230, 176) gives "c9e6b0", then "C9E6B0"; a channel of 5 gives "05".
	 */
	public final String colorToHex(Integer color) {
		Integer red = Color.red(color);
		Integer green = Color.green(color);
		Integer blue = Color.blue(color);
		// two hex digits per channel
		String redHex = String.format("%02x", red);
		String greenHex = String.format("%02x", green);
		String blueHex = String.format("%02x", blue);
		return (redHex + greenHex + blueHex).toUpperCase();
	}
}
