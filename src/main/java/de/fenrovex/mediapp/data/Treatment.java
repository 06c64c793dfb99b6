/*
 * A mutable record of one treatment: type, doctor, date and diagnosis texts, plus its own id and
 * the id of the record it belongs to, all read and changed through plain getters and setters.
 * getID and setID fulfil DatabaseAdapter.FenrovexData, and -1 in either id means no value has been
 * assigned yet.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

/**
 * This class represents a treatment object. The date is text in the pattern dd.MM.yyyy.
 * 
 */
public class Treatment implements DatabaseAdapter.FenrovexData {

	/**
	 * Every text defaults to "", so a treatment built from a parent id alone returns "" rather
	 * than null from each getter.
	 */
	private String typ = "";
	private String doctor = "";
	private String date = "";
	private String diagnosis = "";
	private long id = -1;
	private long parentId = -1;

	/**
	 * Only the parent is set; id stays -1 until setID and the texts stay empty.
	 */
	public Treatment(final long parentId) {
		this.parentId = parentId;
	}

	/**
	 * Both ids stay -1, so the parent must be set before the treatment is saved.
	 */
	public Treatment(final String typ, final String doctor, final String date,
			final String diagnosis) {
		this.typ = typ;
		this.doctor = doctor;
		this.date = date;
		this.diagnosis = diagnosis;
	}

	/**
	 * Sets every field, both ids included, so nothing keeps its default.
	 */
	public Treatment(final String typ, final String doctor, final String date,
			final String diagnosis, final long id, final long parentId) {
		this.typ = typ;
		this.doctor = doctor;
		this.date = date;
		this.diagnosis = diagnosis;
		this.id = id;
		this.parentId = parentId;
	}

	public String getTyp() {
		return typ;
	}

	public void setTyp(final String typ) {
		this.typ = typ;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(final String doctor) {
		this.doctor = doctor;
	}

	public String getDate() {
		return date;
	}

	public void setDate(final String date) {
		this.date = date;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(final String diagnosis) {
		this.diagnosis = diagnosis;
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
