/*
 * Blood pressure record with a time and systolic, diastolic and pulse values, all kept as strings.
 * Without explicit values they are 120, 80 and 60, and the database id and parent id start at -1.
 * The four-argument constructor leaves both ids at -1.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

/**
 * This class represents a blood pressure object
 * 
 */
public class BloodPressure implements DatabaseAdapter.FenrovexData {

	private String time;
	/**
	 * These defaults apply to the constructors that take only a time or nothing at all.
	 */
	private String systolisch = "120";
	private String diastolisch = "80";
	private String puls = "60";
	private long parentId = -1;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read it directly.
	 */
	long id = -1;

	public BloodPressure(final String time, final String systolisch,
			final String diastolisch, final String puls) {
		this.time = time;
		this.systolisch = systolisch;
		this.diastolisch = diastolisch;
		this.puls = puls;
	}

	public BloodPressure(final String time, final String systolisch,
			final String diastolisch, final String puls, final long id,
			final long parentId) {
		this.time = time;
		this.systolisch = systolisch;
		this.diastolisch = diastolisch;
		this.puls = puls;
		this.id = id;
		this.parentId = parentId;
	}

	public BloodPressure(final String time) {
		this.time = time;
	}

	/**
	 * time stays null here, so callers must set it before using it as text.
	 */
	public BloodPressure() {
	}

	public String getTime() {
		return time;
	}

	public void setTime(final String time) {
		this.time = time;
	}

	public String getSystolisch() {
		return systolisch;
	}

	public void setSystolisch(final String systolisch) {
		this.systolisch = systolisch;
	}

	public String getDiastolisch() {
		return diastolisch;
	}

	public void setDiastolisch(final String diastolisch) {
		this.diastolisch = diastolisch;
	}

	public String getPuls() {
		return puls;
	}

	public void setPuls(final String puls) {
		this.puls = puls;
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
