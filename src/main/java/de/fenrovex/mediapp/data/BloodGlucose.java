/*
 * Blood glucose record holding the glucose, carbohydrate and insulin values as strings that start
 * empty. It also has an int number of its own plus a database id and parent id, both starting at
 * -1. getId/setId and getID/setID read and write the same field.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

/**
 * This class represents a blood glucose object
 * 
 */
public class BloodGlucose implements DatabaseAdapter.FenrovexData {

	/**
	 * A separate int that has nothing to do with the long id below.
	 */
	private int bloodGlucoseId;
	private String glucose = "";
	private String carbohydrate = "";
	private String insulin = "";
	/**
	 * Unlike Allergy, these ids are not transient, so a serializer includes them.
	 */
	private long id = -1;
	private long parentId = -1;

	public BloodGlucose(final int bloodGlucoseId) {
		this.bloodGlucoseId = bloodGlucoseId;
	}

	public BloodGlucose(final int bloodGlucoseId, final String glucose,
			final String carbohydrate, final String insulin, final long id,
			final long parentId) {
		this.bloodGlucoseId = bloodGlucoseId;
		this.glucose = glucose;
		this.carbohydrate = carbohydrate;
		this.insulin = insulin;
		this.id = id;
		this.parentId = parentId;
	}

	public int getBloodGlucoseId() {
		return bloodGlucoseId;
	}

	public void setBloodGlucoseId(final int bloodGlucoseId) {
		this.bloodGlucoseId = bloodGlucoseId;
	}

	public String getGlucose() {
		return glucose;
	}

	public void setGlucose(final String glucose) {
		this.glucose = glucose;
	}

	public String getCarbohydrate() {
		return carbohydrate;
	}

	public void setCarbohydrate(final String carbohydrate) {
		this.carbohydrate = carbohydrate;
	}

	public String getInsulin() {
		return insulin;
	}

	public void setInsulin(final String insulin) {
		this.insulin = insulin;
	}

	/**
	 * Same field as getID; the two pairs can be used interchangeably.
	 */
	public long getId() {
		return id;
	}

	public void setId(final long id) {
		this.id = id;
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
