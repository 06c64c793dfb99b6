package de.fenrovex.mediapp.model;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter.FenrovexData;

/**
 * An item holding a boolean value which is written to a {@link FenrovexData} instance via a named setter.
 *
 */
public class CheckBoxItem extends FenrovexItem {
	
	private boolean value;
	private FenrovexData instance;
	private String setter;

	/**
	 * Creates a new {@link CheckBoxItem}.
	 * 
	 * @param name
	 *            The name of the item.
	 * @param value
	 *            The initial boolean value.
	 * @param instance
	 *            The instance the value is written to.
	 * @param setter
	 *            The name of the boolean setter on the instance.
	 */
	public CheckBoxItem(final String name, final boolean value,
			final FenrovexData instance, final String setter) {
		super(name);
		this.value = value;
		this.instance = instance;
		this.setter = setter;
	}

	/** @return A boolean value associated with the item. */
	public boolean getValue() {
		return value;
	}

	/** Sets the boolean value associated with the item. */
	public void setValue(boolean value) {
		this.value = value;
		put(value);
	}

	/** @return The {@link FenrovexData} instance.*/
	public FenrovexData getInstance() {
		return instance;
	}
	
	/** Sets the {@link FenrovexData} instance which will be persistent. */
	public void setInstance(FenrovexData instance) {
		this.instance = instance;
	}
	
	public String getSetter() {
		return setter;
	}

	public void setSetter(String setter) {
		this.setter = setter;
	}

	/**
	 * Puts the given value to the instance of the list.
	 * @param value The value which will be set.
	 * @return True if set was successful, otherwise false.
	 */
	public boolean put(boolean value) {
		return put(instance, setter, boolean.class, value);
	}
	
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
	    sb.append("CheckBoxItem( ");
	    sb.append("name:" + super.getName());
	    sb.append(", ");
	    sb.append("value:" + value);
	    sb.append(" )\n");
		return sb.toString();
	}
}
