/*
 * Holds one list of strings, read through getMyurl.
 */
package com.brilerel.spinforcash.other;

import java.util.List;

public class MyUrl {
    private List<String> myurl;

    public List<String> getMyurl() {
        return myurl;
    }
}
