/*
 * Declares an empty class with no fields or methods yet.
 */
package com.renbelio.adminconsole;

public class WSServer {
}
