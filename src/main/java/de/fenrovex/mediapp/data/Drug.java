/*
 * Medication entry with a name, a doctor, up to seven taking days, and parent ids that link it to
 * a medication and to four times of day. Only the constructor that takes a medication parent id
 * fills takingDays; the others leave the list empty. Equality and hashing use the name alone.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This class represents a drug object
 * 
 */
public class Drug implements DatabaseAdapter.FenrovexData {

	private String name = "";
	private String doctor = "";
	/**
	 * Stays empty unless the medication-parent constructor fills it or setTakingDays replaces it.
	 */
	private List<TakingDay> takingDays = new ArrayList<TakingDay>(7);
	private long medicationParentId;
	/**
	 * The four time-of-day parent ids default to -1, while medicationParentId and id default to 0.
	 */
	private long morningParentId = -1;
	private long middayParentId = -1;
	private long eveningParentId = -1;
	private long nightParentId = -1;
	private long id;

	public Drug(final String name, final String doctor, final long id,
			final long medicationParentId, final long morningParentId,
			final long middayParentId, final long eveningParentId,
			final long nightParentId) {
		this.name = name;
		this.doctor = doctor;
		this.id = id;
		this.medicationParentId = medicationParentId;
		this.morningParentId = morningParentId;
		this.middayParentId = middayParentId;
		this.eveningParentId = eveningParentId;
		this.nightParentId = nightParentId;
	}

	/**
	 * Sets only name and doctor; takingDays stays empty and both ids stay 0.
	 */
	public Drug(final String name, final String doctor) {
		this.name = name;
		this.doctor = doctor;
	}

	public Drug(final long medicationParentId) {
		this.medicationParentId = medicationParentId;
		// Monday to Saturday, then Sunday, so index 0 holds Monday and index 6 Sunday.
		takingDays.add(new TakingDay(Calendar.MONDAY));
		takingDays.add(new TakingDay(Calendar.TUESDAY));
		takingDays.add(new TakingDay(Calendar.WEDNESDAY));
		takingDays.add(new TakingDay(Calendar.THURSDAY));
		takingDays.add(new TakingDay(Calendar.FRIDAY));
		takingDays.add(new TakingDay(Calendar.SATURDAY));
		takingDays.add(new TakingDay(Calendar.SUNDAY));
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(final String doctor) {
		this.doctor = doctor;
	}

	public List<TakingDay> getTakingDays() {
		return takingDays;
	}

	public void setTakingDays(final List<TakingDay> takingDays) {
		this.takingDays = takingDays;
	}

	public long getMedicationParentId() {
		return medicationParentId;
	}

	public void setMedicationParentId(final long medicationParentId) {
		this.medicationParentId = medicationParentId;
	}

	public long getMorningParentId() {
		return morningParentId;
	}

	public void setMorningParentId(final long morningParentId) {
		this.morningParentId = morningParentId;
	}

	public long getMiddayParentId() {
		return middayParentId;
	}

	public void setMiddayParentId(final long middayParentId) {
		this.middayParentId = middayParentId;
	}

	public long getEveningParentId() {
		return eveningParentId;
	}

	public void setEveningParentId(final long eveningParentId) {
		this.eveningParentId = eveningParentId;
	}

	public long getNightParentId() {
		return nightParentId;
	}

	public void setNightParentId(final long nightParentId) {
		this.nightParentId = nightParentId;
	}

	@Override
	public long getID() {
		return id;
	}

	@Override
	public void setID(final long id) {
		this.id = id;
	}

	/**
	 * Only the name counts: a null name gives 31 * 1 + 0 = 31, which agrees with equals treating
	 * two null names as equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * Two drugs with the same name are equal even when their doctor, id or days differ, so list
	 * remove and contains, and hash sets, match by name.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Drug other = (Drug) obj;
		// Two null names compare equal, while a null and a non-null name never do.
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

}
