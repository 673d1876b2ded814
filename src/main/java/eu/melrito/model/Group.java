/*
 * Models a named group that carries its own JourneyTypeManager, a search key derived from the
 * name, and two index-aligned currency lists filled from JSON. setName keeps name and
 * normalizedName in step, and getText and getNormalizedText expose them for search. Parceling
 * writes id, name, normalizedName, the manager and both lists, and the Parcel constructor reads
 * them back in that same order.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

import eu.melrito.manager.JourneyTypeManager;
import eu.shared.Util.StringUtil;

import java.util.ArrayList;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

public class Group implements Parcelable, Searchable {

	/**
	 * Entry i of currencySymbolList is the symbol for entry i of currencyCodeList; setCurrencyList
	 * appends to both together to keep them aligned.
	 */
	public ArrayList currencyCodeList = new ArrayList(), currencySymbolList = new ArrayList();
	public JourneyTypeManager journeyTypeManager;

	public String name;

	// Normalized, lower-cased group name used for searching.
	public String normalizedName;
	public Integer id;

	public Group() {
		journeyTypeManager = new JourneyTypeManager();
	}

	public ArrayList getCurrencyCodeList() {
		return currencyCodeList;
	}

	public String getCurrencySymbol(String currencyCode) {
		// Finds the code's position and returns the symbol at that same index, so the code must
		// already be in currencyCodeList.
		int index = this.currencyCodeList.indexOf(currencyCode);
		return (String) this.currencySymbolList.get(index);
	}

	public Integer getId() {
		return id;
	}

	public JourneyTypeManager getJourneyTypeManager() {
		return journeyTypeManager;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getNormalizedText() {
		return normalizedName;
	}

	// implementation of the searchable interface
	@Override
	public String getText() {
		return this.getName();
	}

	public void setCurrencyList(JSONArray list) {
		try {
			int count = list.length();
			// Each element is a two-item array [code, symbol], e.g. ["EUR","€"] appends EUR and €
			// at the same index. Existing entries are kept, and a parse error stops the loop with
			// earlier entries still added.
			for (int i = 0; i < count; i++) {
				JSONArray items = list.getJSONArray(i);
				this.currencyCodeList.add(items.getString(0));
				this.currencySymbolList.add(items.getString(1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {

		this.name = name;
		// Recomputed on every rename so the search key always matches the current name.
		this.normalizedName = StringUtil.normalize(name).toLowerCase();
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.normalizedName);
		dest.writeParcelable(this.journeyTypeManager, 0);
		dest.writeStringList(this.currencyCodeList);
		dest.writeStringList(this.currencySymbolList);
	}

	public Group(Parcel parcelIn) {
		this.id = parcelIn.readInt();
		this.name = parcelIn.readString();
		this.normalizedName = parcelIn.readString();
		this.journeyTypeManager = parcelIn.readParcelable(JourneyTypeManager.class.getClassLoader());
		// readStringList fills the lists already created by the field initializers, in the order
		// they were written.
		parcelIn.readStringList(this.currencyCodeList);
		parcelIn.readStringList(this.currencySymbolList);
	}

	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

}
