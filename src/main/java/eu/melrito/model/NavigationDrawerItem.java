package eu.melrito.model;

/**
 * One row of the navigation drawer. A hidden row keeps its position.
 */
public class NavigationDrawerItem {
	public String text;
	/**
	 * A new row is shown and not active until the setters change it.
	 */
	public boolean visible = true;
	public boolean active = false;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
