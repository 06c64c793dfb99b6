package de.fenrovex.mediapp.util;

/**
 * Holds the sender's details of an info request. Every value defaults to "". The setters are
 * called by name through reflection (the REQUEST_SENDER_* strings), so they must stay declared in
 * this class. It sends nothing itself.
 */
public class RequestSender {

	private String title = "";
	private String name = "";
	private String firstName = "";
	private String dateOfBirth = "";
	private String address = "";
	private String postaleCode = "";
	private String subject = "";

	public RequestSender() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostaleCode() {
		return postaleCode;
	}

	public void setPostaleCode(String postaleCode) {
		this.postaleCode = postaleCode;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
