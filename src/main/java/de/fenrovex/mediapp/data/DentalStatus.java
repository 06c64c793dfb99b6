/*
 * The teeth of a dental status, stored in four lists of Tooth objects, one per quadrant. It also
 * holds a database id and a parent id that start at -1. The no-argument constructor fills each
 * quadrant with eight teeth, each labelled by a quadrant digit followed by a position digit. The
 * other constructor takes existing lists as they are.
 */
package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a dental status object
 * 
 */
public class DentalStatus implements DatabaseAdapter.FenrovexData {

	/**
	 * The capacity of 8 only presizes the list; it does not limit it.
	 */
	private List<Tooth> rightTopTeeth = new ArrayList<Tooth>(8);
	private List<Tooth> rightBottomTeeth = new ArrayList<Tooth>(8);
	private List<Tooth> leftTopTeeth = new ArrayList<Tooth>(8);
	private List<Tooth> leftBottomTeeth = new ArrayList<Tooth>(8);

	long id = -1;
	long parentId = -1;

	/**
	 * The lists are stored as passed, not copied, so later changes by the caller show here, and
	 * the getters also return the live lists.
	 */
	public DentalStatus(final List<Tooth> rightTopTeeth,
			final List<Tooth> rightBottomTeeth,
			final List<Tooth> leftTopTeeth,
			final List<Tooth> leftBottomTeeth, final long id,
			final long parentId) {
		this.rightTopTeeth = rightTopTeeth;
		this.rightBottomTeeth = rightBottomTeeth;
		this.leftTopTeeth = leftTopTeeth;
		this.leftBottomTeeth = leftBottomTeeth;
		this.id = id;
		this.parentId = parentId;
	}

	public DentalStatus() {
		// i runs from 1 to 8, and the string concatenation labels the teeth 11 to 18 (right top),
		// 41 to 48 (right bottom), 21 to 28 (left top) and 31 to 38 (left bottom).
		for (int i = 1; i < 9; i++) {
			rightTopTeeth.add(new Tooth("1" + i));
			rightBottomTeeth.add(new Tooth("4" + i));
			leftTopTeeth.add(new Tooth("2" + i));
			leftBottomTeeth.add(new Tooth("3" + i));
		}
	}

	public List<Tooth> getRightTopTeeth() {
		return rightTopTeeth;
	}

	public void setRightTopTeeth(final List<Tooth> rightTopTeeth) {
		this.rightTopTeeth = rightTopTeeth;
	}

	public List<Tooth> getRightBottomTeeth() {
		return rightBottomTeeth;
	}

	public void setRightBottomTeeth(final List<Tooth> rightBottomTeeth) {
		this.rightBottomTeeth = rightBottomTeeth;
	}

	public List<Tooth> getLeftTopTeeth() {
		return leftTopTeeth;
	}

	public void setLeftTopTeeth(final List<Tooth> leftTopTeeth) {
		this.leftTopTeeth = leftTopTeeth;
	}

	public List<Tooth> getLeftBottomTeeth() {
		return leftBottomTeeth;
	}

	public void setLeftBottomTeeth(final List<Tooth> leftBottomTeeth) {
		this.leftBottomTeeth = leftBottomTeeth;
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
