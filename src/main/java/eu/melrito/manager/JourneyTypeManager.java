/*
 * Holds journey types keyed by their id and carries them through a Parcel. writeToParcel flattens
 * the map into a key list and a value list, both built from the same pass over the entries, and
 * the Parcel constructor reads both lists back and pairs them by index. The two lists must
 * therefore stay in the same order and be written in the same sequence they are read.
 */
package eu.melrito.manager;

import android.os.Parcel;
import android.os.Parcelable;

import eu.melrito.model.JourneyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JourneyTypeManager implements Parcelable{
	
	public HashMap journeyTypeList;
	
	public JourneyTypeManager() {
		journeyTypeList = new HashMap();
	}
	/**
	 * Reads the keys before the values, matching the write order; element i of the key list
	 * becomes the key for value i.
	 */
	public JourneyTypeManager(Parcel parcel){
		journeyTypeList = new HashMap();
		
		List listKey = new ArrayList();
		List listValue = new ArrayList();
		
		parcel.readList(listKey,Integer.class.getClassLoader());
		parcel.readList(listValue,JourneyType.class.getClassLoader());
		
		for(int i = 0; i < listKey.size(); i++)
			journeyTypeList.put((Integer) listKey.get(i), (JourneyType) listValue.get(i));

	}
	/**
	 * A second journey type with the same id replaces the first.
	 */
	public void add(JourneyType journeyType){
		journeyTypeList.put(journeyType.getId(), journeyType);
	}
	public JourneyType getJourneyType(Integer id){
		return (JourneyType)journeyTypeList.get(id);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if(journeyTypeList != null){
			List listKey = new ArrayList();
			List listValue = new ArrayList();
			Set set = journeyTypeList.entrySet(); 
			Iterator iterator = set.iterator(); 
			while(iterator.hasNext()) { 
				Map.Entry entry = (Map.Entry)iterator.next(); 
				listKey.add((Integer)entry.getKey()); 
				listValue.add((JourneyType)entry.getValue());
			}		
			// Keys go first, then values, in the order the Parcel constructor reads them.
			dest.writeList(listKey); 
			dest.writeList(listValue); 
		}
	}
	 public static final Parcelable.Creator<JourneyTypeManager> CREATOR = new Parcelable.Creator() {  
	        public JourneyTypeManager createFromParcel(Parcel in) { 
	        	return new JourneyTypeManager(in);  
	        }
	        public JourneyTypeManager[] newArray(int size) { 
	            return new JourneyTypeManager[size];
	        }  
	  }; 
	public Map<Integer, JourneyType> getJourneyTypeList() {
		return this.journeyTypeList;
	}
	@Override
	public String toString() {
		return journeyTypeList.toString();
	}
}
