/*
 * Holds one family member's emergency data: name, address and blood group as text, plus lists of
 * allergies and of photo URLs for allergy, organ-donation and patient-provision passes. The
 * no-argument constructor starts with empty strings and empty lists. The full constructor and the
 * setters store the given references as they are, without checks. A null passed in therefore stays
 * null, and a list passed in is shared with the caller.
 */
package de.fenrovex.mediapp.util;

import de.fenrovex.mediapp.data.Allergy;
import de.fenrovex.mediapp.data.FotoUrl;

import java.util.ArrayList;
import java.util.List;

public class EmergencyFamilyMember{
	
	private String name="";
	private String address="";
	private String bloodGroup="";
	private List<Allergy> allergyList=new ArrayList<Allergy>();
	private List<FotoUrl> allergyPass=new ArrayList<FotoUrl>();
	private List<FotoUrl> organDonationPass= new ArrayList<FotoUrl>();
	private List<FotoUrl> patientProvisionPass= new ArrayList<FotoUrl>();
	
	public EmergencyFamilyMember() {
	}

	public EmergencyFamilyMember(String name, String address,
			String bloodGroup, List<Allergy> allergyList,
			List<FotoUrl> allergyPass, List<FotoUrl> organDonationPass,
			List<FotoUrl> patientProvisionPass) {
		
		this.name = name;
		this.address = address;
		this.bloodGroup = bloodGroup;
		this.allergyList = allergyList;
		this.allergyPass = allergyPass;
		this.organDonationPass = organDonationPass;
		this.patientProvisionPass = patientProvisionPass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBloodGroup() {
		return bloodGroup;
	}

	public void setBloodGroup(String bloodGroup) {
		this.bloodGroup = bloodGroup;
	}

	/**
	 * Returns the stored list itself, so adding or removing entries through it changes this
	 * member's allergies; the same holds for the three pass lists.
	 */
	public List<Allergy> getAllergyList() {
		return allergyList;
	}

	public void setAllergyList(List<Allergy> allergyList) {
		this.allergyList = allergyList;
	}

	public List<FotoUrl> getAllergyPass() {
		return allergyPass;
	}

	public void setAllergyPass(List<FotoUrl> allergyPass) {
		this.allergyPass = allergyPass;
	}


	public List<FotoUrl> getOrganDonationPass() {
		return organDonationPass;
	}

	public void setOrganDonationPass(List<FotoUrl> organDonationPass) {
		this.organDonationPass = organDonationPass;
	}

	public List<FotoUrl> getPatientProvisionPass() {
		return patientProvisionPass;
	}

	public void setPatientProvisionPass(List<FotoUrl> patientProvisionPass) {
		this.patientProvisionPass = patientProvisionPass;
	}
	
	
}
