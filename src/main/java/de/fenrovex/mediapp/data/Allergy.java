/*
 * Allergy record with three text fields that start empty, plus a database id and parent id that
 * both start at -1.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

/**
 * This class represents an allergy object
 * 
 */
public class Allergy implements DatabaseAdapter.FenrovexData {

	private String against = "";
	private String foundAt = "";
	private String foundIn = "";
	/**
	 * Marked transient, so Java serialization and Gson's default settings skip both ids.
	 */
	private transient long id = -1;
	private transient long parentId = -1;

	/**
	 * Only the parent id is set; id stays -1 until setID is called.
	 */
	public Allergy(final long parentId) {
		this.parentId = parentId;
	}

	public Allergy(final String against, final String foundAt,
			final String foundIn, final long id, final long parentId) {
		this.against = against;
		this.foundAt = foundAt;
		this.foundIn = foundIn;
		this.id = id;
		this.parentId = parentId;
	}

	public String getAgainst() {
		return against;
	}

	public void setAgainst(final String against) {
		this.against = against;
	}

	public String getFoundAt() {
		return foundAt;
	}

	public void setFoundAt(final String foundAt) {
		this.foundAt = foundAt;
	}

	public String getFoundIn() {
		return foundIn;
	}

	public void setFoundIn(final String foundIn) {
		this.foundIn = foundIn;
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
