package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the blood glucose values of one day. The date is text in the pattern
 * dd.MM.yyyy. The list holds one BloodGlucose per slot, in slot order: breakfast before and
 * after, dinner before and after, supper before and after, night.
 * 
 */
public class BloodGlucoseDay implements DatabaseAdapter.FenrovexData {

	private String date = "";
	private List<BloodGlucose> bloodGlucoseList = new ArrayList<BloodGlucose>(7);
	private long id = -1;
	private long parentId = -1;

	/**
	 * A new, unsaved day with 7 empty slots numbered 0 to 6. Both ids stay -1.
	 */
	public BloodGlucoseDay(final String date) {
		this.date = date;
		for (int i = 0; i < 7; i++) {
			bloodGlucoseList.add(new BloodGlucose(i));
		}
	}

	/**
	 * The list stays empty until setBloodGlucoseList.
	 */
	public BloodGlucoseDay(final String date, final long id, final long parentId) {
		this.date = date;
		this.id = id;
		this.parentId = parentId;
	}

	public String getDate() {
		return date;
	}

	public List<BloodGlucose> getBloodGlucoseList() {
		return bloodGlucoseList;
	}

	public void setBloodGlucoseList(final List<BloodGlucose> bloodGlucoseList) {
		this.bloodGlucoseList = bloodGlucoseList;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(final long parentId) {
		this.parentId = parentId;
	}

	@Override
	public long getID() {
		return this.id;
	}

	@Override
	public void setID(final long id) {
		this.id = id;
	}
}
