/*
 * Callback that a FancyAlertDialog button runs just before the dialog dismisses itself.
 */
package com.brilerel.spinforcash.dialog;

public interface FancyAlertDialogListener {
    void OnClick();
}
