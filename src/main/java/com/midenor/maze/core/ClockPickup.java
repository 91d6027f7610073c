package com.midenor.maze.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * A sprite placed on the board: its position is the cell centre it marks, and it is drawn centred
 * there plus the bob offset, with the actor's scale, rotation and colour. It takes no touches, so
 * drags reach the board beneath it.
 */
public class ClockPickup extends Actor {

	private Sprite sprite;
	private final Vector2 bob = new Vector2();

	public ClockPickup(MazeGame game, Sprite sprite, float scale, Vector2 position)
	{
		setSprite(sprite, scale);
		setPosition(position.x, position.y);
		setTouchable(Touchable.disabled);
	}

	public void setBob(Vector2 bob)
	{
		this.bob.set(bob);
	}

	public void setSprite(Sprite sprite, float scale)
	{
		this.sprite = sprite;
		setSize(sprite.getWidth(), sprite.getHeight());
		setScale(scale);
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(sprite, getX() + bob.x - getWidth() / 2, getY() + bob.y - getHeight() / 2, getWidth() / 2, getHeight() / 2,
				getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
	}
}
