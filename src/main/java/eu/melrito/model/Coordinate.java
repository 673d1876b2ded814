package eu.melrito.model;

/**
 * A latitude and longitude pair in degrees.
 */
public class Coordinate {

	/**
	 * Plain fields with no range check; any double is kept as given.
	 */
	public double lat;
	public double lng;

	public Coordinate(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
}
