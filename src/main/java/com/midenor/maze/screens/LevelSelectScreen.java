/*
 * Builds a level picker for one game mode and routes taps to the next screen. The constructor
 * reads the highest level reached for the mode. It then lays out a back button, the mode's title,
 * a vertically scrolling grid of 100 playable or locked buttons and a clear-progress button on a
 * stage, naming each button. onSelect dispatches on those names, and every path that leaves the
 * screen calls disposeStage first, because dispose itself does nothing. render also returns to the
 * menu while the device Back key is held.
 */
package com.midenor.maze.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.midenor.maze.core.MazeGame;
import com.midenor.maze.core.MazeGame.GameMode;
import com.midenor.maze.core2.Assets;
import com.midenor.maze.core2.Colors;
import com.midenor.maze.core2.GameModes;
import com.midenor.maze.core2.ScreenConfig;
import com.midenor.maze.core2.SoundPlayer;
import com.midenor.maze.ui.PulseImageButton;
import com.midenor.maze.ui.SelectableGroup;
import com.midenor.maze.ui.ShaderLabel;
import com.midenor.maze.ui.TextLabelButton;

/**
 * A screen that shows a list of available levels for a particular game mode,
 * displayed as a grid of selectable buttons that the user can tap to select
 * a level to launch. Levels are either locked or unlocked based
 * on user progress. 
 */
public class LevelSelectScreen extends SelectableGroup implements Screen {

	private float designWidth = 900;
	private float designHeight = 1600;

    private SpriteBatch batch;
    private OrthographicCamera camera;
    private Viewport viewport;
    private Stage stage;
    private Skin skin;

    private MazeGame game;
    private GameMode mode;
    private ScrollPane scrollPane;
    
    /**
     * Read once in the constructor; a level numbered n (1-based) is playable when n <=
     * unlockedLevels + 1, so a value of 0 still allows level 1.
     */
    private int unlockedLevels = 0;
    
    public LevelSelectScreen(MazeGame game, GameMode mode)
    {
        this.game = game;
        this.mode = mode;
        
        this.unlockedLevels = game.getHighestLevel(mode);
        
        // Catching Back stops the system from handling the key, so render can poll it and go to
        // the menu instead.
        Gdx.input.setCatchBackKey(true);
        
        batch = new SpriteBatch();

        camera = new OrthographicCamera(ScreenConfig.screenWidth, ScreenConfig.screenHeight);

        viewport = new FitViewport(ScreenConfig.screenWidth, ScreenConfig.screenHeight, camera);

        stage = new Stage(viewport);
        // The stage must be the input processor for the button listeners to receive taps.
        Gdx.input.setInputProcessor(stage);

        skin = Assets.instance.skin;

        Table container = new Table();
        container.setSize(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        container.setPosition(ScreenConfig.halfScreenWidth - container.getWidth() / 2,
        					  ScreenConfig.halfScreenHeight - container.getHeight() / 2);
        container.pad(0); 

        PulseImageButton backButton = new PulseImageButton(this.skin,"back", true);
        backButton.setName("button_back");
        
        backButton.scaleImageCell(1.1f);
        backButton.getImageCell().padRight(2 * ScreenConfig.heightScale).padTop(2 * ScreenConfig.heightScale);
        backButton.invalidate();
        
        backButton.setUniformPressScale(0.93f);
        backButton.addListener(clickListener);

        // The modeNames index follows the order Casual, TimeAttack, Night; any other GameMode gets
        // "No name".
        String modeName = null;
        switch (mode)
        {
        	case Casual:
        		modeName = GameModes.modeNames[0];
        		break;
        		
        	case TimeAttack:
        		modeName = GameModes.modeNames[1];
        		break;
        		
        	case Night:
        		modeName = GameModes.modeNames[2];
        		break;
        		
        	default:
        		modeName = "No name";        		
        }

    	ShaderLabel titleLabel = new ShaderLabel(modeName, skin, "title");
    	titleLabel.setFontScale(0.30f * ScreenConfig.heightScale);
    	titleLabel.setAlignment(Align.center);
    	
    	Table scrollTable = new Table();
        scrollPane = new ScrollPane(scrollTable);
        scrollPane.setSmoothScrolling(true);
        // Overscroll and scrolling are enabled only on the vertical axis, so the grid scrolls up
        // and down but never sideways.
        scrollPane.setOverscroll(false, true);
    	scrollPane.setScrollingDisabled(true, false);
    	scrollPane.setupOverscroll(200, 250, 800);
    	
    	int levelsInRow = 5;
    	
    	// With 5 buttons per row, 100 levels fill 20 complete rows.
    	int levelCount = 100;

    	for (int i = 0; i < levelCount; i++)
    	{
            String levelName = String.format("%d", i + 1);
    		
            // Example: unlockedLevels = 3 gives text buttons for levels 1 to 4 (i = 0..3) and lock
            // buttons for levels 5 to 100.
            if (i <= unlockedLevels)
            {
            	// Create level button.
            	TextLabelButton levelButton = new TextLabelButton(levelName,skin, "level");
            	levelButton.setName(levelName);
            	
            	levelButton.getCell(levelButton.getLabel()).padRight(0.5f * ScreenConfig.heightScale).padBottom(3 * ScreenConfig.heightScale);
            	levelButton.invalidate();
            	levelButton.getLabel().setFontScale(0.25f * ScreenConfig.heightScale);
            	
            	levelButton.setUniformPressScale(0.93f);
            	levelButton.addListener(clickListener);
            	
            	scrollTable.add(levelButton).size(83 * ScreenConfig.heightScale).pad(-5 * ScreenConfig.heightScale);
            }
            else
            {
            	// Create locked button.
            	PulseImageButton levelButton = new PulseImageButton(skin,"lock", true);
            	// Locked buttons also carry their level number as name, so onSelect parses it and
            	// its range check ignores the tap.
            	levelButton.setName(levelName);
            	
            	levelButton.scaleImageCell(0.8f);
            	levelButton.padRight(1 * ScreenConfig.heightScale).padBottom(3 * ScreenConfig.heightScale);
            	levelButton.invalidate();

            	levelButton.setUniformPressScale(0.93f);
            	levelButton.addListener(clickListener);
            	
            	scrollTable.add(levelButton).size(83 * ScreenConfig.heightScale).pad(-5 * ScreenConfig.heightScale);
            }
            
            // The row ends after i = 4, 9, 14 and so on, that is, after every fifth button.
            if (i % levelsInRow == levelsInRow - 1)
            {
            	scrollTable.row();
            }
    	}
    	
    	scrollTable.padBottom(20 * ScreenConfig.heightScale);
    	
    	TextLabelButton clearButton = new TextLabelButton("Clear Progress", skin, "default");
    	clearButton.setUniformPressScale(0.93f);
    	clearButton.setName("button_clear_progress");
    	clearButton.getLabel().setFontScale(0.6f);
    	clearButton.addListener(clickListener);
    	
        // Build layout.
    	container.add(backButton).size(104 * ScreenConfig.heightScale).top().left().padLeft(2 * ScreenConfig.heightScale).padTop(5 * ScreenConfig.heightScale);
        container.add(titleLabel).expand().padLeft(-43 * ScreenConfig.heightScale);
        container.row();
        // colspan(4) lets the scroll pane, and the clear button below it, stretch across the
        // header row's columns instead of sitting in the first one.
        container.add(scrollPane).expandX().colspan(4).padTop(20 * ScreenConfig.heightScale);
        container.row();
        container.add(clearButton).colspan(4).width(ScreenConfig.screenWidth).padBottom(10 * ScreenConfig.heightScale);

        stage.addActor(container);
    }

    @Override
    public void onSelect(String name)
    {
    	SoundPlayer.playButton();    	
    	
    	// The on-screen back button opens the menu with true; the hardware Back key in render
    	// passes false.
    	if (name.equals("button_back"))
    	{
	    	disposeStage();
	    	game.setScreen(new MenuScreen(game, true));
    	}
    	else
    	{
	    	if (name.equals("button_clear_progress"))
	    	{
	    		// Progress for this mode is saved as zeros, and a fresh screen is built so the
	    		// grid is laid out again from the saved values.
	    		game.saveProgress(mode, 0, 0);
		    	disposeStage();
		    	game.setScreen(new LevelSelectScreen(game, mode));    		
	    	}
	    	else
	    	{
		    	// Any other name is a level number; a lock button's number exceeds unlockedLevels
		    	// + 1, so only the click sound plays.
		    	int levelNumber = Integer.parseInt(name);
		    	
		    	if (levelNumber <= unlockedLevels+1)
		    	{
			    	disposeStage();
			    	
			    	// The zero-based index of the chosen level and the unchanged unlocked count
			    	// are saved before the mode's game screen is constructed.
			    	game.saveProgress(mode, levelNumber - 1, unlockedLevels);
			    	
			    	switch (mode)
			    	{
			    		case Casual:
			    			game.setScreen(new CasualLevelScreen(game));
			    			break;
			    		case TimeAttack:
			    			game.setScreen(new TimeAttackScreen(game));
			    			break;
			    		case Night:
			    			game.setScreen(new NightModeScreen(game));
			    			break;
			    	}
		    	}
	    	}
    	}
    }

    /**
     * Frees the stage and sprite batch; every screen switch here calls it first because dispose()
     * is empty, and the screen must not render afterwards.
     */
    public void disposeStage()
    {
    	stage.dispose();
    	batch.dispose();
    }
    
    @Override
    public void hide() {
    }	

    @Override
    public void pause() {
    }	
    
    @Override
    public void render(float delta) {
    	
    	// The key is polled every frame; returning right after disposing keeps this frame from
    	// drawing with the freed stage.
    	if (Gdx.input.isKeyPressed(Input.Keys.BACK))
    	{
	    	disposeStage();
	    	game.setScreen(new MenuScreen(game, false));
	    	return;
    	}
    	
    	Gdx.gl.glClearColor(Colors.primaryColor.r, Colors.primaryColor.g, 
				   Colors.primaryColor.b, Colors.primaryColor.a);
    	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);    	

        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
    	
        stage.act(delta);
        stage.draw();
                
        batch.end();        
    }

    @Override
    public void resize(int width, int height) {
        // The FitViewport keeps the ScreenConfig world size and scales it to fit the new window
        // while keeping its aspect ratio.
        viewport.update(width, height);
    }
    
    @Override
    public void resume() {
    }	
    
    @Override
    public void show() 
    {
    }

    @Override
    public void dispose() {
    }
}
