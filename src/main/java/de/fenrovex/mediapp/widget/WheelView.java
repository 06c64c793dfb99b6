package de.fenrovex.mediapp.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import de.fenrovex.mediapp.widget.adapters.StringWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel which shows the texts of a {@link StringWheelAdapter} and selects one of them by index.
 * It is built on the platform's {@link NumberPicker}: the index is the picker's value.
 */
public class WheelView extends NumberPicker {

	private StringWheelAdapter viewAdapter;
	private boolean isCyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(final Context context) {
		super(context);
		init();
	}

	public WheelView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A wheel is only scrolled, never typed into.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setWrapSelectorWheel(false);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
				notifyChangingListeners(oldVal, newVal);
			}
		});
	}

	/**
	 * Sets the texts of the wheel. The current item is kept if it is still in range.
	 */
	public void setViewAdapter(final StringWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The old texts must go before the range changes, since they must cover the range.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(viewAdapter.getItemsCount() - 1);
		setDisplayedValues(viewAdapter.getItems());
		setWrapSelectorWheel(isCyclic);
		if (viewAdapter.getTextSize() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					viewAdapter.getTextSize(), getResources().getDisplayMetrics()));
		}
	}

	/** Sets whether the wheel continues with the first item after the last one. */
	public void setCyclic(final boolean isCyclic) {
		this.isCyclic = isCyclic;
		setWrapSelectorWheel(isCyclic);
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(final OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	/** @return The index of the current item, 0 if no adapter is set. */
	public int getCurrentItem() {
		return getValue();
	}

	/**
	 * Selects the item at the given index and notifies the changing listeners if it changed.
	 */
	public void setCurrentItem(final int index) {
		final int oldValue = getValue();
		setValue(index);
		if (getValue() != oldValue) {
			notifyChangingListeners(oldValue, getValue());
		}
	}

	private void notifyChangingListeners(final int oldValue, final int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
