package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

/**
 * This class represents a prosthesis object
 * 
 */
public class Prosthese implements DatabaseAdapter.FenrovexData {

	private String typ = "";
	private long id = -1;
	private long parentId = -1;

	/**
	 * Only the parent is set. typ stays empty and id stays -1 until setID.
	 */
	public Prosthese(final long parentId) {
		this.parentId = parentId;
	}

	public Prosthese(final String typ, final long id, final long parentId) {
		this.typ = typ;
		this.id = id;
		this.parentId = parentId;
	}

	public String getTyp() {
		return typ;
	}

	public void setTyp(final String typ) {
		this.typ = typ;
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
