/*
 * Declares an empty public class with no fields or methods.
 */
package com.minonix.datasiftHanler;

public class TestClass {

}
