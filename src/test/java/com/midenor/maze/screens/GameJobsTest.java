/*
 * Plays through the game headlessly with the real assets and with mocks for the ad and save
 * services. It covers the menu, level select, the sound setting, each mode's end dialog, pause,
 * auto-save and the back key. Every test begins with emptied preferences and a new MazeGame.
 * Actors are found by name on whichever Stage is the current input processor, and keys are held
 * down for a frame by stubbing the shared input mock.
 */
package com.midenor.maze.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.app.launcher.ads.AdsController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.midenor.maze.Headless;
import com.midenor.maze.core.ClockPickup;
import com.midenor.maze.core.MazeGame;
import com.midenor.maze.core.MazeGame.GameMode;
import com.midenor.maze.core.PlatformHandler;
import com.midenor.maze.core2.Assets;
import com.midenor.maze.core2.SoundPlayer;
import com.midenor.maze.screens.GameScreen.GameState;
import com.midenor.maze.ui.PulseImageButton;
import com.midenor.maze.ui.TextLabelButton;
import java.lang.reflect.Field;
import java.util.function.Supplier;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each job of the game, through MazeGame.create with the real resources, setScreen, onSelect and render. */
class GameJobsTest {

    AdsController analytics;
    PlatformHandler saver;
    MazeGame game;
    Preferences prefs;

    @BeforeEach
    void start() {
        Headless.start();
        // The shared input mock keeps stubs from earlier tests, so every key is reset to released
        // here.
        when(Headless.input.isKeyPressed(anyInt())).thenReturn(false);
        prefs = Gdx.app.getPreferences("GamePreferences");
        prefs.clear();
        prefs.flush();
        analytics = mock(AdsController.class);
        saver = mock(PlatformHandler.class);
        // Each test calls create() itself, so preferences can be set before the game reads them.
        game = new MazeGame(analytics, saver);
    }

    static <T extends Actor> T actor(String name) {
        // Finds an actor by name on the current screen's stage, relying on Headless remembering
        // the last processor set.
        return ((Stage) Gdx.input.getInputProcessor()).getRoot().findActor(name);
    }

    static String text(Label label) {
        return label.getText().toString();
    }

    static void key(int code, boolean down) {
        // A stub for one code overrides the anyInt stub for that code until it is stubbed again.
        when(Headless.input.isKeyPressed(code)).thenReturn(down);
    }

    /** Solves the board with the code's own debug key (81), then renders until the dialog shows. */
    void solve(GameScreen screen) {
        // The key is held for exactly one frame so that later frames do not solve again.
        key(81, true);
        game.render();
        key(81, false);
        // With the mocked delta of 1/30 s, 300 frames allow ten seconds of game time for the
        // dialog to appear.
        for (int i = 0; i < 300 && !screen.dialog.isVisible(); i++)
            game.render();
        assertTrue(screen.dialog.isVisible());
    }

    <T extends GameScreen> T play(GameMode mode, int level, Supplier<T> screens) {
        // The level is saved as both current and highest before the screen is built. One frame
        // then runs before the test reads the screen.
        game.create();
        game.saveProgress(mode, level, level);
        T screen = screens.get();
        game.setScreen(screen);
        game.render();
        return screen;
    }

    int pickupsOnStage(GameScreen screen) {
        // Only top-level stage actors are counted. Nested pickups would be missed.
        int count = 0;
        for (Actor actor : screen.stage.getActors())
            if (actor instanceof ClockPickup)
                count++;
        return count;
    }

    @Test
    void soundToggleSwapsTheIconStopsSoundsAndIsRestoredOnTheNextStart() {
        // Sound is stored as off before create, so the test sees create read the value and the
        // toggle turn it back on.
        prefs.putBoolean("soundEnabled", false).flush();
        game.create();
        assertFalse(SoundPlayer.isSoundEnabled());
        MenuScreen menu = (MenuScreen) game.getScreen();
        menu.onSelect("button_sound");
        assertTrue(SoundPlayer.isSoundEnabled());
        assertTrue(prefs.getBoolean("soundEnabled"));
        // assertSame checks that the button uses the skin's own drawable, not a copy.
        assertSame(Assets.instance.skin.getDrawable("icon_sound_on"), ((ImageButton) actor("button_sound")).getStyle().imageUp);

        menu.onSelect("button_simpleLevels");
        ((LevelSelectScreen) game.getScreen()).onSelect("1");
        GameScreen screen = (GameScreen) game.getScreen();
        screen.onSelect("button_settings");
        // Replacing the static button sound with a mock lets the test see the toggle stop it.
        Assets.buttonSound = mock(Sound.class);
        screen.onSelect("button_sound");
        verify(Assets.buttonSound).stop();
        assertFalse(prefs.getBoolean("soundEnabled", true));
        assertSame(Assets.instance.skin.getDrawable("icon_sound_off"), screen.soundButton.getStyle().imageUp);

        // The menu rebuilt on the way home must show the off icon, and a second game must read the
        // stored off state at create.
        screen.onSelect("button_home");
        assertSame(Assets.instance.skin.getDrawable("icon_sound_off"), ((ImageButton) actor("button_sound")).getStyle().imageUp);
        new MazeGame(analytics, saver).create();
        assertFalse(SoundPlayer.isSoundEnabled());
    }

    @Test
    void menuShowsTheModesAndReachesThePlatformService() {
        game.create();
        MenuScreen menu = (MenuScreen) game.getScreen();
        game.render();
        // Mode buttons and main buttons sit under separate parents whose visibility is swapped.
        // Visibility is read only after a render.
        Actor modes = actor("button_darkLevels").getParent();
        Actor main = actor("button_sound").getParent();
        assertFalse(modes.isVisible());

        menu.onSelect("button_play");
        game.render();
        assertTrue(modes.isVisible());
        assertFalse(main.isVisible());
        menu.onSelect("button_back");
        game.render();
        assertFalse(modes.isVisible());
        assertTrue(main.isVisible());

        menu.onSelect("button_share");
        menu.onSelect("button_rate");
        verify(analytics).share();
        verify(analytics).rate();
        // By this point three showBanner(true) calls and no interstitial are expected. The second
        // of the next two menus must bring the first interstitial.
        verify(analytics, times(3)).showBanner(true);
        verify(analytics, never()).showInterstitial();
        game.setScreen(new MenuScreen(game, false));
        game.setScreen(new MenuScreen(game, false));
        verify(analytics).showInterstitial();
    }

    @Test
    void levelSelectOpensReachedLevelsLocksTheRestAndClearProgressRelocks() {
        game.create();
        // With TimeAttack's highest set to 2, the button named "3" (level index 2) is the last
        // open one and "4" is locked. Selecting "4" must keep this screen, and selecting "3" must
        // open index 2.
        game.saveProgress(GameMode.TimeAttack, 0, 2);
        // Recorded GL calls are cleared so the check below sees only what happens while leaving
        // the menu.
        clearInvocations(Gdx.gl);
        ((MenuScreen) game.getScreen()).onSelect("button_timerLevels");
        // The shared skin, and with it the font's texture, outlives the menu.
        verify(Gdx.gl, never()).glDeleteTexture(anyInt());
        LevelSelectScreen levels = (LevelSelectScreen) game.getScreen();
        assertInstanceOf(TextLabelButton.class, actor("3"));
        assertInstanceOf(PulseImageButton.class, actor("4"));

        levels.onSelect("4");
        assertSame(levels, game.getScreen());
        levels.onSelect("3");
        assertEquals(2, ((TimeAttackScreen) game.getScreen()).levelIndex);

        // A fresh list must offer clear progress. Clearing resets the highest level to 0, which
        // leaves only "1" open.
        game.setScreen(new LevelSelectScreen(game, GameMode.TimeAttack));
        assertNotNull(actor("button_clear_progress"));
        ((LevelSelectScreen) game.getScreen()).onSelect("button_clear_progress");
        assertEquals(0, game.getHighestLevel(GameMode.TimeAttack));
        assertInstanceOf(TextLabelButton.class, actor("1"));
        assertInstanceOf(PulseImageButton.class, actor("2"));

        ((LevelSelectScreen) game.getScreen()).onSelect("button_back");
        // Back must return to the menu with the mode buttons' group showing.
        game.render();
        assertTrue(actor("button_timerLevels").getParent().isVisible());
    }

    @Test
    void classicLevelSolvedShowsBothPathsSavesAndContinues() {
        game.create();
        ((MenuScreen) game.getScreen()).onSelect("button_simpleLevels");
        ((LevelSelectScreen) game.getScreen()).onSelect("1");
        CasualLevelScreen screen = (CasualLevelScreen) game.getScreen();
        game.render();
        // Entering a level must tell the save service its mode and mark ads active.
        verify(saver).setMode(GameMode.Casual);
        verify(analytics, atLeastOnce()).setActive(true);
        // The shortest solution length is read before solving. The debug solve must take exactly
        // that many steps, so both labels show it.
        int best = screen.board.getSolutionLength();

        solve(screen);
        assertTrue(screen.board.finished);
        assertEquals("Level 1 cleared!", text(screen.dialogTitle));
        assertEquals("Your path: " + best + " steps", text(screen.yourPathLabel));
        assertEquals("Best path: " + best + " steps", text(screen.bestPathLabel));
        // Clearing level 1 (index 0) must store 1 as both current and highest.
        assertEquals(1, game.getCurrentLevel(GameMode.Casual));
        assertEquals(1, game.getHighestLevel(GameMode.Casual));

        // The full-screen ad must wait for Continue and not come with the solve.
        verify(analytics, never()).showAd();
        screen.onSelect("button_continue");
        verify(analytics).showAd();
        game.render();
        assertEquals(GameState.Playing, screen.state);
        assertFalse(screen.dialog.isVisible());
        // Continue must load the next maze on the same screen: the label reads 2 and the board is
        // unsolved.
        assertEquals("2", text(screen.levelNumberLabel));
        assertFalse(screen.board.isSolved());

        screen.onSelect("button_home");
        assertInstanceOf(MenuScreen.class, game.getScreen());
    }

    @Test
    void theHundredthLevelEndsWithYouWin() {
        // Index 99 is the hundredth level, and its dialog must leave a single button in the row.
        CasualLevelScreen screen = play(GameMode.Casual, 99, () -> new CasualLevelScreen(game));
        solve(screen);
        assertEquals("You win!", text(screen.dialogTitle));
        assertEquals(1, screen.buttonRow.getChildren().size);
    }

    @Test
    void timeLimitedClocksAddFiveSecondsAndTheCountdownEndsInGameOver() {
        TimeAttackScreen screen = play(GameMode.TimeAttack, 0, () -> new TimeAttackScreen(game));
        // The expected limit is a quarter of the solution length, but at least 15, plus 5. A
        // 100-step solution gives 25 + 5 = 30, and a 40-step one gives 15 + 5 = 20.
        int limit = Math.max(screen.board.getSolutionLength() / 4, 15) + 5;
        // No touch has happened yet, so a one-second frame must leave the full limit showing.
        screen.render(1f);
        assertEquals(String.valueOf(limit), text(screen.stepCountLabel));

        InputEvent touch = new InputEvent();
        touch.setType(InputEvent.Type.touchDown);
        // A touch-down on the board starts the countdown, so the next one-second frame takes one
        // second off.
        screen.board.fire(touch);
        screen.render(1f);
        assertEquals(String.valueOf(limit - 1), text(screen.stepCountLabel));
        solve(screen);
        // After the solve, the counter's rise above limit - 1 must be a non-zero multiple of 5,
        // while the dialog's bonus line still reads limit - 1.
        int bonus = Integer.parseInt(text(screen.stepCountLabel)) - (limit - 1);
        assertTrue(bonus >= 5 && bonus % 5 == 0, "bonus " + bonus);
        assertEquals("Time bonus: " + (limit - 1), text(screen.yourPathLabel));
        assertTrue(bonusLabel(screen));

        screen.onSelect("button_restart");
        screen.board.fire(touch);
        // The music mock is installed after the touch, so only plays from the frames that follow
        // are counted.
        Assets.timerMusic = mock(Music.class);
        // After the restart, limit - 9 one-second frames should leave 9 seconds. A limit of 20,
        // for example, gives 11 frames. By then the timer music must be playing and the counter
        // must be red.
        for (int second = 0; second < limit - 9; second++)
            screen.render(1f);
        verify(Assets.timerMusic).play();
        assertEquals(Color.RED.r, screen.stepCountLabel.getColor().r);
        assertEquals(0, screen.stepCountLabel.getColor().g);
        // Ten more seconds run past zero, so the level must end in GameOver with a failed dialog
        // that offers home and restart.
        for (int second = 0; second < 10; second++)
            screen.render(1f);
        assertEquals(GameState.GameOver, screen.state);
        assertEquals("Level 1 failed!", text(screen.dialogTitle));
        assertNotNull(actor("button_home"));
        assertNotNull(actor("button_restart"));
    }

    static boolean bonusLabel(GameScreen screen) {
        // Only top-level actors are searched, and a Label matches only when its text is exactly
        // "+5s".
        for (Actor actor : screen.stage.getActors())
            if (actor instanceof Label && text((Label) actor).equals("+5s"))
                return true;
        return false;
    }

    @Test
    void nightLampsLightOnTheTrailAndRestartKeepsOneSetOfLamps() {
        NightModeScreen screen = play(GameMode.Night, 0, () -> new NightModeScreen(game));
        // Pickups are counted before solving. Walking the trail must remove some of them, and
        // restart must restore exactly that number rather than add a second set.
        int placed = pickupsOnStage(screen);

        solve(screen);
        assertTrue(pickupsOnStage(screen) < placed);
        assertEquals("Level 1 cleared!", text(screen.dialogTitle));
        assertTrue(text(screen.yourPathLabel).startsWith("Your time: "));

        // Recorded GL calls are cleared here, so restart must delete one framebuffer and leaving
        // for home must delete one more, two in total.
        clearInvocations(Gdx.gl);
        screen.onSelect("button_restart");
        game.render();
        assertEquals(placed, pickupsOnStage(screen));
        verify(Gdx.gl).glDeleteFramebuffer(anyInt());
        screen.onSelect("button_home");
        verify(Gdx.gl, times(2)).glDeleteFramebuffer(anyInt());
    }

    @Test
    void pauseDialogRestartsTheSameMazeClosesAndAMinimizedWindowPauses() {
        CasualLevelScreen screen = play(GameMode.Casual, 4, () -> new CasualLevelScreen(game));
        // The goal and the best length are kept so the test can show that restart rebuilds the
        // same maze.
        Vector2 goal = screen.board.getGoalPosition();
        int best = screen.board.getSolutionLength();

        screen.onSelect("button_settings");
        game.render();
        assertEquals(GameState.Paused, screen.state);
        assertTrue(screen.dialog.isVisible());
        assertEquals("Pause", text(screen.dialogTitle));
        assertNotNull(actor("button_sound"));
        // Opening the pause dialog must reach the save service's onPause.
        verify(saver).onPause();

        screen.onSelect("button_restart");
        game.render();
        assertEquals(GameState.Playing, screen.state);
        assertFalse(screen.dialog.isVisible());
        assertEquals(goal, screen.board.getGoalPosition());
        assertEquals(best, screen.board.getSolutionLength());

        screen.onSelect("button_settings");
        screen.onSelect("button_close");
        game.render();
        assertEquals(GameState.Playing, screen.state);
        assertFalse(screen.dialog.isVisible());
        verify(saver, atLeastOnce()).onResume();

        // The current-level key is removed, so the check below shows that game.pause() writes it
        // again as 4. Pausing the app must also pause the level and show its dialog.
        prefs.remove("CasualCurrentLevel");
        game.pause();
        assertEquals(4, prefs.getInteger("CasualCurrentLevel", -1));
        assertEquals(GameState.Paused, screen.state);
        assertTrue(screen.dialog.isVisible());
    }

    @Test
    void autoSaveTriggersThePlatformAtMostOnceEvery240Seconds() throws Exception {
        game.checkAutoSave();
        // A newly built game must not trigger a save straight away.
        verify(saver, never()).trigger();

        Field lastSave = MazeGame.class.getDeclaredField("lastSave");
        lastSave.setAccessible(true);
        // lastSave is set 241 seconds back, just past the 240-second interval. isRunning answers
        // true and then false. Over two checks, only one trigger and two isRunning queries are
        // expected.
        lastSave.setLong(game, System.currentTimeMillis() - 241_000);
        when(saver.isRunning()).thenReturn(true, false);
        game.checkAutoSave();
        game.checkAutoSave();
        verify(saver, times(1)).trigger();
        verify(saver, times(2)).isRunning();
    }

    /** Presses the back key for one frame; the screen it leaves must draw nothing more with its disposed batch. */
    void back() {
        clearInvocations(Gdx.gl);
        key(4, true);
        game.render();
        key(4, false);
        // The mocked GL gives every program the name 1, so any glUseProgram(1) in this frame would
        // mean a shader was bound after the switch.
        verify(Gdx.gl, never()).glUseProgram(1);
        assertInstanceOf(MenuScreen.class, game.getScreen());
    }

    @Test
    void backKeyLeavesAGameAndTheLevelListForTheMenu() {
        // The back key must leave a Night game with its current level still 3, then leave the
        // level list, then leave a TimeAttack game, landing on the menu each time.
        play(GameMode.Night, 3, () -> new NightModeScreen(game));
        back();
        assertEquals(3, game.getCurrentLevel(GameMode.Night));

        game.setScreen(new LevelSelectScreen(game, GameMode.Night));
        back();
        play(GameMode.TimeAttack, 3, () -> new TimeAttackScreen(game));
        back();
    }
}
