/*
 * Chooses which themed animation FancyAlertDialog.Builder.build gives the dialog.
 */
package com.brilerel.spinforcash.dialog;

public enum Animation{
    POP, SIDE, SLIDE
}
