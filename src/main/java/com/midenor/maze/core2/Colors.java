/*
 * Packed as RGBA8888 ints, so the trailing FF makes both colours fully opaque.
 */
package com.midenor.maze.core2;

import com.badlogic.gdx.graphics.Color;

public class Colors {
    public static final Color primaryColor = new Color(0x2154_6AFF);
    public static final Color secondaryColor = new Color(0x44E6_20FF);
}
