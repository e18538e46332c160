/*
 * The two order kinds, which Gson sends by constant name.
 */
package com.syratec.api;

public enum OrderType {
	ENABLE_SMS, DISABLE_SMS
}
