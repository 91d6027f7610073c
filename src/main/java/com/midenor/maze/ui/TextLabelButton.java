/*
 * A Button styled by a TextButtonStyle that holds a centred ShaderLabel, picks the label's font
 * colour from the button state on every draw, and can pulse while pressed the same way
 * PulseImageButton does. Each release animation ends with ResetTextButtonTransform. The label gets
 * a LabelStyle of its own, so the colour writes in draw and setStyle change that object and not
 * the styles held by the skin. The origin is re-centred whenever the size changes.
 */
package com.midenor.maze.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class TextLabelButton extends Button {

    private TextButton.TextButtonStyle style;
    private final ShaderLabel label;
    private String text;

    private float pressScaleX;
    private float pressScaleY;
    private float restScaleX;
    private float restScaleY;
    private boolean pressPending;
    private boolean pressed;

    protected TextLabelButton (String text, TextButton.TextButtonStyle style) {
        this.pressScaleX = 1.0f;
        this.pressScaleY = 1.0f;
        this.restScaleX = 1.0f;
        this.restScaleY = 1.0f;
        this.pressPending = false;
        this.pressed = false;

        // setStyle runs before the label exists, which is why it checks label for null; the label
        // then takes its font and colour straight from the style.
        setStyle(style);
        this.style = style;
        this.text = text;
        // A fresh LabelStyle, so later writes to its fontColor stay private to this button.
        label = new ShaderLabel(text, new Label.LabelStyle(style.font, style.fontColor));
        label.setAlignment(Align.center);
        add(label).expand().fill();
        // Goes through the override below, which also centres the origin.
        setSize(getPrefWidth(), getPrefHeight());

        setOrigin(getWidth() / 2f, getHeight() / 2f);
    }

    public TextLabelButton (String text, Skin skin, String styleName) {
        this(text, skin.get(styleName, TextButton.TextButtonStyle.class));
        // The skin is only stored; the style was already looked up from it by name.
        setSkin(skin);
    }

    @Override
    public void setSize (float width, float height) {
        super.setSize(width, height);
        setOrigin(width / 2f, height / 2f);
    }

    @Override
    public void setStyle (Button.ButtonStyle style) {
        if (style == null) throw new NullPointerException("style cannot be null");
        if (!(style instanceof TextButton.TextButtonStyle))
            throw new IllegalArgumentException("style must be a TextButtonStyle.");
        super.setStyle(style);
        this.style = (TextButton.TextButtonStyle)style;
        // Updates the label's own LabelStyle in place and passes it back, so the label picks up a
        // changed font.
        if (label != null) {
            TextButton.TextButtonStyle textButtonStyle = (TextButton.TextButtonStyle)style;
            Label.LabelStyle labelStyle = label.getStyle();
            labelStyle.font = textButtonStyle.font;
            labelStyle.fontColor = textButtonStyle.fontColor;
            label.setStyle(labelStyle);
        }
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        if (pressPending) {
            updatePressAnimation();
        }

        Color fontColor;
        // The order sets the priority: disabled, pressed, checked, hovered, then normal, and a
        // null colour falls through to the next state. For example, a checked, hovered button with
        // no checkedOverFontColor gets checkedFontColor.
        if (isDisabled() && style.disabledFontColor != null)
            fontColor = style.disabledFontColor;
        else if (isPressed() && style.downFontColor != null)
            fontColor = style.downFontColor;
        else if (isChecked() && style.checkedFontColor != null)
            fontColor = (isOver() && style.checkedOverFontColor != null) ? style.checkedOverFontColor : style.checkedFontColor;
        else if (isOver() && style.overFontColor != null)
            fontColor = style.overFontColor;
        else
            fontColor = style.fontColor;
        // Label reads style.fontColor when it draws, so this write tints the current frame; if
        // even fontColor is null, the previous colour stays.
        if (fontColor != null) label.getStyle().fontColor = fontColor;

        super.draw(batch, parentAlpha);
    }

    public Label getLabel () {
        return label;
    }

    /**
     * Same logic as PulseImageButton: with transform on, scale to the press scale once per press;
     * on release, scale back to 1.0 over 0.1 s and then switch transform off.
     */
    public void updatePressAnimation() {
        if (isPressed()) {
            setTransform(true);
            setOrigin(getWidth() / 2f, getHeight() / 2f);
            if (!pressed) {
                pressed = true;
                this.addAction(Actions.scaleTo(pressScaleX, pressScaleY, 0.1f));
            }
        } else if (!isPressed() && pressed) {
            pressed = false;
            setOrigin(getWidth() / 2f, getHeight() / 2f);
            addAction(
                    Actions.sequence(
                            Actions.scaleTo(restScaleX, restScaleY, 0.1f),
                            Actions.run(new ResetTextButtonTransform(this))));
        }
    }

    public void setUniformPressScale(float scale) {
        this.setPressScale(scale, scale);
    }

    /**
     * Arms the polling in draw for good; the rest scale stays at 1.0.
     */
    public void setPressScale(float scaleX, float scaleY) {
        this.pressScaleX = scaleX;
        this.pressScaleY = scaleY;
        this.pressPending = true;
    }

}
