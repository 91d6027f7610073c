/*
 * Provides the shared play screen on which a generated maze sits below a top strip with level and
 * step counters and a settings button. A full-view dialog table is rebuilt by showDialog for each
 * GameState, with a button row chosen by that state. Button presses arrive in onSelect by actor
 * name and drive restarts, level advances, sound toggling and the return to the menu. The first
 * maze is generated in show, and subclasses fill in the hooks updateState, isLevelSolved,
 * isGameOver and updateFrame, calling them from render.
 */
package com.midenor.maze.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.midenor.maze.core.ClockPickup;
import com.midenor.maze.core.MazeGame;
import com.midenor.maze.core.MazeView;
import com.midenor.maze.core2.Assets;
import com.midenor.maze.core2.Colors;
import com.midenor.maze.core2.ScreenConfig;
import com.midenor.maze.core2.SoundPlayer;
import com.midenor.maze.ui.PulseImageButton;
import com.midenor.maze.ui.SelectableGroup;
import com.midenor.maze.ui.ShaderLabel;

public class GameScreen extends SelectableGroup implements Screen {

    /**
     * Invalid is the starting value of previousState and is reset there by closeDialog, so the
     * next state a subclass sets always counts as a change.
     */
    public enum GameState {
        Playing, Paused, LevelComplete, GameOver, Invalid
    }

    final protected MazeGame game;
    // Rendering
    protected SpriteBatch batch;
    protected OrthographicCamera camera;
    protected Viewport viewport;
    protected Stage stage;
    // UI
    protected Skin skin;
    /**
     * showDialog creates new label objects on every call, so any reference kept from an earlier
     * call stops being shown.
     */
    protected ShaderLabel dialogTitle, yourPathLabel, bestPathLabel;
    protected Table dialog;
    /**
     * All of these except settingsButton are recreated on each showDialog call; settingsButton is
     * built once in buildUi.
     */
    protected PulseImageButton settingsButton, homeButton, restartButton, continueButton, soundButton, closeButton;
    protected String stepsCaption;

    /**
     * Drawn at the goal cell, offset in setLevel, and bobbed in updateFrame.
     */
    private ClockPickup flagSprite;
    protected ShaderLabel
            levelLabel,
            levelNumberLabel,
            stepsLabel,
            stepCountLabel;
    protected Table infoTable, menuTable;
    protected Table buttonRow;
    protected MazeView board;
    /**
     * Read by showDialog when it picks the button row; subclasses must set it before calling
     * showDialog.
     */
    protected boolean lastLevel = false;
    protected float menuScale = 0.7f;
    protected boolean firstFrameDone = false;
    protected boolean clearScreen = true;
    protected MazeGame.GameMode mode;
    /**
     * Grid size formulas in setLevel: at level 12 the width is 9 + 12/5 = 11 columns and the
     * height is (int)(14/9 × 11) = 17 rows.
     */
    private int baseGridSize = 9;
    private int gridSizeSpan = 14;
    /**
     * Virtual units of the FitViewport; all UI positions and sizes are laid out in this space.
     */
    protected float viewWidth = 900,
            viewHeight = 1600;
    protected boolean active = false;
    protected GameState state = GameState.Invalid, previousState = GameState.Invalid;
    /**
     * levelSeed must be set by the subclass before setLevel, because the base setLevel passes it
     * straight to board.generate.
     */
    protected int levelSeed = 0, levelIndex = 0, maxLevel = 0;
    protected float completeDelay = 2.0f, completeTimer = 0;
    /**
     * Stays 0 until the first setLevel, so the menu table built in buildUi first spans nearly the
     * whole view.
     */
    private float boardHeight = 0;

    /**
     * buttonSize comes to 132 × 1.6 = 211.2 units.
     */
    protected float scale = 1.6f, buttonSize = 132.f * scale;

    public GameScreen(MazeGame game, MazeGame.GameMode mode) {
        this.game = game;
        this.mode = mode;

        this.game.setPaused(false);

        active = true;
        state = GameState.Playing;

        batch = new SpriteBatch();

        camera = new OrthographicCamera(viewWidth, viewHeight);
        viewport = new FitViewport(viewWidth, viewHeight, camera);
        stage = new Stage(viewport);
        // The stage receives all touch input, which is how button clicks and board touches reach
        // their actors.
        Gdx.input.setInputProcessor(stage);

        // No maze is generated here. setLevel first runs from show().
        levelIndex = this.game.getCurrentLevel(mode);
        // Only the level index is read here; the maze for it is built later by show.
        maxLevel = this.game.getHighestLevel(mode);

        board = new MazeView(game, camera);
        board.setPosition(0, 0);
        board.toBack();

        // Keeps the back key from leaving the app so updateFrame can save progress and return to
        // the menu itself.
        Gdx.input.setCatchBackKey(true);

        // Runs last because buildUi adds board to the stage and needs the skin and camera set up
        // above.
        buildUi();
    }

    public void buildUi() {
        skin = Assets.instance.skin;

        menuTable = new Table();
        menuTable.setBackground(skin.getDrawable("menu"));
        menuTable.top();
        // Provisional bounds; setLevel recomputes them from the real board height.
        menuTable.setBounds(2, boardHeight + 4, viewWidth - 4, viewHeight - boardHeight - 6);

        Table rightDrawer = new Table();
        rightDrawer.pad(0);

        infoTable = new Table();
        infoTable.pad(0);
        levelLabel = new ShaderLabel("Level", skin, "title");
        levelLabel.setFontScale(scale * 0.31f);
        levelLabel.setAlignment(Align.center);
        stepsLabel = new ShaderLabel(stepsCaption, skin, "title");
        stepsLabel.setFontScale(scale * 0.31f);
        stepsLabel.setAlignment(Align.center);
        levelNumberLabel = new ShaderLabel("", skin, "default");
        levelNumberLabel.setFontScale(scale * 0.31f);
        levelNumberLabel.setAlignment(Align.center);
        stepCountLabel = new ShaderLabel("", skin, "default");
        stepCountLabel.setFontScale(scale * 0.31f);
        stepCountLabel.setAlignment(Align.center);
        infoTable.add(levelLabel).padTop(0).expandX().padBottom((scale * 4));
        infoTable.add(stepsLabel).padTop(0).expandX().padBottom((scale * 4));
        infoTable.row();
        infoTable.add(levelNumberLabel).expandX();
        infoTable.add(stepCountLabel).expandX();

        float buttonScale = 1.0f;
        // Scales button images by how the 1600-unit view height compares with
        // ScreenConfig.screenHeight.
        float imageScale = buttonScale * viewHeight / ScreenConfig.screenHeight;

        settingsButton = new PulseImageButton(skin, "settings", true);
        settingsButton.setName("button_settings");
        settingsButton.scaleImageCell(imageScale);
        settingsButton.getImageCell().padRight(scale * 2).padBottom(scale * 2);
        settingsButton.invalidate();
        settingsButton.setUniformPressScale(0.93f);
        settingsButton.addListener(clickListener);

        rightDrawer.add(infoTable).top().fill().expand();
        rightDrawer.add(settingsButton).size(buttonSize).top().right().padTop(6 * scale).padLeft(40 * scale).padRight(-16 * scale);

        menuTable.add(rightDrawer).center().expand().fill();

        // Creates the dialog once, while state is Playing, so it exists before it is added to the
        // stage below; it starts hidden.
        showDialog(state);

        flagSprite = new ClockPickup(game, skin.getSprite("flag"), 1.1f, new Vector2(0, 0));
        flagSprite.setScale(0.8f);

        // Actors added later draw on top, so the board and flag cover the menu and the dialog
        // unless the dialog is brought to the front.
        stage.addActor(menuTable);
        stage.addActor(dialog);
        stage.addActor(board);
        stage.addActor(flagSprite);
    }

    public void showDialog(GameState state) {
        // The same Table is reused so it keeps its place on the stage; clear drops its children
        // and reset drops the layout settings from the last call.
        if (dialog != null) {
            dialog.clear();
            dialog.reset();
        } else {
            dialog = new Table(skin);
        }

        float dialogScale = 1.0f;

        dialog.setSize(viewWidth, viewHeight);
        // The dialog is exactly view-sized, so this places it at the origin.
        dialog.setPosition(viewWidth / 2 - dialog.getWidth() / 2, viewHeight / 2 - dialog.getHeight() / 2);
        dialog.setBackground(skin.getDrawable("dialog_background"));
        dialog.pad(0);
        // Left hidden here; the subclass's updateState decides when it becomes visible.
        dialog.setVisible(false);

        // make column
        Table contentColumn = new Table(skin);
        contentColumn.pad(0);
        contentColumn.setBackground(skin.getDrawable("button"));
        contentColumn.setColor(0.75f, 0.75f, 0.75f, 1.0f);
        // The content panel is 900 × 0.812 ≈ 731 wide and 1600 / 1.9 ≈ 842 high.
        dialog.add(contentColumn).size(viewWidth * 0.812f, viewHeight / (1.5f + 0.4f));

        dialogTitle = new ShaderLabel("Pause", skin, "title");
        dialogTitle.setFontScale(0.38f * scale);
        dialogTitle.setAlignment(Align.top);

        yourPathLabel = new ShaderLabel("", skin, "default");
        yourPathLabel.setFontScale(0.28f * scale);
        yourPathLabel.setAlignment(Align.center);

        bestPathLabel = new ShaderLabel("", skin, "title");
        bestPathLabel.setFontScale(0.28f * scale);
        bestPathLabel.setAlignment(Align.center);

        float imageScale = dialogScale * viewHeight / ScreenConfig.screenHeight;

        closeButton = new PulseImageButton(skin, "close", true);
        closeButton.setName("button_close");
        closeButton.scaleImageCell(imageScale);
        closeButton.getImageCell().padRight(scale * 1).padBottom(scale * 2);
        closeButton.invalidate();
        closeButton.setUniformPressScale(0.93f);
        closeButton.addListener(clickListener);

        homeButton = new PulseImageButton(skin, "home", true);
        homeButton.setName("button_home");
        homeButton.scaleImageCell(imageScale);
        homeButton.getImageCell().padRight(scale * 0).padBottom(scale * 2);
        homeButton.invalidate();
        homeButton.setUniformPressScale(0.93f);
        homeButton.addListener(clickListener);

        continueButton = new PulseImageButton(skin, "button_continue", true);
        continueButton.setName("button_continue");
        continueButton.scaleImageCell(imageScale);
        continueButton.getImageCell().padLeft(scale * 2).padBottom(scale * 2);
        continueButton.invalidate();
        continueButton.setUniformPressScale(0.93f);
        continueButton.addListener(clickListener);

        restartButton = new PulseImageButton(skin, "restart", true);
        restartButton.setName("button_restart");
        restartButton.scaleImageCell(imageScale);
        restartButton.getImageCell().padRight(scale * 1).padBottom(scale * 2);
        restartButton.invalidate();
        restartButton.setUniformPressScale(0.93f);
        restartButton.addListener(clickListener);

        // The icon shown follows the current sound setting each time the dialog is rebuilt.
        soundButton = new PulseImageButton(skin, SoundPlayer.isSoundEnabled() ? "sound_on" : "sound_off", true);
        soundButton.setName("button_sound");
        if (SoundPlayer.isSoundEnabled()) {
            soundButton.getStyle().imageUp = skin.getDrawable("icon_sound_on");
        } else {
            soundButton.getStyle().imageUp = skin.getDrawable("icon_sound_off");
        }
        soundButton.scaleImageCell(imageScale);
        soundButton.getImageCell().padRight(scale * 0).padBottom(scale * 2);
        soundButton.invalidate();
        soundButton.setUniformPressScale(0.93f);
        soundButton.addListener(clickListener);

        contentColumn.add(closeButton).right().top().size(110 * scale).padRight(-22 * scale).padTop(-22 * scale);
        contentColumn.row();
        contentColumn.add(dialogTitle).top().padTop(-22 * scale).padBottom(scale * 0).expand().fill();
        contentColumn.row();
        // The pause dialog omits the player's path line and shows only the best-path line.
        if (state != GameState.Paused) {
            contentColumn.add(yourPathLabel).center().padBottom(30 * scale);
            contentColumn.row();
        }
        contentColumn.add(bestPathLabel).center();
        contentColumn.row();
        buttonRow = new Table();
        // LevelComplete offers home and continue, or home only on the last level; GameOver and
        // Paused offer home and restart, and Paused adds the sound toggle and the close button.
        if (state == GameState.LevelComplete) {
            if (lastLevel) {
                buttonRow.add(homeButton).center().size(buttonSize).pad(scale * 6);
                closeButton.setVisible(false);
            } else {
                buttonRow.add(homeButton).center().size(buttonSize).pad(scale * 6).padRight(scale * 22.f);
                buttonRow.add(continueButton).center().size(buttonSize).pad(scale * 6).padLeft(scale * 22.f);
                closeButton.setVisible(false);
            }
        } else if (state == GameState.GameOver) {
            buttonRow.add(homeButton).center().size(buttonSize).pad(scale * 6);
            buttonRow.add(restartButton).center().size(buttonSize).pad(scale * 6);
            closeButton.setVisible(false);
        } else if (state == GameState.Paused) {
            buttonRow.add(homeButton).center().size(buttonSize).pad(scale * 6);
            buttonRow.add(restartButton).center().size(buttonSize).pad(scale * 6);
            buttonRow.add(soundButton).center().size(buttonSize).pad(scale * 6);
            closeButton.setVisible(true);
        }

        contentColumn.add(buttonRow).bottom().padTop(scale * 6).padBottom(-13 * scale).padLeft(5 * scale).expand().fill();
    }

    @Override
    public void onSelect(String selection) {
        SoundPlayer.playButton();

        // Cases match the names given with setName in buildUi and showDialog.
        switch (selection) {
            case "button_settings":
                // Calling updateState at once, with zero time, shows the pause dialog without
                // waiting for the next frame.
                state = GameState.Paused;
                updateState(0);
                break;

            case "button_restart":
                dialog.setVisible(false);
                // Rebuilds the level at the current index; levelSeed is not changed here, so the
                // same seed is used again.
                closeDialog();
                setLevel(levelIndex);
                recordPlay();
                break;

            case "button_close":
                closeDialog();
                break;

            case "button_continue":
                // Continue is only placed in the dialog when lastLevel is false, so the
                // incremented index still names an existing level.
                levelIndex++;
                maxLevel = Math.max(levelIndex, maxLevel);
                game.saveProgress(mode, levelIndex, maxLevel);
                game.checkAutoSave();
                setLevel(levelIndex);
                closeDialog();
                recordPlay();
                break;

            case "button_sound":
                // The choice is stored through savePreferences after either branch.
                if (SoundPlayer.isSoundEnabled()) {
                    SoundPlayer.setSoundEnabled(false);
                    SoundPlayer.stopAllSounds();
                    soundButton.getStyle().imageUp = skin.getDrawable("icon_sound_off");
                } else {
                    SoundPlayer.setSoundEnabled(true);
                    soundButton.getStyle().imageUp = skin.getDrawable("icon_sound_on");
                }

                game.savePreferences();
                break;

            case "button_home":
                // Progress is saved before disposal because the menu screen replaces this one and
                // this screen is not rendered again.
                game.saveProgress(mode, levelIndex, maxLevel);
                disposeAssets();
                game.setScreen(new MenuScreen(game, false));
                break;
        }
    }

    protected void updateState(float deltaTime) {
        // Subclasses call this first; the settings button stays disabled until closeDialog enables
        // it again.
        settingsButton.setTouchable(Touchable.disabled);
        board.stopBall();
    }

    protected void setLevel(int level) {
        int mazeWidth = baseGridSize + (level / 5);
        // The height keeps a ratio of about 14:9 to the width and is truncated, for example
        // (int)(1.556 × 11) = 17.
        int mazeHeight = (int)(((float) gridSizeSpan / baseGridSize) * mazeWidth);
        // The cell size is the view width divided by the column count, truncated, for example
        // (int)(900 / 11) = 81 units.
        board.generate(mazeWidth, mazeHeight, (int)(viewWidth / mazeWidth), levelSeed, mode == MazeGame.GameMode.Casual, mode != MazeGame.GameMode.Casual);

        Vector2 goalPos = board.getGoalPosition();

        // For example, 17 rows of 81 units give a board height of 1377, so the menu table below
        // starts at y 1381 and is 217 units high.
        boardHeight = board.getSize().y * board.getCellSize();

        menuTable.setBounds(2, boardHeight + 4, viewWidth - 4, viewHeight - boardHeight - 6);

        Vector2 offset = new Vector2(6, -2);

        flagSprite.setPosition(goalPos.x + offset.x, goalPos.y + offset.y);
    }

    protected boolean isLevelSolved() {
        return false;
    }

    protected void updateFrame(float deltaTime) {
        // Sets active to false so render returns early once the batch and stage are disposed.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            active = false;
            game.setPaused(false);
            game.saveProgress(mode, levelIndex, maxLevel);
            disposeAssets();
            game.setScreen(new MenuScreen(game, false));
        }

        // let the goal flag bob up and down over time
        float flagOffset = Math.abs(MathUtils.sin(((game.getElapsed() / 500.0f) % MathUtils.PI2))) * 20.0f + 30.0f;
        flagSprite.setBob(new Vector2(10, flagOffset));

        // The flag and board touch input are both suppressed while the board animation runs.
        flagSprite.setVisible(board.animation <= 0);

        board.setTouchable((state == GameState.Playing) && !(board.animation > 0) ? Touchable.enabled : Touchable.disabled);

        levelNumberLabel.setText(String.format("%d", levelIndex + 1));

        camera.update();
        batch.setProjectionMatrix(camera.combined);
    }

    protected boolean isGameOver() {
        return false;
    }

    protected void closeDialog() {
        // Resetting previousState to Invalid makes the subclass's updateState treat the next state
        // as new and rebuild the dialog, even if it equals the old one.
        game.setPaused(false);

        dialog.setVisible(false);
        state = GameState.Playing;
        previousState = GameState.Invalid;
        settingsButton.setTouchable(Touchable.enabled);
    }

    protected void saveProgress() {
        // Same save as the home button and the back key, also called from pause().
        game.saveProgress(mode, levelIndex, maxLevel);
    }

    public void disposeAssets() {
        batch.dispose();
        stage.dispose();
        board.dispose();
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {
        saveProgress();
        if (state == GameState.Playing) {
            state = GameState.Paused;
        }
        updateState(0);
    }

    @Override
    public void render(float deltaTime) {
        // The back key in updateFrame has disposed the batch and the stage and left this screen.
        if (!active)
            return;
        // The colour clear happens inside begin/end, and the flush sends any pending batch drawing
        // out first.
        batch.begin();
        if (clearScreen) {
            Gdx.gl.glClearColor(Colors.primaryColor.r, Colors.primaryColor.g, Colors.primaryColor.b, Colors.primaryColor.a);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            batch.flush();
        }

        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // cap the step at 1/30 s
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();

        batch.end();

        // setMode is called once, on the first frame drawn while on the first level.
        if (levelIndex == 0 && !firstFrameDone) {
            game.setMode(mode);
            firstFrameDone = true;
        }

        if (MazeGame.analytics != null) {
            MazeGame.analytics.setActive(true);
        }
    }

    @Override
    public void resize(int width, int height) {
        // The viewport uses the top 87.5% of the window and begins 12.5% from the bottom; a
        // 1600-pixel-high window gives a 1400-pixel area starting at y 200.
        camera.setToOrtho(false, width, height);
        viewport.update(width, (int)(height * 0.875f), true);
        viewport.setScreenPosition(viewport.getScreenX(), (int)(height * 0.125f));
        viewport.apply();
    }

    private void recordPlay() {
        // The counter is static, so it carries over between screens; show() counts as the first
        // play.
        MazeGame.sessionCount++;

        // An ad is requested on every third play, at counts 3, 6, 9 and so on, for example after
        // the first show and two restarts.
        if(MazeGame.sessionCount != 1 && (MazeGame.sessionCount % 3 == 0)) {
            if(MazeGame.analytics != null)
                MazeGame.analytics.showAd();
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        // The first maze is generated here, when the screen is shown, not in the constructor.
        setLevel(levelIndex);
        recordPlay();
    }

    @Override
    public void dispose() {

    }
}
