package com.minonix.authorManager;

public class SOLRAuthorAccount extends AuthorAccount {
	
	// the fields of an account, also the columns of authoraccounts
	public enum fieldsNames { handle_id, handle_name, type, profile_url, image_url }
	
	public void putField(String name, String value) {
		fields.put(name, value);
	}
}
