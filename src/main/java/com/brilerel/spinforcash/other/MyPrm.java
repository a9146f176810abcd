/*
 * Holds one list of strings, read through getMyPrm.
 */
package com.brilerel.spinforcash.other;

import java.util.List;

public class MyPrm {
    private List<String> myPrm;

    public List<String> getMyPrm() {
        return myPrm;
    }
}
