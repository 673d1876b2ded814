// Part of the stand-in fleet server (stubs/server): contracts, services, files, trip requests, unit settings and action buttons (jobs-4.md #4-#13).
package eu.melrito.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

/**
 * Saves answer a list of error strings, empty when stored. State arrays: contracts and
 * contractAssignments, services, files and documents, tripRequests, actionButtons; unit settings
 * are kept on the unit itself.
 */
final class ToolEndpoints {

    private ToolEndpoints() {
    }

    static void register() {
        StubServer.register("/cnt/mobile/contractList", ToolEndpoints::contractList);
        StubServer.register("/cnt/mobile/saveContractAssign", ToolEndpoints::saveContractAssign);
        StubServer.register("/cnt/mobile/serviceList", ToolEndpoints::serviceList);
        StubServer.register("/cnt/mobile/uploadFile", ToolEndpoints::uploadFile);
        StubServer.register("/cnt/mobile/saveDocument", ToolEndpoints::saveDocument);
        StubServer.register("/cnt/mobile/saveTripRequest", ToolEndpoints::saveTripRequest);
        StubServer.register("/cnt/mobile/saveGpsUnit", ToolEndpoints::saveGpsUnit);
        StubServer.register("/cnt/mobile/actionButtonList", ToolEndpoints::actionButtonList);
        StubServer.register("/cnt/mobile/updateActionButtonList", ToolEndpoints::updateActionButtonList);
    }

    /**
     * d=unit: [assigned to the unit, assigned to no unit], rows [id, name, label, description,
     * firm from, firm to, history id, history tag].
     */
    static Object contractList(Session session, Map<String, List<String>> params) {
        List<String> errors = new ArrayList<>();
        JSONObject unit = RecordEndpoints.unit(session, params, "d", errors);
        if (unit == null) {
            return new JSONArray(errors);
        }
        JSONArray assigned = new JSONArray();
        JSONArray unassigned = new JSONArray();
        for (Object o : Store.list("contracts")) {
            JSONObject contract = (JSONObject) o;
            JSONObject assignment = assignment(contract.getInt("id"));
            JSONArray row = new JSONArray().put(contract.getInt("id")).put(contract.getString("name"))
                    .put(contract.getString("label")).put(contract.optString("description"))
                    .put(contract.optString("firmFrom")).put(contract.optString("firmTo"));
            if (assignment == null) {
                unassigned.put(row.put(0).put(""));
            } else if (assignment.getInt("unit") == unit.getInt("id")) {
                assigned.put(row.put(assignment.getInt("id")).put(assignment.getString("tag")));
            }
        }
        return new JSONArray().put(assigned).put(unassigned);
    }

    /** ch_b unit; ch_c contract with ch_d history tag assigns it, ch_a history id unassigns. */
    static Object saveContractAssign(Session session, Map<String, List<String>> params) {
        List<String> errors = new ArrayList<>();
        JSONObject unit = RecordEndpoints.unit(session, params, "ch_b", errors);
        if (unit == null) {
            return new JSONArray(errors);
        }
        JSONArray assignments = Store.list("contractAssignments");
        if (!Endpoint.param(params, "ch_a").isEmpty()) {
            int historyId = RecordEndpoints.toInt(Endpoint.param(params, "ch_a"));
            for (int i = 0; i < assignments.length(); i++) {
                JSONObject a = assignments.getJSONObject(i);
                if (a.getInt("id") == historyId && a.getInt("unit") == unit.getInt("id")) {
                    assignments.remove(i);
                    return new JSONArray();
                }
            }
            return new JSONArray().put("The contract is not assigned to this unit.");
        }
        JSONObject contract = Store.byId("contracts", RecordEndpoints.toInt(Endpoint.param(params, "ch_c")));
        String tag = Endpoint.param(params, "ch_d").trim();
        if (contract == null) {
            errors.add("The contract does not exist.");
        } else if (assignment(contract.getInt("id")) != null) {
            errors.add("The contract is already assigned.");
        }
        if (tag.isEmpty()) {
            errors.add("Enter the history tag.");
        }
        if (!errors.isEmpty()) {
            return new JSONArray(errors);
        }
        int id = 1;
        for (Object o : assignments) {
            id = Math.max(id, ((JSONObject) o).getInt("id") + 1);
        }
        assignments.put(new JSONObject().put("id", id).put("unit", unit.getInt("id"))
                .put("contract", contract.getInt("id")).put("tag", tag));
        return new JSONArray();
    }

    static JSONObject assignment(int contractId) {
        for (Object o : Store.list("contractAssignments")) {
            if (((JSONObject) o).getInt("contract") == contractId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * d=unit; with s_b service and s_a 0 it is confirmed as done (at the odometer s_c for type 0,
     * else at the unit's odometer), with s_a 1 deleted. Answers the unit's services [id, type,
     * state, name, odometer of the next service, used part of the interval].
     */
    static Object serviceList(Session session, Map<String, List<String>> params) {
        List<String> errors = new ArrayList<>();
        JSONObject unit = RecordEndpoints.unit(session, params, "d", errors);
        if (unit == null) {
            return new JSONArray(errors);
        }
        JSONArray services = Store.list("services");
        int chosen = RecordEndpoints.toInt(Endpoint.param(params, "s_b"));
        for (int i = 0; i < services.length(); i++) {
            JSONObject s = services.getJSONObject(i);
            if (s.getInt("id") != chosen || s.getInt("unit") != unit.getInt("id")) {
                continue;
            }
            if (Endpoint.param(params, "s_a").equals("1")) {
                services.remove(i);
            } else if (Endpoint.param(params, "s_a").equals("0")) {
                int done = s.getInt("type") == 0 ? RecordEndpoints.toInt(Endpoint.param(params, "s_c")) : unit.optInt("totalDistance");
                if (done >= 0) {
                    s.put("lastDone", done);
                }
            }
            break;
        }
        JSONArray answer = new JSONArray();
        for (Object o : services) {
            JSONObject s = (JSONObject) o;
            if (s.getInt("unit") == unit.getInt("id")) {
                int interval = s.getInt("interval");
                double used = (unit.optInt("totalDistance") - s.getInt("lastDone")) / (double) interval;
                answer.put(new JSONArray().put(s.getInt("id")).put(s.getInt("type")).put(s.getInt("state"))
                        .put(s.optString("name")).put(s.getInt("lastDone") + interval).put(Math.max(0, used)));
            }
        }
        return answer;
    }

    /** Multipart field r = the file: answers [reference] and keeps it until a document names it. */
    static Object uploadFile(Session session, Map<String, List<String>> params) {
        String content = Endpoint.param(params, "r");
        if (content.isEmpty()) {
            return Answer.status(400);
        }
        String ref = UUID.randomUUID().toString();
        Store.list("files").put(new JSONObject().put("ref", ref).put("user", session.user)
                .put("name", Endpoint.param(params, "r.filename")).put("contentType", Endpoint.param(params, "r.type"))
                .put("size", content.getBytes(StandardCharsets.ISO_8859_1).length));
        return new JSONArray().put(ref);
    }

    /**
     * c group, d_b object type (1 group, 2 unit), d_c object id, d_d "reference;name", d_e
     * document type, d_f description.
     */
    static Object saveDocument(Session session, Map<String, List<String>> params) {
        List<String> errors = new ArrayList<>();
        String type = Endpoint.param(params, "d_b");
        int objectId = RecordEndpoints.toInt(Endpoint.param(params, "d_c"));
        if (type.equals("2")) {
            JSONObject unit = Store.byId("units", objectId);
            if (unit == null || !Store.maySee(session.user(), unit)) {
                errors.add("The unit is not available.");
            }
        } else if (!type.equals("1") || Store.group(session.user(), String.valueOf(objectId), -1) == null) {
            errors.add("The group is not available.");
        }
        String[] file = Endpoint.param(params, "d_d").split(";", 2);
        JSONObject stored = null;
        for (Object o : Store.list("files")) {
            if (((JSONObject) o).getString("ref").equals(file[0]) && ((JSONObject) o).getString("user").equals(session.user)) {
                stored = (JSONObject) o;
            }
        }
        if (stored == null || file.length < 2 || file[1].isBlank()) {
            errors.add("The file was not uploaded.");
        }
        if (Store.byId("docTypes", RecordEndpoints.toInt(Endpoint.param(params, "d_e"))) == null) {
            errors.add("Choose the document type.");
        }
        if (!errors.isEmpty()) {
            return new JSONArray(errors);
        }
        RecordEndpoints.create("documents").put("objectType", RecordEndpoints.toInt(type)).put("objectId", objectId).put("file", file[0])
                .put("name", file[1]).put("docType", RecordEndpoints.toInt(Endpoint.param(params, "d_e")))
                .put("description", Endpoint.param(params, "d_f")).put("user", session.user);
        return new JSONArray();
    }

    /** tr_g unit, tr_b departure, tr_c arrival (optional), tr_h crew, tr_d origin, tr_e destination, tr_i reason. */
    static Object saveTripRequest(Session session, Map<String, List<String>> params) {
        List<String> errors = new ArrayList<>();
        JSONObject unit = RecordEndpoints.unit(session, params, "tr_g", errors);
        long departure = RecordEndpoints.toInt(Endpoint.param(params, "tr_b"));
        String arrival = Endpoint.param(params, "tr_c");
        if (departure <= 0) {
            errors.add("Choose the departure.");
        } else if (!arrival.isEmpty() && RecordEndpoints.toInt(arrival) <= departure) {
            errors.add("The arrival must be after the departure.");
        }
        String origin = Endpoint.param(params, "tr_d").trim();
        String destination = Endpoint.param(params, "tr_e").trim();
        if (origin.isEmpty()) {
            errors.add("Enter where the trip starts.");
        }
        if (destination.isEmpty()) {
            errors.add("Enter the destination.");
        }
        if (!errors.isEmpty()) {
            return new JSONArray(errors);
        }
        JSONObject request = RecordEndpoints.create("tripRequests").put("unit", unit.getInt("id"));
        request.put("departure", departure).put("origin", origin).put("destination", destination)
                .put("crew", Endpoint.param(params, "tr_h").trim()).put("reason", Endpoint.param(params, "tr_i").trim())
                .put("user", session.user);
        if (!arrival.isEmpty()) {
            request.put("arrival", RecordEndpoints.toInt(arrival));
        }
        return new JSONArray();
    }

    /**
     * gu_a unit, gu_b GPRS, gu_c IMEI, gu_d phone, gu_e title, gu_f short title, gu_g plate, gu_h and
     * gu_i fuel types, gu_j consumption type.
     */
    static Object saveGpsUnit(Session session, Map<String, List<String>> params) {
        List<String> errors = new ArrayList<>();
        JSONObject unit = RecordEndpoints.unit(session, params, "gu_a", errors);
        if (unit == null) {
            return new JSONArray(errors);
        }
        String title = Endpoint.param(params, "gu_e").trim();
        String imei = Endpoint.param(params, "gu_c").trim();
        String phone = Endpoint.param(params, "gu_d").trim();
        if (title.isEmpty()) {
            errors.add("Enter the name of the unit.");
        }
        if (!imei.matches("\\d{15}")) {
            errors.add("The IMEI has 15 digits.");
        }
        if (!phone.isEmpty() && !phone.matches("\\+?[0-9 ]{6,20}")) {
            errors.add("Enter the phone number in digits.");
        }
        if (!errors.isEmpty()) {
            return new JSONArray(errors);
        }
        unit.put("title", title).put("imei", imei).put("phone", phone).put("gprs", Endpoint.param(params, "gu_b").equals("1") ? 1 : 0)
                .put("shortTitle", Endpoint.param(params, "gu_f").trim());
        if (!Store.isTracker(unit)) {
            unit.put("plate", Endpoint.param(params, "gu_g").trim());
            unit.getJSONObject("setting").put("fuelType", RecordEndpoints.toInt(Endpoint.param(params, "gu_h")))
                    .put("fuelType2", RecordEndpoints.toInt(Endpoint.param(params, "gu_i")))
                    .put("consumptionType", RecordEndpoints.toInt(Endpoint.param(params, "gu_j")));
        }
        return new JSONArray();
    }

    /** d=unit: [id, type, name, colour, state] of the unit's buttons. */
    static Object actionButtonList(Session session, Map<String, List<String>> params) {
        JSONArray answer = new JSONArray();
        for (JSONObject button : buttons(session, params)) {
            answer.put(new JSONArray().put(button.getInt("id")).put(button.getInt("type")).put(button.getString("name"))
                    .put(button.getInt("color")).put(button.getInt("state")));
        }
        return answer;
    }

    /**
     * d=unit, with h=button and s=choice (1 activate or deactivate, 2 reset, 3 reset and activate)
     * the button's command is sent. A command is pending (2 activating, 5 deactivating) until the
     * next request, which finds it done (8 active, 1 inactive). Answers [id, state] of every button.
     */
    static Object updateActionButtonList(Session session, Map<String, List<String>> params) {
        List<JSONObject> buttons = buttons(session, params);
        JSONArray answer = new JSONArray();
        int chosen = RecordEndpoints.toInt(Endpoint.param(params, "h"));
        for (JSONObject button : buttons) {
            int state = button.getInt("state");
            if (state == 2) {
                button.put("state", 8);
            } else if (state == 5) {
                button.put("state", 1);
            }
            if (button.getInt("id") == chosen) {
                switch (Endpoint.param(params, "s")) {
                    case "1" -> button.put("state", state == 8 ? 5 : 2);
                    case "2" -> button.put("state", 1);
                    case "3" -> button.put("state", 2);
                    default -> {
                    }
                }
            }
            answer.put(new JSONArray().put(button.getInt("id")).put(button.getInt("state")));
        }
        return answer;
    }

    static List<JSONObject> buttons(Session session, Map<String, List<String>> params) {
        List<JSONObject> buttons = new ArrayList<>();
        JSONObject unit = RecordEndpoints.unit(session, params, "d", new ArrayList<>());
        if (unit != null) {
            for (Object o : Store.list("actionButtons")) {
                if (((JSONObject) o).getInt("unit") == unit.getInt("id")) {
                    buttons.add((JSONObject) o);
                }
            }
        }
        return buttons;
    }

    /**
     * The request body as form text; a multipart/form-data body (uploadFile) is parsed here instead
     * and gives "". Its plain fields go to params, a file part goes under its field name as
     * ISO-8859-1 text (byte for byte) with "name.filename" and "name.type" beside it.
     */
    static String form(String contentType, byte[] body, Map<String, List<String>> params) {
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            return new String(body, StandardCharsets.UTF_8);
        }
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || part.startsWith("--")) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = headers.replaceFirst("(?s).*?; name=\"([^\"]*)\".*", "$1");
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(content);
            if (headers.contains("filename=\"")) {
                params.computeIfAbsent(name + ".filename", k -> new ArrayList<>())
                        .add(headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
                params.computeIfAbsent(name + ".type", k -> new ArrayList<>())
                        .add(headers.matches("(?s).*Content-Type: *([^\r\n]+).*") ? headers.replaceFirst("(?s).*Content-Type: *([^\r\n]+).*", "$1") : "");
            }
        }
        return "";
    }
}
