/*
 * Builds and shows a custom alert dialog from values gathered through a fluent Builder. Each
 * setter stores one value and returns the builder. build() chooses a theme from the animation,
 * fills the dialog_alert layout, wires the buttons and shows the dialog before it returns. The
 * FancyAlertDialog it returns only copies the builder's fields, so nothing set after build()
 * affects the dialog already on screen. A colour of 0 keeps the layout's own colour, and the
 * negative button appears only when a negative listener was given.
 */
package com.brilerel.spinforcash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerel.spinforcash.R;

public class FancyAlertDialog {

    private Context context;
    private String title;
    private Animation animation;
    private String message;
    private int icon;
    private Icon visibility;
    private String positiveBtnText;
    private int pBtnColor;
    private String negativeBtnText;
    private int nBtnColor;
    private int bgColor;
    private boolean cancel;
    private FancyAlertDialogListener pListener, nListener;

    /**
     * Reachable only through Builder.build, after the dialog is already showing.
     */
    private FancyAlertDialog(Builder builder) {
        title = builder.title;
        message = builder.message;
        context = builder.context;
        icon = builder.icon;
        animation = builder.animation;
        visibility = builder.visibility;
        pListener = builder.pListener;
        nListener = builder.nListener;
        positiveBtnText = builder.positiveBtnText;
        negativeBtnText = builder.negativeBtnText;
        pBtnColor = builder.pBtnColor;
        nBtnColor = builder.nBtnColor;
        bgColor = builder.bgColor;
        cancel = builder.cancel;
    }

    public static class Builder {
        private boolean cancel;
        private Context context;
        private String negativeBtnText;
        private String positiveBtnText;
        private String title;
        private String message;
        private int icon;
        private Icon visibility;
        private Animation animation;
        private FancyAlertDialogListener pListener, nListener;
        private boolean negative;
        private int pBtnColor, nBtnColor, bgColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public Builder setBackgroundColor(int color){
            this.bgColor =color;
            return this;
        }
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }
        public Builder setPositiveBtnBackground(int pBtnColor) {
            this.pBtnColor = pBtnColor;
            return this;
        }
        public Builder setNegativeBtnText(String negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
            return this;
        }
        public Builder setNegativeBtnBackground(int nBtnColor) {
            this.nBtnColor = nBtnColor;
            return this;
        }
        public Builder setIcon(int icon, Icon visibility) {
            this.icon = icon;
            this.visibility = visibility;
            return this;
        }

        public Builder setAnimation(Animation animation) {
            this.animation = animation;
            return this;
        }

        public Builder OnPositiveClicked(FancyAlertDialogListener pListener) {
            this.pListener = pListener;
            return this;
        }

        public Builder OnNegativeClicked(FancyAlertDialogListener nListener) {
            this.nListener = nListener;
            return this;
        }

        public Builder isCancellable(boolean cancel){
            this.cancel = cancel;
            return this;
        }

        /**
         * The settings may be chained in any order; all of them are read only here.
         */
        public FancyAlertDialog build() {
            Dialog alertDialog;
            // A null or unmatched animation falls back to a plain Dialog with the default theme.
            if (this.animation == Animation.POP) {
                alertDialog = new Dialog(this.context, R.style.PopTheme);
            } else if (this.animation == Animation.SIDE) {
                alertDialog = new Dialog(this.context, R.style.SideTheme);
            } else if (this.animation == Animation.SLIDE) {
                alertDialog = new Dialog(this.context, R.style.SlideTheme);
            } else {
                alertDialog = new Dialog(this.context);
            }
            // Must come before setContentView, because window features cannot be requested once
            // content is set.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window lets the layout's own shape and colours show, instead of the
            // default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            alertDialog.setCancelable(cancel);
            alertDialog.setContentView(R.layout.dialog_alert);
            View background = alertDialog.findViewById(R.id.background);
            TextView titleTextView = alertDialog.findViewById(R.id.title);
            TextView textView = alertDialog.findViewById(R.id.message);
            ImageView iconView = alertDialog.findViewById(R.id.icon);
            Button negativeBtn = alertDialog.findViewById(R.id.negativeBtn);
            Button positiveBtn = alertDialog.findViewById(R.id.positiveBtn);
            titleTextView.setText(this.title);
            textView.setText(this.message);
            if (this.positiveBtnText != null) {
                positiveBtn.setText(this.positiveBtnText);
            }
            // Because 0 means "unset", Color.TRANSPARENT (also 0) cannot be chosen this way; the
            // button background must be a GradientDrawable or the cast throws.
            if (pBtnColor != 0) {
                GradientDrawable positive = (GradientDrawable) positiveBtn.getBackground();
                positive.setColor(pBtnColor);
            }
            if (nBtnColor != 0) {
                GradientDrawable negative = (GradientDrawable) negativeBtn.getBackground();
                negative.setColor(nBtnColor);
            }
            if (this.negativeBtnText != null) {
                negativeBtn.setText(this.negativeBtnText);
            }
            // When setIcon was never called, icon is 0 and visibility is null, so the view gets no
            // image and is removed.
            iconView.setImageResource(this.icon);
            if (visibility == Icon.Visible) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }

            if (bgColor != 0) {
                background.setBackgroundColor(bgColor);
            }
            // A final copy lets the anonymous click listeners dismiss this dialog.
            final Dialog dialog = alertDialog;
            if (pListener != null) {
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before the dismiss, so it can still open another
                        // dialog or start work while this one closes.
                        pListener.OnClick();
                        dialog.dismiss();
                    }
                });
            } else {
                // Without a listener the positive button still closes the dialog, so it can never
                // be left open with no way out.
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            if (nListener != null) {
                negativeBtn.setVisibility(View.VISIBLE);
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nListener.OnClick();
                        dialog.dismiss();
                    }
                });
            } else {
                // With no negative listener the button is removed from the layout, leaving only
                // the positive action.
                negativeBtn.setVisibility(View.GONE);
            }

            alertDialog.show();
            return new FancyAlertDialog(this);
        }

    }
}
