/*
 * Display names of the game modes, filled once in a static initializer, in array order.
 */
package com.midenor.maze.core2;

public class GameModes {
    public static String[] modeNames;

    static {
        modeNames = new String[]{
                "Classic",
                "Time Limited",
                "Night"
        };
    }
}
