/*
 * Lists the value types a stored preference can have, and getKey maps each to a one-letter code.
 */
package com.obvara.android.obvara.helpers;

public enum PreferencesTypes {

    BOOLEAN_TYPE,
    STRING_TYPE,
    INT_TYPE,
    JSONOBJECT_TYPE,
    JSONARRAY_TYPE;

    /**
     * Each constant gets its own letter: B, S, I, O and R. A null argument throws
     * NullPointerException at the switch rather than reaching the default.
     */
    public static String getKey(final PreferencesTypes preferencesType){
        final String stringID;
        switch (preferencesType) {
            case BOOLEAN_TYPE:
                stringID = "B";
                break;
            case STRING_TYPE:
                stringID = "S";
                break;
            case INT_TYPE:
                stringID = "I";
                break;
            case JSONOBJECT_TYPE:
                stringID = "O";
                break;
            case JSONARRAY_TYPE:
                stringID = "R";
                break;
            default:
                stringID = "S";
                break;
        }
        return stringID;
    }

}
