package de.fenrovex.mediapp.util;

/**
 * A drug as passed in a reminder's extras, as JSON. Name and doctor default to "".
 */
public class NotificationsDrug {

	private String name = "";
	private String doctor = "";

	/**
	 * For Gson, so fields missing from the JSON keep their "" default.
	 */
	public NotificationsDrug() {
	}

	public NotificationsDrug(String name, String doctor) {
		this.name = name;
		this.doctor = doctor;
	}

	public String getName() {
		return name;
	}

	public String getDoctor() {
		return doctor;
	}
}
