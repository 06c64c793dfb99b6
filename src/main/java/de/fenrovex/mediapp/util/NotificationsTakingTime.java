package de.fenrovex.mediapp.util;

/**
 * The taking time of a drug reminder as passed in its extras, as JSON: the slot id (1 morning,
 * 2 midday, 3 evening, 4 night) and the time "HH:mm".
 */
public class NotificationsTakingTime {

	private int takingTimeId;
	private String value = "";

	/**
	 * For Gson, so a value missing from the JSON keeps its "" default.
	 */
	public NotificationsTakingTime() {
	}

	public NotificationsTakingTime(int takingTimeId, String value) {
		this.takingTimeId = takingTimeId;
		this.value = value;
	}

	public int getTakingTimeId() {
		return takingTimeId;
	}

	public String getValue() {
		return value;
	}
}
