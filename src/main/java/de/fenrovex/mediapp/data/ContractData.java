/*
 * Contract data for a person's insurance: a number, a risk insurance and a room type as strings
 * that start empty, and four coverage flags. The database id and the parent id default to 0, not
 * -1 as in the other FenrovexData classes shown, so a new instance cannot be told apart from one
 * whose id is 0.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

/**
 * This class represents a contract data object
 * 
 */
public class ContractData implements DatabaseAdapter.FenrovexData {

	private String insuranceNumber = "";
	private String riskInsurance = "";
	private String roomTyp = "";
	/**
	 * The flags start false unless the full constructor sets them.
	 */
	private boolean hasChiefMedicalTreatment;
	private boolean hasTherapyServices;
	private boolean hasForeignInsurance;
	private boolean hasCureInsuranceCoverage;
	/**
	 * Set only through the full constructor, setID or setParentId.
	 */
	private long id;
	private long parentId;

	/**
	 * Leaves the strings empty, the flags false and both ids 0.
	 */
	public ContractData() {
	}

	/**
	 * The parameter order matches the field order: three strings, four flags, then id and
	 * parentId.
	 */
	public ContractData(final String insuranceNumber,
			final String riskInsurance, final String roomTyp,
			final boolean hasChiefMedicalTreatment,
			final boolean hasTherapyServices,
			final boolean hasForeignInsurance,
			final boolean hasCureInsuranceCoverage, final long id,
			final long parentId) {
		this.insuranceNumber = insuranceNumber;
		this.riskInsurance = riskInsurance;
		this.roomTyp = roomTyp;
		this.hasChiefMedicalTreatment = hasChiefMedicalTreatment;
		this.hasTherapyServices = hasTherapyServices;
		this.hasForeignInsurance = hasForeignInsurance;
		this.hasCureInsuranceCoverage = hasCureInsuranceCoverage;
		this.id = id;
		this.parentId = parentId;
	}

	public String getInsuranceNumber() {
		return insuranceNumber;
	}

	public void setInsuranceNumber(final String insuranceNumber) {
		this.insuranceNumber = insuranceNumber;
	}

	public String getRiskInsurance() {
		return riskInsurance;
	}

	public void setRiskInsurance(final String riskInsurance) {
		this.riskInsurance = riskInsurance;
	}

	public String getRoomTyp() {
		return roomTyp;
	}

	public void setRoomTyp(final String roomTyp) {
		this.roomTyp = roomTyp;
	}

	/**
	 * The getters keep the has prefix, so the boolean properties are named isHas….
	 */
	public boolean isHasChiefMedicalTreatment() {
		return hasChiefMedicalTreatment;
	}

	public void setHasChiefMedicalTreatment(
			final boolean hasChiefMedicalTreatment) {
		this.hasChiefMedicalTreatment = hasChiefMedicalTreatment;
	}

	public boolean isHasTherapyServices() {
		return hasTherapyServices;
	}

	public void setHasTherapyServices(final boolean hasTherapyServices) {
		this.hasTherapyServices = hasTherapyServices;
	}

	public boolean isHasForeignInsurance() {
		return hasForeignInsurance;
	}

	public void setHasForeignInsurance(final boolean hasForeignInsurance) {
		this.hasForeignInsurance = hasForeignInsurance;
	}

	public boolean isHasCureInsuranceCoverage() {
		return hasCureInsuranceCoverage;
	}

	public void setHasCureInsuranceCoverage(
			final boolean hasCureInsuranceCoverage) {
		this.hasCureInsuranceCoverage = hasCureInsuranceCoverage;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(final long parentId) {
		this.parentId = parentId;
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
