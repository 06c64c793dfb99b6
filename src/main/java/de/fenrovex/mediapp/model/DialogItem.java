package de.fenrovex.mediapp.model;

import de.fenrovex.mediapp.adapter.DialogItemAdapter;

/**
 * An item holding a String value which is edited in a dialog and written to an instance via a
 * named setter.
 *
 */
public abstract class DialogItem extends FenrovexItem {

	protected DialogItemAdapter adapter;
	protected Object instance;
	private String value;
	private final String setter;

	/**
	 * Creates a new {@link DialogItem}.
	 *
	 * @param adapter
	 *            The {@link DialogItemAdapter} showing the item.
	 * @param name
	 *            The name of the item.
	 * @param value
	 *            The initial value.
	 * @param instance
	 *            The instance the value is written to.
	 * @param setter
	 *            The name of the String setter on the instance.
	 */
	public DialogItem(final DialogItemAdapter adapter, final String name,
			final String value, final Object instance, final String setter) {
		super(name);
		this.adapter = adapter;
		this.value = value;
		this.instance = instance;
		this.setter = setter;
	}

	/** Shows the dialog which edits the value. */
	public abstract void showDialog();

	public DialogItemAdapter getAdapter() {
		return adapter;
	}

	/** @return The value of the item, "" if none is set. */
	public String getValue() {
		return value != null ? value : "";
	}

	/** Sets the value and writes it to the instance via the setter. */
	public void setValue(final String value) {
		this.value = value;
		put(instance, setter, String.class, value);
	}
}
