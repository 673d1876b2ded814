package eu.melrito.model;

/**
 * One camera of a unit, read from the cameraList reply as [id, description].
 */
public class Camera {

	/**
	 * Both fields keep the reply's text as it is; the id is not parsed.
	 */
	public String id;
	public String description;

	public Camera(String id, String description) {
		this.id = id;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}
}
