/*
 * Turns every web address that Patterns.WEB_URL finds in a TextView's current text into a
 * ClickableSpan. It then installs a movement method that sends each finger lift either to the link
 * under it or to onClicked. Only the text present at the call is scanned, so autoLink has to run
 * again after the text is replaced.
 */
package com.brilerel.spinforcash.other;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * Makes the web addresses in a TextView clickable; a tap on a link and a tap elsewhere on the text
 * go to different callbacks.
 */
public class LinkUtils {

    public interface OnClickListener {
        void onLinkClicked(String url);

        void onClicked();
    }

    /**
     * Both callbacks are called on listener without a null check, so listener must not be null.
     */
    public static void autoLink(TextView view, final OnClickListener listener) {
        SpannableString text = new SpannableString(view.getText());
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String found = matcher.group();
            final String url = found.matches("(?i)[a-z][a-z0-9+.-]*://.*") ? found : "http://" + found;
            // Each span captures its own url, so each link in the text reports its own address.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onLinkClicked(url);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        // Set after the spans are in place; it replaces any movement method the view had before.
        view.setMovementMethod(new TapMovementMethod(listener));
    }

    private static class TapMovementMethod extends LinkMovementMethod {
        private final OnClickListener listener;

        TapMovementMethod(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Down and move events go to LinkMovementMethod unchanged; only the lift decides which
            // callback fires.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(widget, buffer, event);
            }
            ClickableSpan link = linkAt(widget, buffer, event);
            if (link != null) {
                link.onClick(widget);
            } else {
                listener.onClicked();
            }
            // Returning true marks the lift as handled, whether or not a link was hit.
            return true;
        }

        private ClickableSpan linkAt(TextView widget, Spannable buffer, MotionEvent event) {
            Layout layout = widget.getLayout();
            if (layout == null) {
                return null;
            }
            // Converts the touch point into layout coordinates by removing padding and adding
            // scroll. A tap 30 px from the view's left edge, with 10 px padding and no scroll, is
            // x 20 in the layout.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            // Without this check, a tap in the blank space beside a short line would map to its
            // nearest character and could open a link at the line's end.
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                return null;
            }
            int offset = layout.getOffsetForHorizontal(line, x);
            // These are the spans whose range covers the offset; when there are none, the tap
            // counts as a tap on plain text.
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            return links.length > 0 ? links[0] : null;
        }
    }
}
