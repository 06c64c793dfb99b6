package de.fenrovex.mediapp.widget;

/**
 * Listener notified when the current item of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {

	/**
	 * Called when the current item changed.
	 *
	 * @param wheel
	 *            The wheel whose item changed.
	 * @param oldValue
	 *            The index of the previous item.
	 * @param newValue
	 *            The index of the new item.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
