package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

/**
 * This class represents a tooth object
 * 
 */
public class Tooth implements DatabaseAdapter.FenrovexData {

	/**
	 * Kept as text, e.g. "11" to "48", so it can be shown as it is.
	 */
	private String number = "";
	/**
	 * An empty status means no status was picked yet.
	 */
	private String status = "";
	private long id = -1;
	private long parentId = -1;

	/**
	 * Only the number is set. status stays empty and both ids stay -1.
	 */
	public Tooth(final String number) {
		this.number = number;
	}

	public Tooth(final String number, final String status, final long id,
			final long parentId) {
		this.number = number;
		this.status = status;
		this.id = id;
		this.parentId = parentId;
	}

	public String getNumber() {
		return number;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(final String status) {
		this.status = status;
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
