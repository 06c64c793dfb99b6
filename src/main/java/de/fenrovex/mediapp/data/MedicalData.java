/*
 * Collects all medical records of one person: blood group, a Medication schedule, dental status,
 * and lists for glasses, allergies, prostheses, daily blood pressure and glucose entries,
 * treatments, precaution dates, X-rays and photo lists for several passes. It is a plain
 * container. Getters return the stored list objects themselves, so callers add and remove entries
 * in place, and setters replace whole references. id and parentId link the record to its own
 * database row and to its owner's row.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MedicalData implements DatabaseAdapter.FenrovexData{

	/**
	 * Starts as an empty string, not null, for objects made with the default constructor.
	 */
	private String bloodGroup="";
	private Medication medication;
	private DentalStatus dentalStatus;
    private List<Glasses> glassesList=new ArrayList<Glasses>();
	private List<Allergy> allergyList=new ArrayList<Allergy>();
	private List<Prosthese> prostheseList=new ArrayList<Prosthese>();
	private List<BloodPressureDay> bloodPressureDaysList=new ArrayList<BloodPressureDay>();
	private List<BloodGlucoseDay> bloodGlucoseDaysList=new ArrayList<BloodGlucoseDay>();
	private List<Treatment> treatmentList=new ArrayList<Treatment>();
	private List<PrecautionDate> precautionDateList=new ArrayList<PrecautionDate>();
	/**
	 * Kept separate from precautionDateList even though both hold PrecautionDate objects, so
	 * replacing one list through its setter leaves the other unchanged.
	 */
	private List<PrecautionDate> recommendedPrecautions=new ArrayList<PrecautionDate>();
	private List<XRayItem> xRayItems=new ArrayList<XRayItem>();
	/**
	 * Each of the six pass lists holds FotoUrl entries, starts empty and is independent of the
	 * others.
	 */
	private List<FotoUrl> vaccinationPass=new ArrayList<FotoUrl>();
	private List<FotoUrl> allergyPass=new ArrayList<FotoUrl>();
	private List<FotoUrl> prosthesePass=new ArrayList<FotoUrl>();
	private List<FotoUrl> organDonationPass=new ArrayList<FotoUrl>();
	private List<FotoUrl> bloodDonationPass=new ArrayList<FotoUrl>();
	private List<FotoUrl> patientProvisionPass=new ArrayList<FotoUrl>();

	/**
	 * -1 means no database row has been assigned yet. Both fields are package-private, so other
	 * classes in this package can read them directly as well as through getID and getParentId.
	 */
	long id=-1;
	long parentId=-1;

	/**
	 * Creates new Medication and DentalStatus objects so that a record built this way does not
	 * start with either one null; the list fields come from their initializers.
	 */
	public MedicalData() {
		medication=new Medication();
		dentalStatus=new DentalStatus();
    }

	/**
	 * Stores each argument reference exactly as given, with no copying, so a list passed in stays
	 * shared with the caller, and a null argument replaces the empty default list. The x-ray list
	 * is assigned last, but the order of these assignments has no effect.
	 */
	public MedicalData(String bloodGroup, Medication medication, DentalStatus dentalStatus, List<Glasses> glassesList, List<Allergy> allergyList, List<Prosthese> prostheseList, List<BloodPressureDay> bloodPressureDaysList, List<BloodGlucoseDay> bloodGlucoseDaysList, List<Treatment> treatmentList, List<PrecautionDate> precautionDateList, List<PrecautionDate> recommendedPrecautions, List<XRayItem> xRayItems, List<FotoUrl> vaccinationPass, List<FotoUrl> allergyPass, List<FotoUrl> prosthesePass, List<FotoUrl> organDonationPass, List<FotoUrl> bloodDonationPass, List<FotoUrl> patientProvisionPass, long id, long parentId) {
		this.bloodGroup=bloodGroup;
		this.medication=medication;
		this.dentalStatus=dentalStatus;
		this.glassesList=glassesList;
		this.allergyList=allergyList;
		this.prostheseList=prostheseList;
		this.bloodPressureDaysList=bloodPressureDaysList;
		this.bloodGlucoseDaysList=bloodGlucoseDaysList;
		this.treatmentList=treatmentList;
		this.precautionDateList=precautionDateList;
		this.recommendedPrecautions=recommendedPrecautions;
		this.vaccinationPass=vaccinationPass;
		this.allergyPass=allergyPass;
		this.prosthesePass=prosthesePass;
		this.organDonationPass=organDonationPass;
		this.bloodDonationPass=bloodDonationPass;
		this.patientProvisionPass=patientProvisionPass;
		this.xRayItems=xRayItems;
		this.id=id;
		this.parentId=parentId;
	}

	/**
	 * Returns the live list, so adding to it changes this record directly.
	 */
	public List<XRayItem> getxRayItems() {
		return xRayItems;
	}

	public void setxRayItems(List<XRayItem> xRayItems) {
		this.xRayItems = xRayItems;
	}

	public String getBloodGroup() {
		return bloodGroup;
	}

	public void setBloodGroup(String bloodGroup) {
		this.bloodGroup = bloodGroup;
	}

	public Medication getMedication() {
		return medication;
	}

	public DentalStatus getDentalStatus() {
		return dentalStatus;
	}

	public void setDentalStatus(DentalStatus dentalStatus) {
		this.dentalStatus = dentalStatus;
	}

	public List<Prosthese> getProstheseList() {
		return prostheseList;
	}

	public void setProstheseList(List<Prosthese> prostheseList) {
		this.prostheseList = prostheseList;
	}

	public void setMedication(Medication medication) {
		this.medication = medication;
	}

	public List<Glasses> getGlassesList() {
		return glassesList;
	}

	public void setGlassesList(List<Glasses> glassesList) {
		this.glassesList = glassesList;
	}

	public List<Allergy> getAllergyList() {
		return allergyList;
	}

	public void setAllergyList(List<Allergy> allergyList) {
		this.allergyList = allergyList;
	}

	public List<BloodPressureDay> getBloodPressureDaysList() {
		return bloodPressureDaysList;
	}

	public void setBloodPressureDaysList(List<BloodPressureDay> bloodPressureDaysList) {
		this.bloodPressureDaysList = bloodPressureDaysList;
	}

	public List<BloodGlucoseDay> getBloodGlucoseDaysList() {
		return bloodGlucoseDaysList;
	}

	public void setBloodGlucoseDaysList(List<BloodGlucoseDay> bloodGlucoseDaysList) {
		this.bloodGlucoseDaysList = bloodGlucoseDaysList;
	}

	public List<Treatment> getTreatmentList() {
		return treatmentList;
	}

	public void setTreatmentList(List<Treatment> treatmentList) {
		this.treatmentList = treatmentList;
	}

	public List<PrecautionDate> getPrecautionDateList() {
		return precautionDateList;
	}

	public void setPrecautionDateList(List<PrecautionDate> precautionDateList) {
		this.precautionDateList = precautionDateList;
	}

	/**
	 * Returns the stored list itself, so entries added to it do not need a later setter call.
	 */
	public List<PrecautionDate> getRecommendedPrecautions() {
		return recommendedPrecautions;
	}

	public void setRecommendedPrecautions(List<PrecautionDate> recommendedPrecautions) {
		this.recommendedPrecautions = recommendedPrecautions;
	}

	public List<FotoUrl> getVaccinationPass() {
		return vaccinationPass;
	}

	public void setVaccinationPass(List<FotoUrl> vaccinationPass) {
		this.vaccinationPass = vaccinationPass;
	}

	public List<FotoUrl> getAllergyPass() {
		return allergyPass;
	}

	public void setAllergyPass(List<FotoUrl> allergyPass) {
		this.allergyPass = allergyPass;
	}

	public List<FotoUrl> getProsthesePass() {
		return prosthesePass;
	}

	public void setProsthesePass(List<FotoUrl> prosthesePass) {
		this.prosthesePass = prosthesePass;
	}

	public List<FotoUrl> getOrganDonationPass() {
		return organDonationPass;
	}

	public void setOrganDonationPass(List<FotoUrl> organDonationPass) {
		this.organDonationPass = organDonationPass;
	}

	public List<FotoUrl> getBloodDonationPass() {
		return bloodDonationPass;
	}

	public void setBloodDonationPass(List<FotoUrl> bloodDonationPass) {
		this.bloodDonationPass = bloodDonationPass;
	}

	public List<FotoUrl> getPatientProvisionPass() {
		return patientProvisionPass;
	}

	public void setPatientProvisionPass(List<FotoUrl> patientProvisionPass) {
		this.patientProvisionPass = patientProvisionPass;
	}

	@Override
	public long getID() {
		return id;
	}

	@Override
	public void setID(long id) {
		this.id=id;
	}

	/**
	 * Id of the owning row; it stays -1 until the full constructor or this setter supplies one.
	 */
	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId=parentId;
	}
}
