/*
 * Maps a disposition's close state to an int code; get scans values() and returns null for an
 * unknown code, e.g. get(2) is TRANSFER_ITEM and get(3) is null.
 */
package com.renbelio.adminconsole;

public enum DispositionCloseType {
	OPEN_ITEM		(0),
	CLOSE_ITEM		(1),
    TRANSFER_ITEM	(2);
	
	private int code;
	DispositionCloseType(int code) {
        this.code = code;
    }
	
	public int code() {return code;}
	
	   public static DispositionCloseType get(int code) {
	        for (DispositionCloseType t : DispositionCloseType.values()) {
	            if (t.code == code) { return t;}
	        }
	        return null;
	    }
	
}
