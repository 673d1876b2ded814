/*
 * Builds an ordered list of integer option codes from a unit's license and permission bits, then
 * turns those codes into grouped menu items. The constructor fills the list once; getMenuList
 * reads it, adds or drops the route plan code 1039 on each call, and sorts each code into one of
 * five groups through a switch. The list is carried across components by Parcelable as a plain
 * Integer list and by Serializable as a field.
 */
package eu.melrito.model.unit;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.solledor.nil.util.Configuration;

import eu.melrito.model.MenuItem;
import eu.melrito.model.MenuItemGroup;
import eu.melrito.util.AppState;

import java.io.Serializable;
import java.util.ArrayList;

import nv.logistic.R;

public class Option implements Parcelable, Serializable {
	private static final long serialVersionUID = 1201174243897054611L;
	/**
	 * Insertion order is the order of items inside each menu group, since getMenuList walks the
	 * list front to back.
	 */
	private final ArrayList<Integer> setting = new ArrayList<>();

	/**
	 * Rebuilds the code list that writeToParcel wrote; the class loader lets readList restore the
	 * Integer elements.
	 */
	public Option(Parcel in) {
        in.readList(setting, Integer.class.getClassLoader());
	}

	/**
	 * Chooses codes by license state: a licensed unit gets the full set subject to its
	 * permissions, licenses 4 and 1 get calendar, odometer and unit settings, license 99 gets
	 * calendar and unit settings, and any other license gets only the odometer.
	 */
	public Option(Unit unit, Integer hasNotificationList, boolean hasRoutePlanList, boolean hasNotification, int apiVer) {
		if (unit.isLicenseOk()) {
			//realtime
			if (unit.hasPermission(1)) {
				setting.add(1030);
			}
			// Start - SENSOR DATA
			if (!unit.getSensorData().isEmpty()) {
				setting.add(1041);
			}
			// End - SENSOR DATA
			//trip
			if (unit.hasPermission(4)) {
				setting.add(1025);
				setting.add(1026);
				setting.add(1033);
			}
			//trip request
            if (unit.hasPermission(67108864)) {
                setting.add(1040);
            }
			//odometer
			if (!unit.isTracker() && unit.hasPermission(2)) {
				setting.add(1027);
			}
			//rt video
			if ((hasNotificationList & 0x0405) > 0) {
				setting.add(1029);
			}
			//action button list
            if (unit.hasPermission(4194304)) {
                setting.add(1036);
            }
			//service
            if (unit.hasPermission(524288)) {
                if ((unit.hasService())) {
                    setting.add(1031);
                }
            }
			//file
			setting.add(1038);
			//contracts
            if (unit.hasPermission(2097152)) {
                setting.add(1034);
            }
			//save sms localization
            if (unit.hasPermission(262144)) {
                setting.add(1028);
            }
			//unit setting
			if (apiVer >= 30) {
				setting.add(1032);
			}
			//navigation
			if (unit.getTime() > 0) {
				setting.add(1035);
			}
			//notification
			if (hasNotification) {
				setting.add(1037);
			}
		} else if (unit.getLicense() == 4 || unit.getLicense() == 1) {
			//calendar
			if (unit.hasPermission(4)) {
				setting.add(1033);
			}
			//odometer
			if (!unit.isTracker()) {
				if (unit.hasPermission(2)) {
					setting.add(1027);
				}
			}
			//unit setting
			if (apiVer >= 30) {
				setting.add(1032);
			}
		} else if (unit.getLicense() == 99) {
			//calendar
			if (unit.hasPermission(4)) {
				setting.add(1033);
			}
			//unit setting
			if (apiVer >= 30) {
				setting.add(1032);
			}
		} else {
			//local - only odometer
			if (!unit.isTracker() && unit.hasPermission(2)) {
				setting.add(1027);
			}
		}

	}

	public ArrayList getSetting() {
		return setting;
	}

	public int size() {
		return setting.size();
	}

	/**
	 * Returns the non-empty MenuItemGroup objects in the fixed order realtime, trips, additional,
	 * navigation, other, or null when none has items, so callers must handle null. It also changes
	 * setting: 1039 is added when the unit has route plans and hasRoutePlanList is true, and
	 * removed otherwise, so the stored list and any later parcel reflect the last call.
	 */
	public ArrayList getMenuList(Context ctx, Unit unit, boolean hasRoutePlanList) {
		Integer license = unit.getLicense();
		ArrayList<MenuItemGroup> menu = new ArrayList<>();
		MenuItemGroup realtimeGroup = new MenuItemGroup(ctx.getString(R.string.group_realtime));
		MenuItemGroup tripGroup = new MenuItemGroup(ctx.getString(R.string.group_trips));
		MenuItemGroup extraGroup = new MenuItemGroup(ctx.getString(R.string.group_add));
		MenuItemGroup navigationGroup = new MenuItemGroup(ctx.getString(R.string.group_navigation));
		MenuItemGroup otherGroup = new MenuItemGroup(ctx.getString(R.string.group_other));
		// A nonzero license maps every stored code; license 0 shows only the odometer item, and
		// only if code 1027 is present.
		if (license != 0) {
			//route plan list
			if (unit.getRoutePlanList().size() > 0 && hasRoutePlanList) {
				// The indexOf check keeps repeated calls from appending 1039 more than once.
				if (setting.indexOf(1039) == -1) {
					setting.add(1039);
				}
			} else {
				if (unit.getRoutePlanList().size() == 0 || !hasRoutePlanList) {
					if (setting.indexOf(1039) != -1) {
						// The cast makes remove look up the value 1039 instead of treating it as
						// an index, which would throw or delete the wrong element.
						setting.remove((Integer) 1039);
					}
				}
			}
			for (Integer el : setting) {
				switch (el) {
					case 1025:
                        String tripGroupTitle = ctx.getString(R.string.option_trip_list);
						tripGroup.addItem(new MenuItem(R.drawable.menu_last_trips, tripGroupTitle, el));
						break;
					// Code 1026 stays in the list but produces no menu item.
					case 1026:
						break;
					case 1027:
                        String odoMeterGroup = ctx.getString(R.string.option_odometer);
						extraGroup.addItem(new MenuItem(R.drawable.menu_odometer, odoMeterGroup, el));
						break;
					case 1028:
                        String smsLocalizationGroup = ctx.getString(R.string.unit_option_sms_localization);
						otherGroup.addItem(new MenuItem(R.drawable.menu_sms_localization, smsLocalizationGroup, el));
						break;
					case 1029:
						// The realtime items are shown only while the unit's license is currently
						// valid, independent of when the code was added.
						if (unit.isLicenseOk()) {
                            String rtVideoGroup = ctx.getString(R.string.option_rt_video);
							realtimeGroup.addItem(new MenuItem(R.drawable.menu_video, rtVideoGroup, el));
						}
						break;
					case 1030:
						if (unit.isLicenseOk()) {
                            String realTimeGroup = ctx.getString(R.string.option_realtime);
							realtimeGroup.addItem(new MenuItem(R.drawable.menu_map, realTimeGroup, el));
						}
						break;
					case 1031:
                        String serviceGroup = ctx.getString(R.string.option_service);
						otherGroup.addItem(new MenuItem(R.drawable.menu_service, serviceGroup, el));
						break;
					case 1032:
                        String unitSetting = ctx.getString(R.string.unit_setting);
						otherGroup.addItem(new MenuItem(R.drawable.menu_settings, unitSetting, el));
						break;
					case 1033:
                        String navigationGroup1 = ctx.getString(R.string.calendar);
						tripGroup.addItem(new MenuItem(R.drawable.menu_calendar, navigationGroup1, el));
						break;
					case 1034:
                        String contractsGroup = ctx.getString(R.string.contracts);
						otherGroup.addItem(new MenuItem(R.drawable.menu_contracts, contractsGroup, el));
						break;
					case 1035:
                        String navigationGroup2 = ctx.getString(R.string.navigation);
						navigationGroup.addItem(new MenuItem(R.drawable.menu_navigate, navigationGroup2, el));
						break;
					case 1036:
                        String actionButtonsGroup = ctx.getString(R.string.option_action_buttons);
						otherGroup.addItem(new MenuItem(R.drawable.menu_buttons, actionButtonsGroup, el));
						break;
					case 1037:
						String unitNofificationGroup;
						int bellId;
						// The stored flag is keyed by the user nick, the literal text and the unit
						// id, defaulting to false; when true the item offers removal with a green
						// bell, otherwise addition with a black bell.
						if (Configuration.getBoolean(ctx, AppState.getUserNick() + "unit.has.notification" + unit.getId(), Boolean.FALSE)) {
                            unitNofificationGroup = ctx.getString(R.string.remove_notification);
							bellId = R.drawable.menu_notification_green;
						} else {
                            unitNofificationGroup = ctx.getString(R.string.add_notification);
							bellId = R.drawable.menu_notification_black;
						}
						otherGroup.addItem(new MenuItem(bellId, unitNofificationGroup, el));
						break;
					case 1038:
                        String addFileGroup = ctx.getString(R.string.option_add_file);
						extraGroup.addItem(new MenuItem(R.drawable.menu_file, addFileGroup, el));
						break;
					case 1039:
                        String routePlanGroup = ctx.getString(R.string.route_plan);
						navigationGroup.addItem(new MenuItem(R.drawable.menu_map_standard, routePlanGroup, el));
						break;
					case 1040:
                        String tripRequestGroup = ctx.getString(R.string.menu_trip_request);
						extraGroup.addItem(new MenuItem(R.drawable.menu_trip_request, tripRequestGroup, el));
						break;
					// Start - SENSOR DATA
					case 1041:
                        String sensorDataTitle = ctx.getString(R.string.sensor_data_unit_menu_title);
						otherGroup.addItem(new MenuItem(R.drawable.ic_sensor_es_thermometer, sensorDataTitle, el));
						break;
					// End - SENSOR DATA
					default:
						break;
				}
			}
		} else {
			if (license != 1 && license != 4) {
				boolean hasOdometer = false;
				// Any occurrence of 1027 sets the flag, and a single odometer item is added
				// however many times the code appears.
				for (Integer el : setting) {
					if (el == 1027) {
						hasOdometer = true;
					}
				}
				if (hasOdometer) {
                    String odoMeterGroup = ctx.getString(R.string.option_odometer);
					extraGroup.addItem(new MenuItem(R.drawable.menu_odometer, odoMeterGroup, 1027));
				}
			}
		}

		if (realtimeGroup.size() > 0) {
			menu.add(realtimeGroup);
		}
		if (tripGroup.size() > 0) {
			menu.add(tripGroup);
		}
		if (extraGroup.size() > 0) {
			menu.add(extraGroup);
		}
		if (navigationGroup.size() > 0) {
			menu.add(navigationGroup);
		}
		if (otherGroup.size() > 0) {
			menu.add(otherGroup);
		}

		if (menu.size() > 0) {
			return menu;
		} else {
			return null;
		}

	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(setting);
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
