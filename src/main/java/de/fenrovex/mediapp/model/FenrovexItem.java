package de.fenrovex.mediapp.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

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

	/**
	 * Puts the given value to the instance via its setter taking the given type.
	 * @return True if set was successful, otherwise false.
	 */
	protected static boolean put(final Object instance, final String setter, final Class<?> type, final Object value) {
		final Class<?> instanceClass = instance.getClass();
		try {
			final Method method = instanceClass.getDeclaredMethod(setter, type);
			method.invoke(instance, value);
			return true;
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}
}
