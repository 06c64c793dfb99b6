/*
 * Records, for one weekday, which of the four taking times a drug is taken at, along with the ids
 * of the drug and of each TakingTime row it belongs to. Equality and hashing use only the weekday
 * id. As a result, lists and sets treat two objects for the same day as the same entry, whatever
 * their flags or ids.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

public class TakingDay implements DatabaseAdapter.FenrovexData{

	/**
	 * TakingTime passes this to Calendar as DAY_OF_WEEK, so it must be one of Calendar's day
	 * constants, from 1 for Sunday to 7 for Saturday.
	 */
	private final int dayId;
	private boolean morning;
	private boolean midday;
	private boolean evening;
	private boolean night;
	private long id;
	/**
	 * -1 means no link to that taking time's row. drugParentId, by contrast, defaults to 0.
	 */
	private long morningParentId=-1;
	private long middayParentId=-1;
	private long eveningParentId=-1;
	private long nightParentId=-1;
	private long drugParentId;

	/**
	 * The database id stays 0.
	 */
	public TakingDay(int dayId){
		this.dayId=dayId;
	}

	public TakingDay(int dayId, boolean morning, boolean midday, boolean evening, boolean night, long id,long drugParentId, long morningParentId, long middayParentId, long eveningParentId, long nightParentId) {
		this.dayId=dayId;
		this.morning=morning;
		this.midday=midday;
		this.evening=evening;
		this.night=night;
		this.id=id;
		this.drugParentId=drugParentId;
		this.morningParentId=morningParentId;
		this.middayParentId=middayParentId;
		this.eveningParentId=eveningParentId;
		this.nightParentId=nightParentId;
	}

	public int getDayId() {
		return dayId;
	}

	public boolean hasMorning() {
		return morning;
	}

	public void setMorning(boolean morning) {
		this.morning = morning;
	}

	public boolean hasMidday() {
		return midday;
	}

	public void setMidday(boolean midday) {
		this.midday = midday;
	}

	public boolean hasEvening() {
		return evening;
	}

	public void setEvening(boolean evening) {
		this.evening = evening;
	}

	public boolean hasNight() {
		return night;
	}

	public void setNight(boolean night) {
		this.night = night;
	}

	@Override
	public long getID() {
		return id;
	}

	@Override
	public void setID(long id) {
		this.id=id;
	}

	public long getDrugParentId() {
		return drugParentId;
	}

	public void setDrugParentId(long drugParentId) {
		this.drugParentId=drugParentId;
	}

	public long getMorningParentId() {
		return morningParentId;
	}

	public void setMorningParentId(long morningParentId) {
		this.morningParentId=morningParentId;
	}

	public long getMiddayParentId() {
		return middayParentId;
	}

	public void setMiddayParentId(long middayParentId) {
		this.middayParentId=middayParentId;
	}

	public long getEveningParentId() {
		return eveningParentId;
	}

	public void setEveningParentId(long eveningParentId) {
		this.eveningParentId=eveningParentId;
	}

	public long getNightParentId() {
		return nightParentId;
	}

	public void setNightParentId(long nightParentId) {
		this.nightParentId=nightParentId;
	}

	/**
	 * Consistent with equals because both depend only on dayId; for example, day 2 hashes to 33.
	 */
	@Override
	public int hashCode() {
		return dayId+31;
	}

	/**
	 * result starts as true, so two objects of the same class with the same dayId are equal. For
	 * example, TakingDay(2) equals a stored day 2 that has different flags and ids.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result=true;
		if(this==obj)
			result=true;
		else if(obj==null)
			result=false;
		else if(getClass()!=obj.getClass())
			result=false;
		else{
			TakingDay other=(TakingDay)obj;
			if(this.dayId!=other.dayId)
				result=false;
		}
		return result;
	}
}
