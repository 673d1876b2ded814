package eu.melrito.model;

/**
 * An item that a search box filters by its text.
 */
public interface Searchable {
	/**
	 * The text shown for the item.
	 */
	public String getText();

	/**
	 * The text matched against the typed filter: normalized and lower case.
	 */
	public String getNormalizedText();
}
