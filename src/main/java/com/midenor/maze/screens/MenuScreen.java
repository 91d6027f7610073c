/*
 * Runs the main menu as a scene2d stage: a drifting maze backdrop with two full-screen tables
 * drawn over it, one holding play, share, rate and the sound toggle and the other holding the
 * three game modes and a back button. Every button passes its clicks through clickListener to
 * onSelect, which switches on the actor name set in buildUi. onSelect only flips levelsVisible,
 * and render applies that flag to both tables each frame. Picking a mode frees the stage and
 * backdrop through disposeUi and then passes a new LevelSelectScreen to game.setScreen.
 */
package com.midenor.maze.screens;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.midenor.maze.core.MazeGame;
import com.midenor.maze.core.MazeView;
import com.midenor.maze.ui.PulseImageButton;
import com.midenor.maze.ui.SelectableGroup;
import com.midenor.maze.ui.TextLabelButton;
import com.midenor.maze.core2.Assets;
import com.midenor.maze.core2.Colors;
import com.midenor.maze.core2.GameModes;
import com.midenor.maze.core2.ScreenConfig;
import com.midenor.maze.core2.SoundPlayer;

public class MenuScreen extends SelectableGroup implements Screen {

	private Stage stage;
	private Skin skin;

	private MazeView background;
	private OrthographicCamera camera;
	private Viewport viewport;
	private Table mainTable;
	private PulseImageButton soundButton;
	
	private Table levelTable;
	
	private float designWidth = 900f;
	private float designHeight = 1600f;

	/**
	 * Seconds added up in render; drives the sine drift of the backdrop.
	 */
	private double elapsed = 0;

	/**
	 * Read by render each frame: true shows levelTable, false shows mainTable.
	 */
	private boolean levelsVisible = false;
	
	private MazeGame game;
	/**
	 * Counts down in render from 15 seconds. Once it reaches zero, render calls
	 * game.setPaused(true) on every frame.
	 */
	private float idleTimer;
	
	/**
	 * buildUi runs before levelsVisible is set, which is harmless because only render reads the
	 * flag. Passing true opens the menu straight on the mode list.
	 */
	public MenuScreen(MazeGame game, boolean levelsVisible) {
		this.game = game;
		buildUi();
		
		this.levelsVisible = levelsVisible;

		idleTimer = 15.0f;
	}

	/**
	 * Makes the stage the input processor, so menu input goes to this stage from construction on.
	 * All widget sizes and paddings are multiplied by ScreenConfig.heightScale so the layout
	 * scales with the screen height.
	 */
	private void buildUi() {
		Gdx.input.setCatchBackKey(false);

		camera = new OrthographicCamera(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		viewport = new FitViewport(ScreenConfig.screenWidth, ScreenConfig.screenHeight, camera);
		stage = new Stage(viewport);
		Gdx.input.setInputProcessor(stage);
		
		// The backdrop is added to the stage before both tables, so the tables are drawn on top of
		// it.
		background = new MazeView(game, camera);
		background.setPosition(0, 0);
		background.generate(50, 50, 50.0f, 1234, false, false);
		stage.addActor(background);
		
		skin = Assets.instance.skin;

		// Setup main menu table
		mainTable = new Table(skin);
		mainTable.setSize(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		// Places the table's corner half its size away from the half-screen point. The table is
		// screen-sized, so it covers the whole view.
		mainTable.setPosition(ScreenConfig.halfScreenWidth - mainTable.getWidth() / 2,
				ScreenConfig.halfScreenHeight - mainTable.getHeight() / 2);
		mainTable.pad(0f);

		PulseImageButton playButton = new PulseImageButton(skin, "play", true);
		// This name is the key onSelect switches on. Renaming it without changing the matching
		// case makes the button do nothing but play the click sound.
		playButton.setName("button_play");
		playButton.scaleImageCell(1.1f); // a bit bigger
		
		playButton.getImageCell().padLeft(3 * ScreenConfig.heightScale).padTop(2 * ScreenConfig.heightScale);
		
		// Recomputes the layout after the image cell's scale and padding change.
		playButton.invalidate();
		playButton.setUniformPressScale(0.93f);
		playButton.addListener(clickListener);

		PulseImageButton shareButton = new PulseImageButton(skin, "share", true);
		shareButton.setName("button_share");
		shareButton.scaleImageCell(1.1f); // a bit bigger
		shareButton.getImageCell().padRight(5 * ScreenConfig.heightScale).padTop(2 * ScreenConfig.heightScale);
		shareButton.invalidate();
		shareButton.setUniformPressScale(0.93f);
		shareButton.addListener(clickListener);
		
		PulseImageButton rateButton = new PulseImageButton(skin, "rate", true);
		rateButton.setName("button_rate");
		rateButton.scaleImageCell(1.1f); // a bit bigger
		rateButton.getImageCell().padLeft(2 * ScreenConfig.heightScale).padTop(1 * ScreenConfig.heightScale);
		rateButton.invalidate();
		rateButton.setUniformPressScale(0.93f);
		rateButton.addListener(clickListener);	
		
		// Both the style and the imageUp drawable follow the current sound setting. onSelect swaps
		// the same imageUp field when the sound is toggled.
		soundButton = new PulseImageButton(skin, SoundPlayer.isSoundEnabled() ? "sound_on" : "sound_off", true);
		soundButton.setName("button_sound");
		soundButton.getStyle().imageUp = skin.getDrawable(SoundPlayer.isSoundEnabled() ? "icon_sound_on" : "icon_sound_off");
		soundButton.scaleImageCell(1.1f); // a bit bigger
		soundButton.getImageCell().padBottom(2 * ScreenConfig.heightScale);
		soundButton.invalidate();
		soundButton.setUniformPressScale(0.93f);
		soundButton.addListener(clickListener);
		
		Table buttonRow = new Table(skin);
		// Share sits on the left, play in the middle and rate on the right. Play is larger (154
		// against 104) and is lifted 40 units off the bottom. All three cells align to the bottom
		// of the row.
		buttonRow.add(shareButton).size(104 * ScreenConfig.heightScale).left().padLeft(3*ScreenConfig.heightScale).bottom();
		buttonRow.add(playButton).size(154 * ScreenConfig.heightScale).center().expand().fill().padBottom(40 * ScreenConfig.heightScale).padLeft(1 * ScreenConfig.heightScale).bottom();
		buttonRow.add(rateButton).size(104 * ScreenConfig.heightScale).right().padRight(2 * ScreenConfig.heightScale).bottom();
		
		// mainTable has three rows: the sound button top-right, the logo, and the button row,
		// which expands to fill what is left and is pinned to the bottom.
		mainTable.add(soundButton).size(104 * ScreenConfig.heightScale).top().right()
		.padRight(2 * ScreenConfig.heightScale).padTop(5 * ScreenConfig.heightScale);

		mainTable.row();
		
		Image logo = new Image(skin, "app_name");
		mainTable.add(logo).size(331 * ScreenConfig.heightScale, 75 * ScreenConfig.heightScale).top().padTop(120);
		
		mainTable.row();
		
		mainTable.add(buttonRow).height(200 * ScreenConfig.heightScale).bottom().padBottom(140 * ScreenConfig.heightScale).expand().fill();
	
		// Setup level selection table
		levelTable = new Table(skin);
		levelTable.setSize(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		levelTable.setPosition(ScreenConfig.halfScreenWidth - levelTable.getWidth() / 2, ScreenConfig.halfScreenHeight
				- levelTable.getHeight() / 2);
		levelTable.pad(0);
		
		// Indices 0, 1 and 2 of GameModes.modeNames label the buttons that onSelect maps to
		// Casual, TimeAttack and Night through their names.
		TextLabelButton simpleLevelsButton = new TextLabelButton(GameModes.modeNames[0], skin, "default");
		simpleLevelsButton.setName("button_simpleLevels");
		simpleLevelsButton.getCell(simpleLevelsButton.getLabel()).padRight(5 * ScreenConfig.heightScale).padTop(1 * ScreenConfig.heightScale);
		simpleLevelsButton.invalidate();
		simpleLevelsButton.getLabel().setFontScale(0.28f * ScreenConfig.heightScale);
		simpleLevelsButton.setUniformPressScale(0.93f);
		simpleLevelsButton.addListener(clickListener);
		
		TextLabelButton timerLevelsButton = new TextLabelButton(GameModes.modeNames[1], skin, "default");
		timerLevelsButton.setName("button_timerLevels");
		timerLevelsButton.getCell(timerLevelsButton.getLabel()).padRight(5 * ScreenConfig.heightScale).padTop(1 * ScreenConfig.heightScale);
		timerLevelsButton.invalidate();
		timerLevelsButton.getLabel().setFontScale(0.28f * ScreenConfig.heightScale);
		timerLevelsButton.setUniformPressScale(0.93f);
		timerLevelsButton.addListener(clickListener);
		
		TextLabelButton darkLevelsButton = new TextLabelButton(GameModes.modeNames[2], skin, "default");
		darkLevelsButton.setName("button_darkLevels");
		darkLevelsButton.getCell(darkLevelsButton.getLabel()).padRight(5 * ScreenConfig.heightScale).padTop(1 * ScreenConfig.heightScale);
		darkLevelsButton.invalidate();
		darkLevelsButton.getLabel().setFontScale(0.28f * ScreenConfig.heightScale);
		darkLevelsButton.setUniformPressScale(0.93f);
		darkLevelsButton.addListener(clickListener);

		PulseImageButton backButton = new PulseImageButton(skin, "back", true);
		backButton.setName("button_back");
		backButton.scaleImageCell(1.1f); // a bit bigger
		backButton.getImageCell().padRight(2 * ScreenConfig.heightScale).padTop(2 * ScreenConfig.heightScale);
		backButton.invalidate();
		backButton.setUniformPressScale(0.93f);
		backButton.addListener(clickListener);
		
		levelTable.padTop(10 * ScreenConfig.heightScale);
		levelTable.add(simpleLevelsButton)
		.size(300 * ScreenConfig.heightScale, 104 * ScreenConfig.heightScale).pad(14 * ScreenConfig.heightScale);
		levelTable.row();
		levelTable.add(timerLevelsButton)
		.size(300 * ScreenConfig.heightScale, 104 * ScreenConfig.heightScale).pad(14 * ScreenConfig.heightScale);
		levelTable.row();
		levelTable.add(darkLevelsButton)
		.size(300 * ScreenConfig.heightScale, 104 * ScreenConfig.heightScale).pad(14 * ScreenConfig.heightScale);
		levelTable.row();
		levelTable.add(backButton)
		.size(104 * ScreenConfig.heightScale).pad(20 * ScreenConfig.heightScale);
		
		// Both tables stay on the stage at all times; only their visibility changes.
		stage.addActor(mainTable);
		stage.addActor(levelTable);

	}

	/**
	 * The click sound plays first for every selection. A name with no matching case produces only
	 * that sound.
	 */
	@Override
	public void onSelect(String selection) {
		
		SoundPlayer.playButton();
		
		switch (selection) {
		case "button_play":
			// show level selection
			levelsVisible = true;
			break;
		case "button_share":
			// share
			
			if (MazeGame.analytics != null) {
				MazeGame.analytics.share();
			}
			
			break;
		case "button_rate":
			// rate
			
			if (MazeGame.analytics != null) {
				MazeGame.analytics.rate();
			}
			
			break;
		case "button_sound":
			
			// Turning sound off also stops any sounds already playing. Either branch then saves
			// the preference.
			if(SoundPlayer.isSoundEnabled()) {
				SoundPlayer.setSoundEnabled(false);
				SoundPlayer.stopAllSounds();
				soundButton.getStyle().imageUp = skin.getDrawable("icon_sound_off");
			} else {
				SoundPlayer.setSoundEnabled(true);
				soundButton.getStyle().imageUp = skin.getDrawable("icon_sound_on");
			}
			
			game.savePreferences();
			
			break;
		case "button_simpleLevels":

			// The stage is released before the switch, so nothing of this screen may be drawn
			// afterwards. The skin is the shared one in Assets and stays.
			disposeUi();

			game.setScreen(new LevelSelectScreen(game, MazeGame.GameMode.Casual));
			break;
		case "button_timerLevels":
			
			disposeUi();
			
			game.setScreen(new LevelSelectScreen(game, MazeGame.GameMode.TimeAttack));
			break;
		case "button_darkLevels":
			
			disposeUi();
			
			game.setScreen(new LevelSelectScreen(game, MazeGame.GameMode.Night));
			break;
		case "button_back":
			levelsVisible = false;
			// back to main menu
			break;
		}

	}

	@Override
	public void show() {
		// Each time the screen is shown, it counts as one more session toward the interstitial
		// schedule.
		maybeShowAd();
	}
	
	@Override
	public void render(float delta) {
		
		// The timer is clamped at zero so it cannot go negative.
		idleTimer = Math.max(idleTimer - delta, 0f);
		
		if(idleTimer <= 0) {
			game.setPaused(true);
		}
		
		Gdx.gl.glClearColor(Colors.primaryColor.r, Colors.primaryColor.g, Colors.primaryColor.b, Colors.primaryColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		levelTable.setVisible(levelsVisible);
		mainTable.setVisible(!levelsVisible);

		elapsed += delta;

		// x swings over -1412..-388 with a period of 2π/0.1 ≈ 62.8 s. y swings over -1024..0 with
		// a period of about 125.7 s.
		background.setPosition((float)(Math.sin(elapsed * 0.1) * 512) - 900f, (float)(Math.sin(elapsed * 0.05) * 512) - 512f);
		
		Batch batch = stage.getBatch();
		batch.begin();
		batch.flush();
		batch.end();

		stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// Actions advance by at most 1/30 s per frame, so a 0.2 s stall moves animations only
		// about 0.033 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		
		stage.draw();

		// analytics.
		if(MazeGame.analytics != null) MazeGame.analytics.showBanner(true);
	}
	
	/**
	 * The count is increased before it is tested, so interstitials show on sessions 3, 6, 9 and so
	 * on, and never on the first.
	 */
	private void maybeShowAd() {
		MazeGame.sessionCount++;
    	if(MazeGame.sessionCount != 1 && MazeGame.sessionCount % 3 == 0) {
    		if(MazeGame.analytics != null) {
    			MazeGame.analytics.showInterstitial();
    		}
    	}
	}

	@Override
	public void resize(int width, int height) {
		viewport.update(width, height);
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void hide() {

	}

	/**
	 * Frees the stage and the backdrop. dispose does nothing, so this is the only place they are
	 * released, and the screen must not draw afterwards.
	 */
	public void disposeUi() {
		stage.dispose();
		background.dispose();
	}

	@Override
	public void dispose() {

	}

}
