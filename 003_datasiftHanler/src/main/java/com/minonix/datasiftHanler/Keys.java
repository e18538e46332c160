/*
 * Shared constants: local file paths, plus the string markers used to separate fields and end
 * items.
 */
package com.minonix.datasiftHanler;

public class Keys {
	public final static String LOCALPATH ="C:/SCIM/datasift/temp";
	public final static String LOCALPATH_PROPERTIES ="C:/SCIM/datasift/";
	
	public final static String FIELD_SEPARATOR ="'****HFN**HFN**'"; 
	public final static String ITEM_EOL ="'**HFN******HFN'"; 
	
}
