/*
 * Holds the filter choices for law lists: selected approval authorities, the checked list
 * positions behind them, and an approval year range. The filterTo setters return the same object
 * so calls can be chained, and isRestricted reports whether any criterion is set. Custom
 * writeObject and readObject add the checked positions to default serialization.
 */
package ir.lorritor.dastoor.lawservice;

import android.util.SparseBooleanArray;

import ir.lorritor.dastoor.lawservice.model.ApprovalAuthority;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class LawFilter implements Serializable {
	private List<ApprovalAuthority> approvalAuthorities;
	/**
	 * SparseBooleanArray is not serializable, so writeObject and readObject carry its entries.
	 */
	private transient SparseBooleanArray checkedApprovalAuthoritiesPositions;
	/**
	 * Left null by the no-argument constructor; both must be set before getApprovalYearAfter,
	 * getApprovalYearBefore or isRestricted, which unbox them.
	 */
	private Integer approvalYearAfter;
	private Integer approvalYearBefore;
	
	public LawFilter() {
		super();
	}
	
	public LawFilter( List<ApprovalAuthority> approvalAuthorities, SparseBooleanArray checkedApprovalAuthoritiesPositions, int approvalYearAfter, int approvalYearBefore) {
		super();
		this.approvalAuthorities = approvalAuthorities;
		this.checkedApprovalAuthoritiesPositions = checkedApprovalAuthoritiesPositions;
		this.approvalYearAfter = approvalYearAfter;
		this.approvalYearBefore = approvalYearBefore;
	}

	public List<ApprovalAuthority> getApprovalAuthorities() {
		return approvalAuthorities;
	}
	
	public LawFilter filterToApprovalAuthorities(List<ApprovalAuthority> approvalAuthorities) {
		this.approvalAuthorities = approvalAuthorities;
		return this;
	}
	
	public SparseBooleanArray getCheckedApprovalAuthoritiesPositions() {
		return checkedApprovalAuthoritiesPositions;
	}
	
	public int getApprovalYearAfter() {
		return approvalYearAfter;
	}
	
	public LawFilter filterToApprovalYearAfter(int approvalYearAfter) {
		this.approvalYearAfter = approvalYearAfter;
		return this;
	}
	
	public int getApprovalYearBefore() {
		return approvalYearBefore;
	}

	public LawFilter filterToApprovalYearBefore(int approvalYearBefore) {
		this.approvalYearBefore = approvalYearBefore;
		return this;
	}
	
	/**
	 * A year of zero or less counts as unset: no authorities with years 0 and 1390 is restricted,
	 * while years 0 and 0 is not.
	 */
	public boolean isRestricted() {
		return ((approvalAuthorities != null && approvalAuthorities.size() > 0)
				|| approvalYearAfter > 0
				|| approvalYearBefore > 0);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Default serialization skips the transient positions, so they follow by hand as a count
		// and then key and value pairs.
		out.defaultWriteObject();
		// -1 stands for no positions at all.
		int size = checkedApprovalAuthoritiesPositions == null ? -1 : checkedApprovalAuthoritiesPositions.size();
		out.writeInt(size);
		// Entries are written in index order, so {2: true, 5: false} writes 2, then 2, true, then
		// 5, false.
		for (int i = 0; i < size; i++) {
			out.writeInt(checkedApprovalAuthoritiesPositions.keyAt(i));
			out.writeBoolean(checkedApprovalAuthoritiesPositions.valueAt(i));
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Must read in exactly writeObject's order; a count of -1 leaves the field null.
		int size = in.readInt();
		if (size >= 0) {
			checkedApprovalAuthoritiesPositions = new SparseBooleanArray(size);
			for (int i = 0; i < size; i++)
				checkedApprovalAuthoritiesPositions.put(in.readInt(), in.readBoolean());
		}
	}

}
