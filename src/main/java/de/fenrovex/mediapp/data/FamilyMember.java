/*
 * Holds one family member's contact details, sex, birth date, age and ownership flag, together
 * with the contract and medical records that belong to that person, and implements the database id
 * contract through getID and setID. Changes to the date of birth or the sex are passed on to a
 * RecommendedPrecautionsDAO, so setRecommendedPrecautionsDAO must be called before either setter
 * runs.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.data.dao.RecommendedPrecautionsDAO;

public class FamilyMember extends Contact implements DatabaseAdapter.FenrovexData {
	
	private String address="";
	private String sex="Unbekannt";
	private String dateOfBirth="";
	private ContractData contractdata;
	private MedicalData medicaldata;
	private boolean isOwner;
	private boolean hasRecommendedPrecautions;
	/**
	 * -1 marks an age that has not been computed yet; the nine-argument constructor replaces it
	 * with the value passed in.
	 */
	private int age=-1;
	private long id;
	private RecommendedPrecautionsDAO recommendedPrecautionsDAO;

	/**
	 * Only this constructor creates fresh ContractData and MedicalData objects; the other
	 * constructor leaves both fields unset, so objects built that way need setContractdata and
	 * setMedicaldata.
	 */
	public FamilyMember(String contactId, String name, String address) {
		super(contactId, name);
		this.address=address;
		contractdata=new ContractData();
		medicaldata=new MedicalData();
	}

	public FamilyMember(String contactId, String name, String address, String sex, String dateOfBirth, boolean isOwner, boolean hasRecommendedPrecautions, int age, long id) {
		super(contactId, name);
		this.address=address;
		this.sex=sex;
		this.dateOfBirth=dateOfBirth;
		this.isOwner=isOwner;
		this.hasRecommendedPrecautions=hasRecommendedPrecautions;
		this.age=age;
		this.id=id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public MedicalData getMedicaldata() {
		return medicaldata;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}
	
	/**
	 * The date is stored first because updateAge receives this object; the recommended precautions
	 * are recalculated only when updateAge returns true.
	 */
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth=dateOfBirth;
        //update age
        if(recommendedPrecautionsDAO.updateAge(this))
            recommendedPrecautionsDAO.updateRecommendedPrecautions(this);
	}

	public void setMedicaldata(MedicalData medicaldata) {
		this.medicaldata = medicaldata;
	}

	public ContractData getContractdata() {
		return contractdata;
	}

	public void setContractdata(ContractData contractdata) {
		this.contractdata = contractdata;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * Precautions are recalculated only when the value really changes, for example from the
	 * default "Unbekannt" to another value; setting the same value again does not call the DAO.
	 */
	public void setSex(String sex) {
		if(! this.sex.equals(sex))
		{
            this.sex=sex;
            recommendedPrecautionsDAO.updateRecommendedPrecautions(this);
		}
		else this.sex=sex;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}
	
	public boolean hasRecommendedPrecautions() {
		return hasRecommendedPrecautions;
	}

	public void setHasRecommendedPrecautions(boolean hasRecommendedPrecautions) {
		this.hasRecommendedPrecautions = hasRecommendedPrecautions;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public long getID() {
		return id;
	}

	@Override
	public void setID(long id) {
		this.id=id;
	}

    public void setRecommendedPrecautionsDAO(RecommendedPrecautionsDAO recommendedPrecautionsDAO)
    {
        this.recommendedPrecautionsDAO=recommendedPrecautionsDAO;
    }
}
