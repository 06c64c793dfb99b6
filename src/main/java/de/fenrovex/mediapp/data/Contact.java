package de.fenrovex.mediapp.data;

/**
 * This class represents a contact object
 * 
 */
public class Contact {

	/**
	 * Not a FenrovexData, so it has no id or parent id. Fields a constructor does not set stay
	 * null, and phoneTyp stays 0.
	 */
	private String contactId;
	private String name;
	private String extra;
	private int phoneTyp;

	/**
	 * Only the name is set; contactId and extra stay null.
	 */
	public Contact(final String name) {
		this.name = name;
	}

	public Contact(final String contactId, final String name) {
		this.contactId = contactId;
		this.name = name;
	}

	public Contact(final String contactId, final String name, final String extra) {
		this.contactId = contactId;
		this.name = name;
		this.extra = extra;
	}

	public Contact(final String contactId, final String name,
			final String extra, final int phoneTyp) {
		this.contactId = contactId;
		this.name = name;
		this.extra = extra;
		this.phoneTyp = phoneTyp;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(final String contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(final String extra) {
		this.extra = extra;
	}

	public int getPhoneTyp() {
		return phoneTyp;
	}

	public void setPhoneTyp(final int phoneTyp) {
		this.phoneTyp = phoneTyp;
	}

}
