package de.fenrovex.mediapp.model;

/**
 * Base of all list items: an item with a name shown as its title.
 *
 */
public class FenrovexItem {

	private final String name;

	/**
	 * Creates a new {@link FenrovexItem}.
	 *
	 * @param name
	 *            The name of the item.
	 */
	public FenrovexItem(final String name) {
		this.name = name;
	}

	/** @return The name of the item. */
	public String getName() {
		return name;
	}
}
