/*
 * An ImageButton that can shrink or grow to a press scale while held and ease back to rest scale
 * on release, with helpers that size its image cell from the region size. No listener drives the
 * animation: once setPressScale or setUniformPressScale has armed it, draw polls isPressed every
 * frame. The pressed flag remembers which transition has already run, so each press adds one scale
 * action. The release animation ends with ResetImageButtonTransform turning transform off again.
 */
package com.midenor.maze.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.midenor.maze.core2.ScreenConfig;

public class PulseImageButton extends ImageButton {
    /**
     * Target scale while held. pressPending becomes true only in setPressScale, so a button never
     * given a press scale never animates.
     */
    private float pressScaleX;
    private float pressScaleY;
    private float restScaleX;
    private float restScaleY;
    private boolean pressPending;
    private boolean pressed;

    public PulseImageButton(Skin skin, String imageStyle, boolean scaleImage) {
        super(skin, imageStyle);
        this.pressScaleX = 1.0f;
        this.pressScaleY = 1.0f;
        this.restScaleX = 1.0f;
        this.restScaleY = 1.0f;
        this.pressPending = false;
        this.pressed = false;

        final Image btnImage = getImage();
        // Sets the image cell to the region's pixel size times imageScale, e.g. a 100×60 region on
        // a 1600 px tall screen (imageScale 1600 / 1280 = 1.25) becomes 125×75. A drawable that is
        // neither a SpriteDrawable nor a TextureRegionDrawable fails the cast.
        if (scaleImage) {
            if (btnImage.getDrawable() instanceof SpriteDrawable) {
                SpriteDrawable sprD = (SpriteDrawable) btnImage.getDrawable();
                getImageCell().size(
                        sprD.getSprite().getRegionWidth() * ScreenConfig.imageScale,
                        sprD.getSprite().getRegionHeight() * ScreenConfig.imageScale);
            } else {
                TextureRegionDrawable trD = (TextureRegionDrawable) btnImage.getDrawable();
                getImageCell().size(
                        trD.getRegion().getRegionWidth() * ScreenConfig.imageScale,
                        trD.getRegion().getRegionHeight() * ScreenConfig.imageScale);
            }
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Polled here because nothing else notices press and release; the actions it adds are
        // applied by act on later frames.
        if (pressPending) {
            updatePressAnimation();
        }

        super.draw(batch, parentAlpha);
    }

    /**
     * Same sizing as the constructor, but with any factor, e.g. scale 0.5 turns a 200×80 region
     * into a 100×40 cell.
     */
    public void scaleImageCell(float scale) {
        final Image btnImage = getImage();
        if (btnImage.getDrawable() instanceof SpriteDrawable) {
            SpriteDrawable sprD = (SpriteDrawable) btnImage.getDrawable();
            getImageCell().size(
                    sprD.getSprite().getRegionWidth() * scale,
                    sprD.getSprite().getRegionHeight() * scale);
        } else {
            TextureRegionDrawable trD = (TextureRegionDrawable) btnImage.getDrawable();
            getImageCell().size(
                    trD.getRegion().getRegionWidth() * scale,
                    trD.getRegion().getRegionHeight() * scale);
        }
    }

    public void updatePressAnimation() {
        if (isPressed()) {
            // A Group ignores its own scale when drawing unless transform is on. The centred
            // origin makes the button pulse around its middle rather than its corner.
            setTransform(true);
            setOrigin(getWidth() / 2f, getHeight() / 2f);
            // Guard so the press action is added once per press, not on every frame the button is
            // held.
            if (!pressed) {
                pressed = true;
                this.addAction(Actions.scaleTo(pressScaleX, pressScaleY, 0.1f));
            }
        } else if (!isPressed() && pressed) {
            pressed = false;
            setOrigin(getWidth() / 2f, getHeight() / 2f);
            // Scales back to the rest scale of 1.0 over 0.1 s, then switches transform off once no
            // scaling is left to draw.
            addAction(
                    Actions.sequence(
                            Actions.scaleTo(restScaleX, restScaleY, 0.1f),
                            Actions.run(new ResetImageButtonTransform(this))));
        }
    }

    public void setUniformPressScale(float scale) {
        this.setPressScale(scale, scale);
    }

    /**
     * Arms the polling for good, e.g. setUniformPressScale(0.9f) shrinks the button to 90% over
     * 0.1 s while it is pressed.
     */
    public void setPressScale(float scaleX, float scaleY) {
        this.pressScaleX = scaleX;
        this.pressScaleY = scaleY;
        this.pressPending = true;
    }

}
