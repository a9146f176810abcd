/*
 * Supplies twelve named colours as RGB triples from 0 to 255. Each call builds a new list in the
 * same order, so callers may change or shuffle it without affecting later calls.
 */
package com.brilerel.spinforcash.other;

import java.util.ArrayList;

/**
 * The named colours of the fun reward quiz.
 */
public class ColorUtils {

    /**
     * The order is fixed: index 0 is Red and index 11 is Cyan.
     */
    public ArrayList<ColorName> initColorList() {
        ArrayList<ColorName> colors = new ArrayList<>();
        colors.add(new ColorName("Red", 255, 0, 0));
        colors.add(new ColorName("Green", 0, 128, 0));
        colors.add(new ColorName("Blue", 0, 0, 255));
        colors.add(new ColorName("Yellow", 255, 255, 0));
        colors.add(new ColorName("Orange", 255, 165, 0));
        colors.add(new ColorName("Purple", 128, 0, 128));
        colors.add(new ColorName("Pink", 255, 105, 180));
        colors.add(new ColorName("Brown", 139, 69, 19));
        colors.add(new ColorName("Black", 0, 0, 0));
        colors.add(new ColorName("White", 255, 255, 255));
        colors.add(new ColorName("Grey", 128, 128, 128));
        colors.add(new ColorName("Cyan", 0, 255, 255));
        return colors;
    }

    public static class ColorName {
        /**
         * The components are public and can be changed; the name is fixed at construction.
         */
        public int r, g, b;
        private final String name;

        public ColorName(String name, int r, int g, int b) {
            this.name = name;
            this.r = r;
            this.g = g;
            this.b = b;
        }

        public String getName() {
            return name;
        }
    }
}
