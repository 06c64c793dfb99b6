package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

/**
 * This class represents the path of one pass photo. typ is the title of the pass the photo belongs
 * to. A plain object, because it is also written to JSON for the emergency data.
 * 
 */
public class FotoUrl implements DatabaseAdapter.FenrovexData {

	private String typ = "";
	private String url = "";
	private long id = -1;
	/**
	 * The medical data id, or the glasses id for the glasses pass.
	 */
	private long parentID = -1;

	/**
	 * id stays -1 until setID.
	 */
	public FotoUrl(final String typ, final String url, final long parentID) {
		this.typ = typ;
		this.url = url;
		this.parentID = parentID;
	}

	public FotoUrl(final String typ, final String url, final long id,
			final long parentID) {
		this.typ = typ;
		this.url = url;
		this.id = id;
		this.parentID = parentID;
	}

	public String getTyp() {
		return typ;
	}

	public String getUrl() {
		return url;
	}

	public long getParentID() {
		return parentID;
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
