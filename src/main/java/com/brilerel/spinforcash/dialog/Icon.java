/*
 * Sets whether FancyAlertDialog shows its icon view or removes it.
 */
package com.brilerel.spinforcash.dialog;

public enum Icon{
    Visible,Gone
}
