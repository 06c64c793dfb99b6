/*
 * Groups a person's drugs with four TakingTime slots (morning, midday, evening and night) and
 * starts or cancels the drug reminder alarms of all four slots together.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class Medication implements DatabaseAdapter.FenrovexData{
	
	private List<Drug> drugs=new ArrayList<Drug>();
	private TakingTime morning;
	private TakingTime midday;
	private TakingTime evening;
	private TakingTime night;
	private long id;
	private long parentId;

	/**
	 * Each slot receives its TakingTime id and therefore that id's default time: 08:00, 12:00,
	 * 18:00 or 22:00. The drug list starts empty, and id and parentId stay 0.
	 */
	public Medication() {
		morning=new TakingTime(TakingTime.MORNING_ID);
		midday=new TakingTime(TakingTime.MIDDAY_ID);
		evening=new TakingTime(TakingTime.EVENING_ID);
		night=new TakingTime(TakingTime.NIGHT_ID);
    }

	public Medication(TakingTime morning, TakingTime midday, TakingTime evening, TakingTime night, List<Drug> drugs, long id, long parentId) {
		this.morning=morning;
		this.midday=midday;
		this.evening=evening;
		this.night=night;
		this.drugs=drugs;
		this.id=id;
		this.parentId=parentId;
	}
	
	/**
	 * Does nothing while no drug is stored. Otherwise each slot builds its own alarms, which
	 * requires the static TakingTime context to be set first.
	 */
	public void setUpAllNotifications(){
		if(drugs.size()!=0){
			morning.setUpNotifications();
			midday.setUpNotifications();
			evening.setUpNotifications();
			night.setUpNotifications();
		}
	}

	/**
	 * No drug-count check is needed here, because each slot checks its own drug and day lists and
	 * skips cancelling when either list is empty.
	 */
	public void undoAllNotifications(){
		morning.undoNotifications();
		midday.undoNotifications();
		evening.undoNotifications();
		night.undoNotifications();
	}
	
	public List<Drug> getDrugs() {
		return drugs;
	}

	public void setDrugs(List<Drug> drugs) {
		this.drugs = drugs;
	}

	public TakingTime getMorning() {
		return morning;
	}

	public void setMorning(TakingTime morning) {
		this.morning = morning;
	}

	public TakingTime getMidday() {
		return midday;
	}

	public void setMidday(TakingTime midday) {
		this.midday = midday;
	}

	public TakingTime getEvening() {
		return evening;
	}

	public void setEvening(TakingTime evening) {
		this.evening = evening;
	}

	public TakingTime getNight() {
		return night;
	}

	public void setNight(TakingTime night) {
		this.night = night;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId=parentId;
	}

	@Override
	public long getID() {
		return id;
	}

	@Override
	public void setID(long id) {
		this.id=id;
	}

}
