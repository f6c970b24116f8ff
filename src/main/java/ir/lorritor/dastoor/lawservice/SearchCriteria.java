/*
 * Holds the filters and ordering for one law search: the fields to match, the categories, approval
 * authorities, law types and approval date range to restrict to, and the result order. The search
 * service reads the scope as field names and the three list filters as parenthesised,
 * space-separated id strings, which it joins into one filter query; a null list yields an empty
 * string and adds no filter.
 */
package ir.lorritor.dastoor.lawservice;

import android.util.Pair;

import ir.lorritor.dastoor.lawservice.model.ApprovalAuthority;
import ir.lorritor.dastoor.lawservice.model.Category;
import ir.lorritor.dastoor.lawservice.model.LawType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchCriteria {
	List<DocumentScope>			searchScope;
	List<Category>				categories;

	/**
	 * Defaults to relevance ranking; the five-argument constructor overwrites it with whatever
	 * order it is given.
	 */
	private Order				resultOrder			= Order.DefaultRank;

	private Pair<String, String> approvalDate		= null;

	List<ApprovalAuthority>		approvalAuthorities;

	List<LawType>				lawTypes;

	/**
	 * Leaves lawTypes null, so no law type filter applies unless setLawTypes is called later.
	 */
	public SearchCriteria(List<DocumentScope> searchScope, List<Category> categories, List<ApprovalAuthority> approvalAuthorities, Pair<String, String> approvalDate, Order order) {
		this.searchScope = searchScope;
		this.categories = categories;
		this.approvalAuthorities = approvalAuthorities;
		this.approvalDate = approvalDate;
		this.resultOrder = order;
	}

	public SearchCriteria() {
		// Searches both fields by default; every other filter stays null and so is left out of the
		// query.
		searchScope = new ArrayList<SearchCriteria.DocumentScope>(DocumentScope.values().length);
		searchScope.add(DocumentScope.Text);
		searchScope.add(DocumentScope.Title);
	}

	public enum DocumentScope {
		Title, Text
	}

	public String[] getSearchScope() {
		// Maps each scope to the field name of the same spelling and keeps list order, e.g. [Text,
		// Title] gives {"Text", "Title"}.
		String[] scope = new String[searchScope.size()];

		for (int i = 0; i < searchScope.size(); i++)
			switch (searchScope.get(i)) {
				case Title:
					scope[i] = "Title";
					break;
				case Text:
					scope[i] = "Text";
					break;
			}

		return scope;
	}

	public String getLawTypesString() {
		// Uses the enum ordinal, which is also what the index stores for a law's type; e.g.
		// ordinals 0 and 2 give "(0 2 )", and an empty list gives "()", which is not an empty
		// string.
		String query = "";
		if (lawTypes != null) {
			query = query + "(";
			for (LawType type : lawTypes)
				query = query + type.ordinal() + " ";
			query = query + ")";
		}
		return query;
	}

	public String getCategoriesString() {
		String query = "";
		if (categories != null) {
			query = query + "(";
			for (Category c : categories)
				query = query + c.getId() + " ";
			query = query + ")";
		}
		return query;
	}

	public String getApprovalAuthoritiesString() {
		String query = "";
		if (approvalAuthorities != null) {
			query = query + "(";
			for (ApprovalAuthority authority : approvalAuthorities)
				query = query + authority.getId() + " ";
			query = query + ")";
		}
		return query;
	}

	public void setSearchScope(List<DocumentScope> searchScope) {
		this.searchScope = searchScope;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public void setResultOrder(Order resultOrder) {
		this.resultOrder = resultOrder;
	}

	/**
	 * first is the lower bound and second the upper bound. Both are inclusive and compared as
	 * strings, and the upper bound also takes in every date that starts with it, e.g. with a year.
	 */
	public void setApprovalDate(Pair<String, String> approvalDate) {
		this.approvalDate = approvalDate;
	}

	public void setApprovalAuthorities(List<ApprovalAuthority> approvalAuthorities) {
		this.approvalAuthorities = approvalAuthorities;
	}

	public void setLawTypes(List<LawType> lawTypes) {
		this.lawTypes = lawTypes;
	}

	public Pair<String, String> getApprovalDate() {
		return approvalDate;
	}

	public Order getResultOrder() {
		return resultOrder;
	}

}
