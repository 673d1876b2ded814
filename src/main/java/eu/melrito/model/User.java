package eu.melrito.model;

import libs.org.json.JSONArray;

/**
 * A user of the group, built from a row [id, name].
 */
public class User {

	public String name;

	public User(JSONArray row) {
		// Only the name at index 1 is kept; the id at index 0 is not stored.
		this.name = row.getString(1);
	}

	public String getName() {
		return name;
	}
}
