/*
 * Parses a service record from a positional JSON array: id, type, state constant, name, next
 * service value and a fractional percentage.
 */
package eu.melrito.model;

import libs.org.json.JSONArray;

public class Service {

	public int id;
	public int type;
	public int stateConstatnt;
	public String name;
	public int nextService;
	public float percentage;
	
	public Service(JSONArray service){
		// Any exception is caught, so a bad element leaves it and every later field at their
		// defaults.
		try {
			this.id = service.getInt(0);
			this.type = service.getInt(1);
			this.stateConstatnt = service.getInt(2);
			this.name = service.getString(3);
			this.nextService = service.getInt(4);
			this.percentage = service.getFloat(5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getNextService() {
		return nextService;
	}
	
	public int getPercentage() {
		// Scales the stored fraction to a whole percent, truncating, e.g. 0.756 gives 75.
		return (int) (this.percentage * 100);
	}
	
	public Integer getType() {
		return type;
	}
	
	@Override
	public String toString() {
		return "id " + this.id + ",type " + this.type + ",stateConstant " + this.stateConstatnt + ",name "
				+ this.name + ",nextService " + this.nextService + ",percentage " + this.percentage; 
	}
	
}
