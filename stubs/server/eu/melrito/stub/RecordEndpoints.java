// Part of the stand-in fleet server (stubs/server): fuelings, expenses, odometer readings and unit info (jobs-4.md #1-#3).
package eu.melrito.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

/**
 * Saves answer a list of error strings, empty when the record was stored. Stored fuelings and
 * expenses live in the state arrays "fuelings" and "expenses" (time in UTC seconds); the trip list
 * shows them through {@link #records}.
 */
final class RecordEndpoints {

    private RecordEndpoints() {
    }

    static void register() {
        StubServer.register("/cnt/mobile/saveFueling", RecordEndpoints::saveFueling);
        StubServer.register("/cnt/mobile/saveExpenses", RecordEndpoints::saveExpenses);
        StubServer.register("/cnt/mobile/saveOdometer", RecordEndpoints::saveOdometer);
        StubServer.register("/cnt/mobile/unitInfo", RecordEndpoints::unitInfo);
        ToolEndpoints.register();
    }

    /**
     * f_a id (edit), f_b unit, f_j local time, f_k full, f_p payment, f_h only the tank state, or
     * f_c quantity, f_d price per unit, f_e total, f_i VAT, f_f currency, f_l fuel type; f_g tank
     * value when not full; f_o with f_m odometer and f_q validating.
     */
    static Object saveFueling(Session session, Map<String, List<String>> params) {
        List<String> errors = new ArrayList<>();
        JSONObject unit = unit(session, params, "f_b", errors);
        JSONObject fueling = existing("fuelings", params, "f_a", unit, errors);
        if (!errors.isEmpty()) {
            return new JSONArray(errors);
        }
        boolean onlyTank = Endpoint.param(params, "f_h").equals("1");
        boolean full = Endpoint.param(params, "f_k").equals("1");
        double quantity = 0, price = 0, vat = 0;
        int fuelType = unit.getJSONObject("setting").getInt("fuelType");
        String currency = unit.getJSONObject("setting").getString("currency");
        if (!onlyTank) {
            quantity = number(params, "f_c", "Enter the quantity.", true, errors);
            price = number(params, "f_d", "Enter the price per unit.", true, errors);
            double total = number(params, "f_e", "Enter the total price.", true, errors);
            if (errors.isEmpty() && Math.abs(quantity * price - total) > Math.max(0.01, total * 0.001)) {
                errors.add("The total price does not match the quantity and the price per unit.");
            }
            vat = number(params, "f_i", "Enter the VAT.", false, errors);
            currency = currency(session, params, "f_f", errors);
            fuelType = integer(params, "f_l", "Choose the fuel type.", errors);
        }
        double tank = 0;
        if (!full) {
            tank = number(params, "f_g", "Enter the fuel in the tank.", onlyTank, errors);
        }
        int odometer = -1;
        if (Endpoint.param(params, "f_o").equals("1")) {
            odometer = integer(params, "f_m", "Enter the odometer.", errors);
        }
        if (!errors.isEmpty()) {
            return new JSONArray(errors);
        }
        if (fueling == null) {
            fueling = create("fuelings").put("unit", unit.getInt("id"));
        }
        fueling.put("time", utc(unit, Endpoint.param(params, "f_j"))).put("quantity", quantity).put("pricePerUnit", price)
                .put("full", full ? 1 : 0).put("fuelType", fuelType).put("tankValue", tank)
                .put("paymentMethod", integer(params, "f_p", "", errors)).put("vat", vat).put("currency", currency);
        if (odometer >= 0) {
            odometer(unit, odometer, Endpoint.param(params, "f_q").equals("1"), false);
        }
        return new JSONArray();
    }

    /** e_a id (edit), e_b unit, e_c type, e_d price, e_e currency, e_f description, e_h local time, e_j payment, e_i VAT. */
    static Object saveExpenses(Session session, Map<String, List<String>> params) {
        List<String> errors = new ArrayList<>();
        JSONObject unit = unit(session, params, "e_b", errors);
        JSONObject expense = existing("expenses", params, "e_a", unit, errors);
        if (!errors.isEmpty()) {
            return new JSONArray(errors);
        }
        String type = Endpoint.param(params, "e_c");
        if (!Store.list("expenseTypes").toList().contains(type)) {
            errors.add("Choose the type of the expense.");
        }
        double price = number(params, "e_d", "Enter the price.", true, errors);
        String currency = currency(session, params, "e_e", errors);
        double vat = number(params, "e_i", "Enter the VAT.", false, errors);
        if (!errors.isEmpty()) {
            return new JSONArray(errors);
        }
        if (expense == null) {
            expense = create("expenses").put("unit", unit.getInt("id"));
        }
        expense.put("time", utc(unit, Endpoint.param(params, "e_h"))).put("type", type).put("price", price)
                .put("description", Endpoint.param(params, "e_f").trim()).put("vat", vat)
                .put("paymentMethod", integer(params, "e_j", "", errors)).put("currency", currency);
        return new JSONArray();
    }

    /** o_b unit, o_e local time, o_c odometer, o_d validating, o_f reading at a service. */
    static Object saveOdometer(Session session, Map<String, List<String>> params) {
        List<String> errors = new ArrayList<>();
        JSONObject unit = unit(session, params, "o_b", errors);
        if (!errors.isEmpty()) {
            return new JSONArray(errors);
        }
        int value = integer(params, "o_c", "Enter the odometer.", errors);
        if (!errors.isEmpty()) {
            return new JSONArray(errors);
        }
        odometer(unit, value, Endpoint.param(params, "o_d").equals("1"), Endpoint.param(params, "o_f").equals("1"));
        Store.list("odometers").put(new JSONObject().put("unit", unit.getInt("id"))
                .put("time", utc(unit, Endpoint.param(params, "o_e"))).put("value", value));
        return new JSONArray();
    }

    /**
     * d=unit, l[]=item ids: one answer entry per item, in the order asked. 2 engine state (0 = off,
     * the odometer can be entered), 3 service (1 = the unit has services, a reading can mark one done), 4 last position
     * time, 5 drivers [[id, name]], 6 module, 7 firewall, 8 IMEI, 9 phone, 10 last position [time, lat, lng] ([] while it has none), 11 GPRS (1 = on),
     * 12 short title, 13 fuel type, 14 second fuel type, 15 consumption type.
     */
    static Object unitInfo(Session session, Map<String, List<String>> params) {
        JSONObject unit = Store.byId("units", toInt(Endpoint.param(params, "d")));
        if (unit == null || !Store.maySee(session.user(), unit)) {
            return Answer.status(404);
        }
        JSONObject s = unit.getJSONObject("setting");
        JSONArray answer = new JSONArray();
        for (String item : Endpoint.params(params, "l[]")) {
            switch (item) {
                case "2" -> answer.put(moving(unit) ? 1 : 0);
                case "3" -> answer.put(unit.optInt("service") != 0 ? 1 : 0);
                case "4" -> answer.put(unit.getLong("time"));
                case "5" -> {
                    JSONArray drivers = new JSONArray();
                    for (Object o : Store.list("drivers")) {
                        JSONObject driver = (JSONObject) o;
                        drivers.put(new JSONArray().put(driver.getInt("id")).put(driver.getString("name")));
                    }
                    answer.put(drivers);
                }
                case "6" -> answer.put(unit.optString("modul"));
                case "7" -> answer.put(unit.optString("firewall"));
                case "8" -> answer.put(unit.optString("imei"));
                case "9" -> answer.put(unit.optString("phone"));
                case "10" -> answer.put(unit.getLong("time") == 0 ? new JSONArray()
                        : new JSONArray().put(unit.getLong("time")).put(unit.getDouble("lat")).put(unit.getDouble("lng")));
                case "11" -> answer.put(unit.optInt("gprs"));
                case "12" -> answer.put(unit.optString("shortTitle"));
                case "13" -> answer.put(s.getInt("fuelType"));
                case "14" -> answer.put(s.optInt("fuelType2"));
                case "15" -> answer.put(s.optInt("consumptionType", 1));
                default -> answer.put(JSONObject.NULL);
            }
        }
        return answer;
    }

    /**
     * The fueling (type 3) and expense (type 4) rows of a unit between from and to (UTC seconds,
     * inclusive), as the trip list carries them.
     */
    static List<JSONArray> records(int unitId, long from, long to) {
        List<JSONArray> rows = new ArrayList<>();
        for (Object o : Store.list("fuelings")) {
            JSONObject f = (JSONObject) o;
            if (f.getInt("unit") == unitId && f.getLong("time") >= from && f.getLong("time") <= to) {
                rows.add(new JSONArray().put(3).put(f.getInt("id")).put(f.getLong("time")).put(f.getDouble("quantity"))
                        .put(f.getDouble("pricePerUnit")).put(f.getInt("full")).put(f.getInt("fuelType"))
                        .put(f.getDouble("tankValue")).put(f.getInt("paymentMethod")).put(f.getDouble("vat"))
                        .put(f.getString("currency")));
            }
        }
        for (Object o : Store.list("expenses")) {
            JSONObject e = (JSONObject) o;
            if (e.getInt("unit") == unitId && e.getLong("time") >= from && e.getLong("time") <= to) {
                rows.add(new JSONArray().put(4).put(e.getInt("id")).put(e.getLong("time")).put(e.getString("type"))
                        .put(e.getDouble("price")).put(e.getString("description")).put(e.getDouble("vat"))
                        .put(e.getInt("paymentMethod")).put(e.getString("currency")));
            }
        }
        return rows;
    }

    /** Cars move in state 2, trackers in 101, 102 and 108 (the app's Unit.isMoving). */
    static boolean moving(JSONObject unit) {
        int state = unit.getInt("state");
        return state == 2 || state == 101 || state == 102 || state == 108;
    }

    /** A new reading becomes the unit's total distance; a reading at a service also restarts its intervals. */
    static void odometer(JSONObject unit, int value, boolean validating, boolean service) {
        unit.put("totalDistance", value);
        if (validating) {
            unit.put("validatedOdometer", value);
        }
        if (service) {
            for (Object o : Store.list("services")) {
                JSONObject s = (JSONObject) o;
                if (s.getInt("unit") == unit.getInt("id") && s.getInt("type") == 0) {
                    s.put("lastDone", value);
                }
            }
        }
    }

    /** The unit named by the field if the session's user may see it; otherwise an error is added. */
    static JSONObject unit(Session session, Map<String, List<String>> params, String name, List<String> errors) {
        JSONObject unit = Store.byId("units", toInt(Endpoint.param(params, name)));
        if (unit == null || !Store.maySee(session.user(), unit)) {
            errors.add("The unit is not available.");
            return null;
        }
        return unit;
    }

    /** The record to edit when the id field was sent (null for a new one); it must belong to the unit. */
    static JSONObject existing(String list, Map<String, List<String>> params, String name, JSONObject unit, List<String> errors) {
        if (unit == null || Endpoint.param(params, name).isEmpty()) {
            return null;
        }
        JSONObject record = Store.byId(list, toInt(Endpoint.param(params, name)));
        if (record == null || record.getInt("unit") != unit.getInt("id")) {
            errors.add("The record no longer exists.");
            return null;
        }
        return record;
    }

    /** A new record with the next free id, added to the state array. */
    static JSONObject create(String list) {
        int id = 1;
        for (Object o : Store.list(list)) {
            id = Math.max(id, ((JSONObject) o).getInt("id") + 1);
        }
        JSONObject record = new JSONObject().put("id", id);
        Store.list(list).put(record);
        return record;
    }

    /** The app sends wall-clock seconds of the unit's time zone; stored times are UTC. */
    static long utc(JSONObject unit, String local) {
        long time = toInt(local);
        TimeZone zone = TimeZone.getTimeZone(unit.getJSONObject("setting").getString("timezone"));
        return time - zone.getOffset((time - zone.getRawOffset() / 1000) * 1000) / 1000;
    }

    /** A decimal number (comma or point); required ones must be given, and none may be negative. */
    static double number(Map<String, List<String>> params, String name, String error, boolean required, List<String> errors) {
        String value = Endpoint.param(params, name).trim().replace(',', '.');
        if (value.isEmpty() && !required) {
            return 0;
        }
        try {
            double number = Double.parseDouble(value);
            if (number >= 0 && (!required || number > 0)) {
                return number;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        errors.add(error);
        return 0;
    }

    static int integer(Map<String, List<String>> params, String name, String error, List<String> errors) {
        try {
            int value = Integer.parseInt(Endpoint.param(params, name).trim());
            if (value >= 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        if (!error.isEmpty()) {
            errors.add(error);
        }
        return 0;
    }

    /** A currency code of the session's group. */
    static String currency(Session session, Map<String, List<String>> params, String name, List<String> errors) {
        String code = Endpoint.param(params, name);
        for (Object o : Store.byId("groups", session.group).getJSONArray("currencies")) {
            if (((JSONArray) o).getString(0).equalsIgnoreCase(code)) {
                return ((JSONArray) o).getString(0);
            }
        }
        errors.add("Choose a currency of the group.");
        return code;
    }

    static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
