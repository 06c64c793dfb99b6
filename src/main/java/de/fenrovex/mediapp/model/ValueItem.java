package de.fenrovex.mediapp.model;

/**
 * An item showing a name and a value; it has no click action.
 *
 */
public class ValueItem extends FenrovexItem {

	private final String value;

	/**
	 * Creates a new {@link ValueItem}.
	 *
	 * @param name
	 *            The name of the item.
	 * @param value
	 *            The value shown next to the name.
	 */
	public ValueItem(final String name, final String value) {
		super(name);
		this.value = value;
	}

	/** @return The value of the item, "" if none is set. */
	public String getValue() {
		return value != null ? value : "";
	}
}
