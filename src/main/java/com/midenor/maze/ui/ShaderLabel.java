/*
 * A Label that draws with ShaderLoader.fontShader: it switches the batch to that shader before
 * drawing and back to the default afterwards. The two public flags let consecutive labels share
 * one switch, with the first setting the shader and the last resetting it. A caller that clears
 * resetShaderAfterDraw must restore the batch shader itself.
 */
package com.midenor.maze.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.midenor.maze.core2.ShaderLoader;

public class ShaderLabel extends Label {

    /**
     * Reading this static loads ShaderLoader, and so compiles the font shader, when the first
     * ShaderLabel is built.
     */
    private final ShaderProgram fontShader = ShaderLoader.fontShader;
    public boolean useShaderBeforeDraw = true;
    public boolean resetShaderAfterDraw = true;

    public ShaderLabel (CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public ShaderLabel (CharSequence text, Skin skin, String fontName) {
        this(text, skin.get(fontName, LabelStyle.class));
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        if (fontShader != null && useShaderBeforeDraw) {
            batch.setShader(fontShader);
        }

        super.draw(batch, parentAlpha);

        if (fontShader != null && resetShaderAfterDraw) {
            batch.setShader(null);
        }
    }
}
