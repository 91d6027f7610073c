/*
 * Every value is computed from Gdx.graphics when the class first loads, so it must not be touched
 * before the backend has created graphics. Assets.loadAll later overwrites baseScale, uiScale and
 * imageScale. fontScale is 0.3125 × height / 800, e.g. 0.5 on a 1280 px tall screen.
 */
package com.midenor.maze.core2;

import com.badlogic.gdx.Gdx;

public class ScreenConfig {
    public static final float screenWidth = Gdx.graphics.getWidth();
    public static final float screenHeight = Gdx.graphics.getHeight();

    public static float uiScale = Gdx.graphics.getWidth() / 480.0f;
    public static final float heightScale = Gdx.graphics.getHeight()  / 800.0f;

    public static float imageScale = Gdx.graphics.getHeight() / 800.0f;
    public static float baseScale = 1.0f;

    public static float halfScreenWidth = screenWidth / 2f;
    public static float halfScreenHeight = screenHeight / 2f;

    public static float fontScale = 0.3125f * heightScale;
    public static float cameraZoom = 1.0f;
}
