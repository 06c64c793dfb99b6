package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the blood pressure values of one day. The date is text in the pattern
 * d.M.yyyy, as the calendar of the blood pressure screen tags its cells.
 * 
 */
public class BloodPressureDay implements DatabaseAdapter.FenrovexData {

	private String date = "";
	/**
	 * Never null; the getter returns this live list, so callers add and remove values through it.
	 */
	private List<BloodPressure> bloodPressureList = new ArrayList<BloodPressure>();
	private long id = -1;
	private long parentId = -1;

	/**
	 * A new day with an empty list; id stays -1 until setID.
	 */
	public BloodPressureDay(final String date, final long parentId) {
		this.date = date;
		this.parentId = parentId;
	}

	/**
	 * The list stays empty until setBloodPressureList.
	 */
	public BloodPressureDay(final String date, final long id, final long parentId) {
		this.date = date;
		this.id = id;
		this.parentId = parentId;
	}

	public String getDate() {
		return date;
	}

	public List<BloodPressure> getBloodPressureList() {
		return bloodPressureList;
	}

	public void setBloodPressureList(final List<BloodPressure> bloodPressureList) {
		this.bloodPressureList = bloodPressureList;
	}

	public long getParentId() {
		return parentId;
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
