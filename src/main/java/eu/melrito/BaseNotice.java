/*
 * Base for parcelable notice records that map a numeric event type code to a display string, an
 * icon drawable and an icon name. getTypeResource is the one lookup table for the string and
 * drawable, and getIcon and getTypeName each read one slot of it. getIconNameForBaloonLayout holds
 * a separate table of names over the same set of codes. Subclasses supply position, coordinates
 * and time, and must also provide the Parcelable methods, since this class declares none.
 */
package eu.melrito;

import android.content.Context;
import android.os.Parcelable;

import nv.logistic.R;

public abstract class BaseNotice implements Parcelable  {
	
    /**
     * Event code read by every lookup here; a code with no case falls back to the unknown entry.
     */
    public int type;

    /**
     * Pure lookup that depends only on its argument, so it works without an instance. A code not
     * listed, such as 12, 22, 27 or 44, gets the unknown string and icon.
     */
    public static int[] getTypeResource(int type) {
		// Slot 0 holds a string resource id and slot 1 a drawable resource id; each case fills
		// both, and so does the default.
		int resources[] = new int[2];
		// The codes are not contiguous; besides the runs 1 to 60, one large code, 1011001, has its
		// own entry.
		switch (type) {
		case 1:
			resources[0] = R.string.notice_1_unit_start;
			resources[1] = R.drawable.notice_begin_trip;
			break;
		case 2:
			resources[0] = R.string.notice_2_unit_stopped;
			resources[1] = R.drawable.notice_stopped;
			break;
		case 3:
			resources[0] = R.string.notice_3_unit_enter_geofence;
			resources[1] = R.drawable.notice_enters_geofence;
			break;
		case 4:
			resources[0] = R.string.notice_4_unit_leaves_geofence;
			resources[1] = R.drawable.notice_leaves_geofence;
			break;
		case 5:
			resources[0] = R.string.notice_5_unit_enter_any_geofence;
			resources[1] = R.drawable.notice_enters_any_geofence;
			break;
		case 6:
			resources[0] = R.string.notice_6_unit_leaves_any_geofence;
			resources[1] = R.drawable.notice_leaves_any_geofence;
			break;

		case 7:
			resources[0] = R.string.notice_7_date_received;
			resources[1] = R.drawable.notice_data_receive;
			break;
		case 8:
			resources[0] = R.string.notice_8_data_not_send;
			resources[1] = R.drawable.notice_data_not_received;
			break;
		case 9:
			resources[0] = R.string.notice_9_data_from_input;
			resources[1] = R.drawable.notice_input_data;
			break;
		case 10:
			resources[0] = R.string.notice_10_voltage_decrease;
			resources[1] = R.drawable.notice_voltage_decrease;
			break;

		case 11:
			resources[0] = R.string.notice_11_speed_limit_ex;
			resources[1] = R.drawable.notice_speed_limit;
			break;
		case 14:
			resources[0] = R.string.notice_14_fuel_lost;
			resources[1] = R.drawable.notice_fuel_lost;
			break;
		case 15:
			resources[0] = R.string.notice_15_battery;
			resources[1] = R.drawable.notice_battery;
			break;
		case 16:
			resources[0] = R.string.notice_16_sos;
			resources[1] = R.drawable.notice_sos;
			break;
		case 17:
			resources[0] = R.string.notice_17_power_up;
			resources[1] = R.drawable.notice_power_up;
			break;
		case 18:
			resources[0] = R.string.notice_18_power_down;
			resources[1] = R.drawable.notice_power_down;
			break;
		case 19:
			resources[0] = R.string.notice_19_unit_crossed_geofence;
			resources[1] = R.drawable.notice_crossed_geofence;
			break;
		case 20:
			resources[0] = R.string.notice_20_nit_crossed_any_geofence;
			resources[1] = R.drawable.notice_crossed_any_geofence;
			break;
		case 21:
			resources[0] = R.string.notice_21_motion_without_ignition;
			resources[1] = R.drawable.notice_motion_without_ignition;
			break;

		case 23:
			resources[0] = R.string.notice_23_route_start;
			resources[1] = R.drawable.notice_on_route_start;
			break;
		case 24:
			resources[0] = R.string.notice_24_route_end;
			resources[1] = R.drawable.notice_on_route_end;
			break;
		case 25:
			resources[0] = R.string.notice_25_route;
			resources[1] = R.drawable.notice_on_route;
			break;
		case 26:
			resources[0] = R.string.notice_26_unit_off_route;
			resources[1] = R.drawable.notice_off_of_route;
			break;

		case 30:
			resources[0] = R.string.notice_30_unit_not_started;
			resources[1] = R.drawable.notice_not_start;
			break;
		case 31:
			resources[0] = R.string.notice_31_unit_stopped_in_group;
			resources[1] = R.drawable.notice_stop_in_group;
			break;
		case 32:
			resources[0] = R.string.notice_32_unit_not_left_geo;
			resources[1] = R.drawable.notice_not_left_geofence;
			break;
		case 33:
			resources[0] = R.string.notice_33_technical_control;
			resources[1] = R.drawable.notice_technical_control;
			break;
		case 34:
			resources[0] = R.string.notice_34_service;
			resources[1] = R.drawable.notice_service;
			break;
		case 35:
			resources[0] = R.string.notice_35_reminder;
			resources[1] = R.drawable.notice_reminder;
			break;
		case 36:
			resources[0] = R.string.notice_36_invalid_data_with_ignition;
			resources[1] = R.drawable.notice_invalid_data;
			break;
		case 37:
			resources[0] = R.string.notice_37_sleep_mode_begin;
			resources[1] = R.drawable.notice_sleep_mode_start;
			break;
		case 38:
			resources[0] = R.string.notice_38_sleep_mode_end;
			resources[1] = R.drawable.notice_sleep_mode_end;
			break;
		case 39:
			resources[0] = R.string.notice_39_unit_stopped_more_than;
			resources[1] = R.drawable.notice_stopped_more_than;
			break;
		case 40:
			resources[0] = R.string.notice_40_no_event;
			resources[1] = R.drawable.notice_no_event;
			break;
		case 41:
			resources[0] = R.string.notice_41_unauthorized_rider;
			resources[1] = R.drawable.notice_unauthorized_rider;
			break;
		case 42:
			resources[0] = R.string.notice_42_alarm_emm;
			resources[1] = R.drawable.notice_alarm_emm;
			break;
		case 43:
			resources[0] = R.string.notice_43_traveled_since_last_reful;
			resources[1] = R.drawable.notice_traveled_from_refueling;
			break;
		case 47:
			resources[0] = R.string.notice_47_no_data_from_emm;
			resources[1] = R.drawable.notice_no_emm_data;
			break;
		case 48:
			resources[0] = R.string.notice_48_unit_not_in_geo;
			resources[1] = R.drawable.notice_is_not_in_geofence;
			break;
		case 49:
			resources[0] = R.string.notice_49_alarm_meter;
			resources[1] = R.drawable.notice_alarm_meter;
			break;
		case 50:
			resources[0] = R.string.notice_50_low_sms_count;
			resources[1] = R.drawable.notice_low_sms_count;
			break;
		case 51:
			resources[0] = R.string.notice_51_unit_entered_left_geo;
			resources[1] = R.drawable.notice_enter_or_leave_geofence;
			break;
		case 52:
			resources[0] = R.string.notice_52_data_limit;
			resources[1] = R.drawable.notice_data_limit;
			break;
			case 53:
				resources[0] = R.string.notice_53_licence;
				resources[1] = R.drawable.notice_license;
				break;
		case 54:
			resources[0] = R.string.notice_54_unit_dont_entered_geo;
			resources[1] = R.drawable.notice_doesnot_enter_geofence;
			break;
		case 60:
			resources[0] = R.string.notice_60_pet_reminder;
			resources[1] = R.drawable.notice_pet_reminder;
			break;
			case 1011001:
				resources[0] = R.string.notice_1011001_unit_received;
				resources[1] = R.drawable.notice_event_received;
				break;
		// Any code not matched above, including zero and negative values, ends here, so the array
		// is never left empty.
		default:
			resources[0] = R.string.notice_unknown_event;
			resources[1] = R.drawable.notice_unknown;
		}
		return resources;
	}

	/**
	 * Reads only the drawable slot; for example type 16 gives R.drawable.notice_sos.
	 */
	public int getIcon() {
		return getTypeResource(type)[1];
	}

	/**
	 * Returns a plain name string rather than a resource id. Its case list matches getTypeResource
	 * exactly, so a code added to one table needs an entry in the other to stay in step.
	 */
	public String getIconNameForBaloonLayout(){
		// Kept as the result for any code without a case, since the switch below has no default.
		String nameOfImage = "uknown";
		switch (type) {
			case 1:
				nameOfImage = "begin_trip";
				break;
			case 2:
				nameOfImage = "stoped";
				break;
			case 3:
				nameOfImage = "ent_geo";
				break;
			case 4:
				nameOfImage = "lea_geo";
				break;
			case 5:
				nameOfImage = "ent_any_geo";
				break;
			case 6:
				nameOfImage = "lea_any_geo";
				break;

			case 7:
				nameOfImage = "data_rec";
				break;
			case 8:
				nameOfImage = "data_not_rec";
				break;
			case 9:
				nameOfImage = "input_data";
				break;
			case 10:
				nameOfImage = "voltage_degrease";
				break;

			case 11:
				nameOfImage = "speed_limit";
				break;
			case 14:
				nameOfImage = "fuel_lost";
				break;
			case 15:
				nameOfImage = "batery";
				break;
			case 16:
				nameOfImage = "sos";
				break;
			case 17:
				nameOfImage = "power_up";
				break;
			case 18:
				nameOfImage = "power_down";
				break;
			case 19:
				nameOfImage = "crosed_geo";
				break;
			case 20:
				nameOfImage = "crosed_any_geo";
				break;
			case 21:
				nameOfImage = "not_out_ignition";
				break;

			case 23:
				nameOfImage = "route_start";
				break;
			case 24:
				nameOfImage = "route_end";
				break;
			case 25:
				nameOfImage = "on_route";
				break;
			case 26:
				nameOfImage = "off_of_route";
				break;

			case 30:
				nameOfImage = "not_start";
				break;
			case 31:
				nameOfImage = "stop_in_group";
				break;
			case 32:
				nameOfImage = "not_left_geo";
				break;
			case 33:
				nameOfImage = "tech_control";
				break;
			case 34:
				nameOfImage = "service";
				break;
			case 35:
				nameOfImage = "reminder";
				break;
			case 36:
				nameOfImage = "invalid_data";
				break;
			case 37:
				nameOfImage = "sleep_start";
				break;
			case 38:
				nameOfImage = "sleep_end";
				break;
			case 39:
				nameOfImage = "stoped_more_than";
				break;
			case 40:
				nameOfImage = "no_event";
				break;
			case 41:
				nameOfImage = "unauthor_rider";
				break;
			case 42:
				nameOfImage = "alarm_emm";
				break;
			case 43:
				nameOfImage = "traveled_from_refuel";
				break;
			case 47:
				nameOfImage = "no_emm_data";
				break;
			case 48:
				nameOfImage = "is_not_in_geo";
				break;
			case 49:
				nameOfImage = "alarm_meter";
				break;
			case 50:
				nameOfImage = "low_sms";
				break;
			case 51:
				nameOfImage = "ent_or_leav_geo";
				break;
			case 52:
				nameOfImage = "data_limit";
				break;
				case 53:
					nameOfImage = "lecense";
					break;
			case 54:
				nameOfImage = "doesnot_ent_geo";
				break;
			case 60:
				nameOfImage = "pet_reminder";
				break;
			// The large code has a name here just as it has a string and an icon in
			// getTypeResource.
			case 1011001:
				nameOfImage = "event_geo";
				break;
		}
		return nameOfImage;
	}

	public abstract String getPosition();

	public abstract Double getLat();

	public abstract Double getLng();

    /**
     * Resolves the string slot through the given Context, so the text follows that context's
     * locale; type 16 resolves R.string.notice_16_sos.
     */
    public String getTypeName(Context c) {
        return c.getString(getTypeResource(type)[0]);
    }

	/**
	 * Returned as an int; its unit is set by each subclass.
	 */
	public abstract int getTime();
}
