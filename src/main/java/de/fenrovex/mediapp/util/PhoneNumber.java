package de.fenrovex.mediapp.util;

/**
 * One phone number of a contact, with the label of its type (e.g. "Mobil") as description and the
 * ContactsContract.CommonDataKinds.Phone type constant.
 */
public class PhoneNumber {

	private String number = "";
	private String description = "";
	private int type;

	public PhoneNumber(String number, String description, int type) {
		this.number = number;
		this.description = description;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}
}
