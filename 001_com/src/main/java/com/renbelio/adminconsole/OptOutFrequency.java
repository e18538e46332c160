/*
 * Maps the three opt-out frequency settings to a text form and an integer code, with a lookup from
 * either one. The codes (NEVER 0, FIRST 1, ALWAYS 2) do not follow declaration order, so ordinal()
 * cannot stand in for getIntVal().
 */
package com.renbelio.adminconsole;

public enum OptOutFrequency {
    FIRST ("FIRST", 1), 
    ALWAYS("ALWAYS", 2),
    NEVER ("NEVER", 0);
  
    private String text;
    private int intVal;
  
    OptOutFrequency(String text, int theInt) {
        this.text = text;
        intVal = theInt;
    }
  
    public String getText() {
        return this.text;
    }
    
    public int getIntVal() {
        return intVal;
    }
    

    /**
     * The match ignores case, so "always" gives ALWAYS; unknown text or null returns null.
     */
    public static OptOutFrequency fromString(String text) {
        for (OptOutFrequency b : OptOutFrequency.values()) {
            if (b.text.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }
    
    /**
     * Any code other than 0, 1 or 2, e.g. 3, returns null.
     */
    public static OptOutFrequency fromInt(int theInt) {
        for (OptOutFrequency b : OptOutFrequency.values()) {
            if (b.intVal == theInt) {
                return b;
            }
        }
        return null;
    }
  
    @Override
    public String toString() {
        return getText();
    }
}
