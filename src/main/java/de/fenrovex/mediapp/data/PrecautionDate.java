/*
 * Describes one precaution examination, with its date stored as text, a status value, and flags
 * for whether it is recommended and whether it has a notification. parentId links it to the row
 * that owns it. The constructors differ only in how many of these fields they fill.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

public class PrecautionDate implements DatabaseAdapter.FenrovexData{
	
	/**
	 * Possible values for status. A new object starts with status 0, which is NOW, until setStatus
	 * is called.
	 */
	public static final int PAST=-1;
	public static final int NOW=0;
	public static final int FUTUR=1;
	
	private String examination="";
	private String date="";
	private int status;
	private boolean isRecommended;
	private boolean hasNotification;
	/**
	 * Stays -1 until a database id is assigned; like parentId, it stays -1 under any constructor
	 * that does not take it as an argument.
	 */
	long id=-1;
	private long parentId=-1;

	public PrecautionDate(long parentId) {
		this.parentId=parentId;
	}

	/**
	 * This constructor leaves parentId at -1 until setParentId is called.
	 */
	public PrecautionDate(String examination, String date){
		this.examination=examination;
		this.date=date;
	}

	public PrecautionDate(String examination, String date, long parentId){
		this.examination=examination;
		this.date=date;
		this.parentId=parentId;
	}

	/**
	 * Without an id argument, id stays -1; both flags are taken as given here, while the shorter
	 * constructors leave them false.
	 */
	public PrecautionDate(String examination, String date, boolean isRecommended, boolean hasNotification, long parentId){
		this.examination=examination;
		this.date=date;
		this.isRecommended=isRecommended;
		this.hasNotification=hasNotification;
		this.parentId=parentId;
	}

	public PrecautionDate(String examination, String date, boolean isRecommended, boolean hasNotification, long id, long parentId){
		this.examination=examination;
		this.date=date;
		this.isRecommended=isRecommended;
		this.hasNotification=hasNotification;
		this.id=id;
		this.parentId=parentId;
	}
	
	public String getExamination() {
		return examination;
	}
	public void setExamination(String examination) {
		this.examination = examination;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean isRecommended() {
		return isRecommended;
	}
	public void setRecommended(boolean isRecommended) {
		this.isRecommended = isRecommended;
	}
	public boolean hasNotification() {
		return hasNotification;
	}
	public void setHasNotification(boolean hasNotification) {
		this.hasNotification = hasNotification;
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
