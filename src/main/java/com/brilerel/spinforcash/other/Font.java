/*
 * Lists three font choices as enum constants in this order.
 */
package com.brilerel.spinforcash.other;

public enum Font {
    COMFORTAA,FINGER_PAINT,QUICK_SAND
}
