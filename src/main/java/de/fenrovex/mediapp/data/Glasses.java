/*
 * Holds one pair of glasses as a set of text fields plus the photo list of its glasses pass, tied
 * to an owning record through parentId. A new pair starts from the parent-only constructor with
 * every text empty and is filled through its setters, some of them reached by reflection. A stored
 * pair is rebuilt in one call through the full constructor. The id stays -1 until setID, so -1
 * from getID marks a pair that has no id yet.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a pair of glasses with its prescription values. All values are kept as
 * text, frame included.
 * 
 */
public class Glasses implements DatabaseAdapter.FenrovexData {

	private String mark = "";
	private String buyDate = "";
	private String glass = "";
	private String frame = "";
	/**
	 * Values are stored exactly as given, with no parsing or range check, so "" means not entered
	 * and any sign or decimal format is kept as typed.
	 */
	private String sphereRight = "";
	private String sphereLeft = "";
	private String cylinderRight = "";
	private String cylinderLeft = "";
	private String axisRight = "";
	private String axisLeft = "";
	private String additionRight = "";
	private String additionLeft = "";
	private String pdRight = "";
	private String pdLeft = "";
	/**
	 * Photos of the glasses pass, whose parent is this pair's id.
	 */
	private List<FotoUrl> glassesPass = new ArrayList<FotoUrl>();
	/**
	 * -1 until setID, the same default the other data classes use.
	 */
	private long id = -1;
	private long parentId = -1;

	/**
	 * Only the parent is set. All values stay empty and id stays -1 until setID.
	 */
	public Glasses(final long parentId) {
		this.parentId = parentId;
	}

	/**
	 * All fourteen texts are String parameters in a fixed order, so swapping two of them still
	 * compiles and silently moves values between fields; glassesPass is not among them and stays
	 * empty until setGlassesPass.
	 */
	public Glasses(final String mark, final String buyDate,
			final String glass, final String frame, final String sphereRight,
			final String sphereLeft, final String cylinderRight,
			final String cylinderLeft, final String axisRight,
			final String axisLeft, final String additionRight,
			final String additionLeft, final String pdRight, final String pdLeft,
			final long id, final long parentId) {
		this.mark = mark;
		this.buyDate = buyDate;
		this.glass = glass;
		this.frame = frame;
		this.sphereRight = sphereRight;
		this.sphereLeft = sphereLeft;
		this.cylinderRight = cylinderRight;
		this.cylinderLeft = cylinderLeft;
		this.axisRight = axisRight;
		this.axisLeft = axisLeft;
		this.additionRight = additionRight;
		this.additionLeft = additionLeft;
		this.pdRight = pdRight;
		this.pdLeft = pdLeft;
		this.id = id;
		this.parentId = parentId;
	}

	public String getMark() {
		return mark;
	}

	/**
	 * setMark, setBuyDate, setGlass and setFrame are called by name through reflection
	 * (getDeclaredMethod), so they must stay declared in this class.
	 */
	public void setMark(final String mark) {
		this.mark = mark;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(final String buyDate) {
		this.buyDate = buyDate;
	}

	public String getGlass() {
		return glass;
	}

	public void setGlass(final String glass) {
		this.glass = glass;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(final String frame) {
		this.frame = frame;
	}

	public String getSphereRight() {
		return sphereRight;
	}

	public void setSphereRight(final String sphereRight) {
		this.sphereRight = sphereRight;
	}

	public String getSphereLeft() {
		return sphereLeft;
	}

	public void setSphereLeft(final String sphereLeft) {
		this.sphereLeft = sphereLeft;
	}

	public String getCylinderRight() {
		return cylinderRight;
	}

	public void setCylinderRight(final String cylinderRight) {
		this.cylinderRight = cylinderRight;
	}

	public String getCylinderLeft() {
		return cylinderLeft;
	}

	public void setCylinderLeft(final String cylinderLeft) {
		this.cylinderLeft = cylinderLeft;
	}

	public String getAxisRight() {
		return axisRight;
	}

	public void setAxisRight(final String axisRight) {
		this.axisRight = axisRight;
	}

	public String getAxisLeft() {
		return axisLeft;
	}

	public void setAxisLeft(final String axisLeft) {
		this.axisLeft = axisLeft;
	}

	public String getAdditionRight() {
		return additionRight;
	}

	public void setAdditionRight(final String additionRight) {
		this.additionRight = additionRight;
	}

	public String getAdditionLeft() {
		return additionLeft;
	}

	public void setAdditionLeft(final String additionLeft) {
		this.additionLeft = additionLeft;
	}

	public String getPdRight() {
		return pdRight;
	}

	public void setPdRight(final String pdRight) {
		this.pdRight = pdRight;
	}

	public String getPdLeft() {
		return pdLeft;
	}

	public void setPdLeft(final String pdLeft) {
		this.pdLeft = pdLeft;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to that list show up here; a
	 * null argument replaces the empty default.
	 */
	public void setGlassesPass(final List<FotoUrl> glassesPass) {
		this.glassesPass = glassesPass;
	}

	public long getParentId() {
		return parentId;
	}

	@Override
	public long getID() {
		return this.id;
	}

	/**
	 * Only the id changes; the photos in glassesPass keep whatever parent id they already hold and
	 * are not updated here.
	 */
	@Override
	public void setID(final long id) {
		this.id = id;
	}
}
