/*
 * Runs the night variant of the maze, where the maze is drawn offscreen and then multiplied by a
 * light layer so only lit areas stay visible. setLevel picks the level's seed, rebuilds the frame
 * buffer and the start and goal glows, and scatters lamps plus one lightning pickup. updateFrame
 * advances the timer and fades the brightness. It also turns lamps the trail reaches into lights,
 * and lightning the trail reaches into a flicker burst. updateState shows the pause or completion
 * dialog and saves progress on completion. render composites the three drawing passes before
 * handing over to the base screen.
 */
package com.midenor.maze.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.midenor.maze.core.ClockPickup;
import com.midenor.maze.core.MazeGame;
import com.midenor.maze.core.MazeGame.GameMode;
import com.midenor.maze.core2.Colors;
import com.midenor.maze.core2.SoundPlayer;

public class NightModeScreen extends GameScreen {
	
	/** One value per level, looked up by level index. */
	private static final int[] seeds =
		{54539,50844,20937,13814,71318,
		 97168,85892,92951,9874 ,89023,
		 62153,97034,87623,21946,31494,
		 7690 ,57872,96654,2584 ,84347,
		 56160,39752,36920,4688 ,4732 ,
		 87047,54008,6101 ,91164,32526,
		 68974,75635,23556,23465,59308,
		 31960,77371,2537 ,7858 ,45814,
		 66610,73672,10114,74496,41962,
		 65522,14345,71951,83892,14486,
		 24632,16138,43865,25093,54460,
		 96862,41083,54855,21858,1724 ,
		 10438,48149,20114,39345,9336 ,
		 17922,69259,26133,60716,84211,
		 48206,88820,30682,48914,69872,
		 61708,18062,16127,79734,11839,
		 82109,69174,73160,28272,33332,
		 32628,94469,22099,44349,36347,
		 79220,30899,83184,93216,9355 ,
		 68398,80726,59981,16561,2234};

	/**
	 * Grey level of the light layer, clamped to 0..1; brightnessStep is its change per second.
	 */
	private float brightness = 1.0f;
	private float brightnessStep = -0.5f;
	
	private ClockPickup startGlow;
	private ClockPickup endGlow;
	private Array<ClockPickup> lamps;
	private ClockPickup lightning;
	private FrameBuffer frameBuffer;
	private ShapeRenderer shapes;
	/**
	 * Seconds of random flicker left after lightning is collected; setLevel resets it to 3.
	 */
	private float flickerTimer;
	private boolean powerupUsed;
	
	private float elapsedTime;
	
	public NightModeScreen(MazeGame game) 
	{
		super(game, GameMode.Night);
		clearScreen = false;
		
		shapes = new ShapeRenderer();
		completeDelay = 2;
		
		stepsCaption = "Time";
		stepsLabel.setText(stepsCaption);

		// Lamps and lightning carry over from level to level; setLevel takes the old ones off the stage.
		lamps = new Array<ClockPickup>();
		// The lightning is created once and only repositioned per level, so a single instance
		// serves every level.
		lightning = new ClockPickup(game, skin.getSprite("lightning"), 1.0f, new Vector2(0, 0));
	}

	@Override
	protected void updateState(float deltaTime)
	{		
		super.updateState(deltaTime);
		
	   	// Recomputed on every call; it is true only when completing index 99, the final seed.
	   	lastLevel = false;
    	if (state == GameState.LevelComplete)
    	{
    		lastLevel = levelIndex == seeds.length-1;
    	}

		
		// Dialog text, sound and saving run once per state change rather than every frame.
		if (previousState != state)
		{
			previousState = state;
			
			showDialog(state);

			if (state == GameState.LevelComplete)
			{
				// The completion dialog waits for completeTimer to reach completeDelay, and the
				// timer counts only while board.finished is true.
				completeTimer = 0;
			}
			
	    	if (this.lastLevel)
	    	{
	    		dialogTitle.setText("You win!");    		
	    	}
	    	else
	    	{
	    		String title;
	    		if (state == GameState.Paused)
	    		{
	    			title = "Pause";
	    		}
	    		else
	    		{
	    			title = "Level " + (levelIndex + 1) + " cleared!";
	    		}
	    		
	    		dialogTitle.setText(title);
	    		
	    		if (board.isSolved())
	    		{
	    			// elapsedTime is truncated to whole seconds, for example 41.8 shows as 41.
	    			yourPathLabel.setText("Your time: " + (int) elapsedTime);    			
	    			yourPathLabel.setColor(Color.GREEN);
	    		}
	    	}

			if (state == GameState.LevelComplete)
			{
				SoundPlayer.playLevelComplete();

				// Example: completing index 4 with maxLevel 3 raises maxLevel to 5; replaying an
				// earlier level never lowers it.
				maxLevel = Math.max(levelIndex + 1, maxLevel);
				game.saveProgress(mode, levelIndex + 1, maxLevel);
			}				
		}		

    	dialog.toFront();

		if (state == GameState.LevelComplete)
		{
			if (board.finished)
			{
				completeTimer += deltaTime;
			}
			// With completeDelay 2, the dialog appears two seconds after the board reports
			// finished.
			dialog.setVisible(completeTimer >= completeDelay);
		}
		else
		{
			dialog.setVisible(true);
		}
		
		// The game is paused exactly when this screen is active and its dialog is showing.
		game.setPaused(active && dialog.isVisible());
	}
	
	@Override
	protected void setLevel(int index)
	{
    	// The seed is assigned before super.setLevel, so it is already in place while that call
    	// runs.
    	levelSeed = seeds[index];
		super.setLevel(index);
		
		Sprite radialGradient = skin.getSprite("radial_gradient");
		startGlow = new ClockPickup(game, radialGradient, 1.0f, new Vector2(0, 0));
		endGlow = new ClockPickup(game, radialGradient, 1.0f, new Vector2(0, 0));

			
		if (frameBuffer != null)
			frameBuffer.dispose();
		// A fresh RGB888 buffer of the view size holds the maze image for the multiply pass in
		// render; the previous level's buffer is disposed first.
		frameBuffer = new FrameBuffer(Pixmap.Format.RGB888, (int) viewWidth, (int) viewHeight, false);
		
		// The light fades at 0.5 per second, so it goes from full to dark two seconds after the
		// board animation ends.
		brightness = 1f;
		brightnessStep = -0.5f;
		flickerTimer = 3.0f;
		powerupUsed = false;
		
		elapsedTime = 0;
		
		for (int i = 0; i < lamps.size; i++)
		{
			lamps.get(i).remove();
		}
		lamps.clear();		
		
		Sprite lampSprite = skin.getSprite("lamp");
		
		// Example: a 10 by 12 board gives 120 / 30 + 3 = 7 lamps, 3 on random cells and 4 placed
		// by slice.
		int lampCount = board.getSize().x * board.getSize().y / 30 + 3;
		
		int gridCount = lampCount / 2;
		int sliceCount = lampCount - gridCount;

		float scale = 0.85f * (board.getCellSize() * 0.8f) / lampSprite.getWidth();
		float lightningScale = 3 * (board.getCellSize() * 0.8f) / lampSprite.getWidth();
			
		for (int i = 0; i < sliceCount; i++)
		{
			Vector2 position;
			
			do
			{
				// Slice lamp i uses the range i / lampCount to (i + 1) / lampCount, for example 0
				// to 1/7 for the first of 7 lamps.
				position = board.getRandomPosition((float)i / lampCount,
									(float)(i + 1) / lampCount);
			}
			while (position.equals(board.getStartPosition()) || position.equals(board.getGoalPosition()));

			lamps.add(new ClockPickup(game, lampSprite, scale, position));
		}
		
		GridPoint2 boardSize = board.getSize();
		for (int i = 0; i < gridCount; i++)
		{
			Vector2 position;
			
			do
			{
				int maxX = boardSize.x - 1;
				int maxY = boardSize.y - 1;				
				// MathUtils.random(int) is inclusive, so cells span 0..size-1 on each axis; two
				// lamps may land in the same cell.
				GridPoint2 cell = new GridPoint2(MathUtils.random(maxX), MathUtils.random(maxY));
				
				position = board.cellCenter(cell);
			}
			while (position.equals(board.getStartPosition()) || position.equals(board.getGoalPosition()));

			lamps.add(new ClockPickup(game, lampSprite, scale, position));
		}
	
		for (ClockPickup lamp : lamps)
		{
			// Lamps stay hidden until the board animation ends, when updateFrame shows them.
			lamp.setVisible(false);
			stage.addActor(lamp);
		}
		
		Vector2 position = board.getRandomPosition(0.4f, 0.6f);
		lightning.setScale(lightningScale);
		lightning.setPosition(position.x, position.y);
		lightning.setVisible(false);
		
		if (lightning.getStage() == null)
		{
			// If an earlier collection took the lightning off the stage it is added back here;
			// otherwise it is already there.
			stage.addActor(lightning);
		}		
	}

	@Override
	protected boolean isLevelSolved()
	{
		return board.isSolved();
	}
	
	@Override
	protected void updateFrame(float deltaTime)
	{
		super.updateFrame(deltaTime);
		
		board.act(deltaTime);
		
        if (board.started && state == GameState.Playing)
        {
        	elapsedTime += deltaTime;
        }

		// Brightness changes only after the board animation has finished, or during completion,
		// when the +1 step lights the maze back up within a second.
		if (board.animation <= 0 || state == GameState.LevelComplete)
		{
			brightness += brightnessStep * deltaTime;
		}
		brightness = MathUtils.clamp(brightness, 0, 1);
		
        Vector2 boardStart = board.getStartPosition();
        startGlow.setPosition(boardStart.x, boardStart.y);

        Vector2 boardEnd = board.getGoalPosition();
        endGlow.setPosition(boardEnd.x, boardEnd.y);
        
        stepCountLabel.setText(String.format("%d", (int)elapsedTime));

        if (isLevelSolved())
        {
    		state = GameState.LevelComplete;
    		
    		brightnessStep = 1.0f;
    		updateState(deltaTime);
        }
        else if (isGameOver())
		{
    		state = GameState.GameOver;
    		updateState(deltaTime);
		}
		
		if (board.animation <= 0)
		{
			for (ClockPickup lamp : lamps)
			{
				lamp.setVisible(true);
			}
			lightning.setVisible(true);			
		}
		
		Sprite glowSprite = skin.getSprite("radial_gradient");
		
		for (int i = 0; i < lamps.size; i++)
		{
			ClockPickup lamp = lamps.get(i);
			
			// A lamp still on the stage that the trail touches is taken off it and given the glow
			// sprite. render draws only removed lamps, so the lamp becomes a light source, and the
			// removal stops the sound from repeating.
			if (lamp.getStage() != null && 
				board.isOnTrail(new Vector2(lamp.getX(), lamp.getY())))
			{
				SoundPlayer.playLampSwitch();
				
				lamp.remove();
				lamp.setSprite(glowSprite, 1.5f);
			}
		}
		
		// The sine term keeps lightningScale between 0.0075 and 0.0425, so the scale swings
		// between 0.345 and 0.555 every frame, replacing the scale set in setLevel.
		float lightningScale = 0.05f * (0.5f + 0.35f * MathUtils.sin(game.getElapsed() / 350.0f));
		lightning.setScale(0.3f + lightningScale * 6);

		if (lightning.getStage() != null && 
			board.isOnTrail(new Vector2(lightning.getX(),
													  lightning.getY())))
		{
			SoundPlayer.playLightningStrike();

			lightning.remove();
			
			// Collecting lightning restores full light and starts the flicker.
			brightness = 1.0f;			
			powerupUsed = true;
		}
	
		// While flickerTimer is at least 0, brightness is replaced every frame by a random value
		// in 0.2..1 for about 3 seconds; afterwards the fade resumes from the last random value.
		if (powerupUsed && flickerTimer >= 0)
		{
			flickerTimer -= deltaTime;
			brightness = MathUtils.random(0.2f, 1.0f);
		}
		
	}
	
	@Override
	protected boolean isGameOver()
	{
		// Night levels cannot be lost, so updateFrame leaves play only through a solved board.
		return false;
	}
	
	@Override
	public void disposeAssets()
	{
		shapes.dispose();
		frameBuffer.dispose();
		super.disposeAssets();
	}
	
    @Override
    public void render(float deltaTime) 
    {    	
    	// updateFrame runs even when the screen is inactive; only the drawing is skipped then.
    	updateFrame(deltaTime);
    	if (!active)
    		return;

        Gdx.gl.glClearColor(0, 0, 0, 1);    	
    	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    	// The maze is drawn into an offscreen buffer first.
    	frameBuffer.begin();
    	
        batch.begin();
        batch.flush();

        // Inside the buffer the background is the normal maze color; outside it, the screen was
        // cleared to black.
        Gdx.gl.glClearColor(Colors.primaryColor.r, Colors.primaryColor.g, 
        					Colors.primaryColor.b, Colors.primaryColor.a);    	
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Board drawing is enabled only for this offscreen pass and switched off again after
        // compositing.
        board.setDrawEnabled(true);
        board.draw(batch, 1.0f);
        
        batch.end();
        frameBuffer.end();
        
        viewport.apply();
        
        // Light layer: a grey rectangle with the glows and lit lamps on top.
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
		// The rectangle covers the board in a grey of value brightness, so at 0 the maze outside
		// any glow turns black.
		shapes.setColor(brightness, brightness, brightness, 1f);
        shapes.rect(board.getX(),
					board.getY(), 
				    board.getWidth(),
				    board.getHeight());		

		shapes.end();

        batch.begin();
 
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.setColor(1, 1, 1, 1);
        startGlow.draw(batch, 1.0f);        
        endGlow.draw(batch, 1.0f);

        for (ClockPickup lamp : lamps)
        {
        	// Only lamps taken off the stage, the ones the trail reached, are drawn as light.
        	if (lamp.getStage() == null)
        	{
            	lamp.draw(batch, 1.0f);        		
        	}
        }
        
        batch.flush();

        batch.end();
        
        Texture texture = frameBuffer.getColorBufferTexture();

        // Multiply the maze image with the light layer.
        batch.begin();
        batch.setColor(1, 1, 1, 1);
        // GL_DST_COLOR with GL_ZERO makes each pixel the product of the maze texel and the light
        // already on screen: white light leaves the maze unchanged, black hides it.
        batch.setBlendFunction(GL20.GL_DST_COLOR,
        					   GL20.GL_ZERO);

        batch.draw(texture, 0, 0,
                    viewWidth,
                    viewHeight,
                    0, 0, 1, 1);
        batch.end();
        board.setDrawEnabled(false);

    	// The base render runs last, after the lit maze has been composited.
    	super.render(deltaTime);
    }
}
