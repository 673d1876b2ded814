package eu.melrito.model;

import eu.melrito.model.unit.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * A branch of the group: a heading of the home list with the units shown under it. Its id is its
 * position in the server's branch array.
 */
public class Branch {

	/**
	 * Callers reach the id both through this field and through getId; nothing here keeps it
	 * non-null.
	 */
	public Integer id;
	public String name;
	/**
	 * True while any of its units is selected; the heading button then clears the selection.
	 */
	public boolean selectAll = false;
	/**
	 * getUnitList hands out this list itself, so a caller's changes show in the branch.
	 */
	public List<Unit> unitList = new ArrayList<Unit>();

	public Branch(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelectAll() {
		return selectAll;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public void addUnit(Unit unit) {
		unitList.add(unit);
	}

	/**
	 * Empties the list in place, so a list taken earlier from getUnitList is emptied too.
	 */
	public void clearUnitList() {
		unitList.clear();
	}

	public List<Unit> getUnitList() {
		return unitList;
	}
}
