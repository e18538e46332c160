/*
 * Two-valued flag with int codes 0 and 1; get returns the matching constant, or null for any other
 * code, such as 2.
 */
package com.renbelio.adminconsole;

public enum DispositionSystemType {
	NOT_SYSTEM		(0),
	SYSTEM			(1);
    
	
	private int code;
	DispositionSystemType(int code) {
        this.code = code;
    }
	
	public int code() {return code;}
	
	   public static DispositionSystemType get(int code) {
	        for (DispositionSystemType t : DispositionSystemType.values()) {
	            if (t.code == code) { return t;}
	        }
	        return null;
	    }
}
