package com.brilerel.spinforcash.WheelView.model;

/**
 * One slice of the lucky wheel: its label and its colour.
 */
public class LuckyItem {
    /**
     * A null text is drawn as an empty label.
     */
    public String text;
    /**
     * A packed ARGB value, passed to Paint.setColor as it is.
     */
    public int color;
}
