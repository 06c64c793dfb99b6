package de.fenrovex.mediapp.util;

/**
 * A precaution date as passed in a reminder's extras, as JSON: the examination and its date
 * (dd.MM.yyyy). Both default to "".
 */
public class NotificationsPrecautiondate {

	private String examination = "";
	private String date = "";

	/**
	 * For Gson, so fields missing from the JSON keep their "" default.
	 */
	public NotificationsPrecautiondate() {
	}

	public NotificationsPrecautiondate(String examination, String date) {
		this.examination = examination;
		this.date = date;
	}

	public String getExamination() {
		return examination;
	}

	public String getDate() {
		return date;
	}
}
