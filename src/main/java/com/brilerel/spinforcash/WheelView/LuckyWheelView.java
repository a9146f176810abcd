/*
 * Draws a wheel of coloured slices with a fixed downward pointer over its top and a round white
 * button in the centre, and spins the wheel so a chosen slice stops under the pointer. The slices
 * live in a child SliceView that only draws. A spin rotates that whole child with an
 * ObjectAnimator, so the labels turn with their slices. The pointer is drawn by dispatchDraw after
 * the children, so it stays in place. setData supplies the slices, setRound sets the number of
 * extra full turns, and the listener receives the target index when a spin ends.
 */
package com.brilerel.spinforcash.WheelView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.WheelView.model.LuckyItem;

import java.util.List;

/**
 * A wheel of coloured slices under a pointer at the top, with the spin button (R.id.spintowin) in
 * the middle. A spin turns the slices so that the chosen one stops under the pointer.
 */
public class LuckyWheelView extends RelativeLayout {

    /**
     * Length of each spin in milliseconds; the DecelerateInterpolator makes the wheel start fast
     * and slow down into the stop.
     */
    private static final long SPIN_DURATION = 4000;

    private SliceView slices;
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pointer = new Path();
    /**
     * Extra full turns made before the wheel reaches its target; with 3, a spin turns at least
     * 1080 degrees.
     */
    private int round = 3;
    private LuckyRoundItemSelectedListener listener;
    /**
     * The running spin, kept so that a new spin can cancel it.
     */
    private ObjectAnimator animator;

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    public LuckyWheelView(Context context) {
        super(context);
        init(context);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        slices = new SliceView(context);
        // Added first, so the button added next is drawn over the slices.
        addView(slices, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        circle.setStroke((int) (3 * density), Color.DKGRAY);
        ImageView button = new ImageView(context);
        // The id lets callers find the button and attach their own click handler; this class sets
        // none.
        button.setId(R.id.spintowin);
        button.setImageDrawable(circle);
        // 64 dp converted to pixels; with density 2 that is 128 px.
        int size = (int) (64 * density);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);
        addView(button, params);

        pointerPaint.setColor(Color.DKGRAY);
    }

    /**
     * Keeps a reference to the given list, not a copy, and redraws. A null or empty list draws no
     * slices and makes spins return at once.
     */
    public void setData(List<LuckyItem> data) {
        slices.items = data;
        slices.invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    public void startLuckyWheelWithTargetIndex(final int index) {
        if (slices.items == null || slices.items.isEmpty()) {
            return;
        }
        if (animator != null) {
            // The listeners are removed before the cancel because cancel also fires
            // onAnimationEnd, which would otherwise report the old spin's index.
            animator.removeAllListeners();
            animator.cancel();
        }
        // index counts from 1: slice k is drawn from k * sweep degrees, so index 1 is slice 0.
        // With 8 items, sweep is 45 and index 3 gives a centre of 112.5.
        float sweep = 360f / slices.items.size();
        float centre = (index - 1) * sweep + sweep / 2;
        // The rotation left by earlier spins is brought into (-360, 360) and set back on the view,
        // so the new animation starts from a small angle without a visible jump.
        float start = slices.getRotation() % 360;
        // These are the clockwise degrees that bring the slice centre to 270, which is the top in
        // canvas angles. The value is normalised to [0, 360) because Java's % keeps the sign. From
        // start 0 with centre 112.5, turn is 157.5; with round 3 the end rotation is 1237.5, and
        // 112.5 + 1237.5 = 1350 = 3 * 360 + 270.
        float turn = ((270 - centre - start) % 360 + 360) % 360;
        slices.setRotation(start);
        animator = ObjectAnimator.ofFloat(slices, View.ROTATION, start, start + 360f * round + turn);
        animator.setDuration(SPIN_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.LuckyRoundItemSelected(index);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the pointer is painted over the slices and the button.
        super.dispatchDraw(canvas);
        // The pointer triangle is sized from the wheel's square. On an 800 x 1000 view, half is 50
        // and top is 100, so the triangle spans x 350 to 450 at y 100, with its tip at (400, 200).
        float half = Math.min(getWidth(), getHeight()) / 16f;
        float cx = getWidth() / 2f;
        float top = (getHeight() - Math.min(getWidth(), getHeight())) / 2f;
        pointer.reset();
        pointer.moveTo(cx - half, top);
        pointer.lineTo(cx + half, top);
        pointer.lineTo(cx, top + half * 2);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }

    /**
     * Only draws; it holds no state beyond the items list, which LuckyWheelView sets directly.
     */
    private static class SliceView extends View {
        List<LuckyItem> items;
        private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        SliceView(Context context) {
            super(context);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (items == null || items.isEmpty()) {
                return;
            }
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The radius is 95% of half the shorter side, which leaves a 5% margin inside the
            // view.
            float radius = Math.min(cx, cy) * 0.95f;
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // Label size follows the radius: a radius of 350 px gives 50 px text.
            textPaint.setTextSize(radius / 7);
            float sweep = 360f / items.size();
            for (int k = 0; k < items.size(); k++) {
                LuckyItem item = items.get(k);
                slicePaint.setColor(item.color);
                // Angles start at 3 o'clock and go clockwise; useCenter true closes each arc into
                // a pie slice.
                canvas.drawArc(oval, k * sweep, sweep, true, slicePaint);
                double angle = Math.toRadians(k * sweep + sweep / 2);
                // Labels sit at 70% of the radius along the slice's middle angle. They are drawn
                // upright relative to the view, so they turn only as the whole view rotates.
                float x = cx + (float) (radius * 0.7 * Math.cos(angle));
                float y = cy + (float) (radius * 0.7 * Math.sin(angle));
                // This centres the glyphs on the point: with ascent -40 and descent 10, the
                // baseline moves down by 15.
                y -= (textPaint.ascent() + textPaint.descent()) / 2;
                // A null label is drawn as empty text, which leaves the slice blank.
                canvas.drawText(item.text == null ? "" : item.text, x, y, textPaint);
            }
        }
    }
}
