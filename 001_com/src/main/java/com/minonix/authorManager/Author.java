/*
 * Holds one author waiting to be saved by AuthorManager. The three ids are fixed when it is built,
 * the profile strings stay empty until their setters run, and addAccounts appends network accounts
 * to a list. The fields are package-private because AuthorManager reads them directly.
 */
package com.minonix.authorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The author of a social item, linked to it by personId; AuthorManager stores it.
 */
public class Author {
	String tenantId;
	String personId;
	String five9domainId;
	/**
	 * An empty string rather than null, so an author whose setters were never called is inserted
	 * with empty columns and not SQL NULLs.
	 */
	String locale = "";
	String fname = "";
	String locationName = "";
	String gender = "";
	String influenceScore = "";
	List<AuthorAccount> accounts = new ArrayList<AuthorAccount>();
	
	public Author(String tenantId, String personId, String five9domainId) {
		this.tenantId = tenantId;
		this.personId = personId;
		this.five9domainId = five9domainId;
	}
	
	public void setLocale(String locale) { this.locale = locale; }
	public String getFname() { return fname; }
	public void setFname(String fname) { this.fname = fname; }
	public void setLocationName(String locationName) { this.locationName = locationName; }
	public void setGender(String gender) { this.gender = gender; }
	public void setInfluenceScore(String influenceScore) { this.influenceScore = influenceScore; }
	
	public void addAccounts(AuthorAccount account) {
		accounts.add(account);
	}
}
