/*
 * Checks how MazeGame keeps level progress per mode in preferences, and how pausing reaches the
 * save service. Each test starts from an emptied "GamePreferences" store and passes null for any
 * service it does not use.
 */
package com.midenor.maze.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.midenor.maze.Headless;
import com.midenor.maze.core.MazeGame.GameMode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MazeGameTest {

    Preferences prefs;

    /**
     * Clearing and flushing keeps one test's saved levels out of the next, because these
     * preferences are written to a real directory.
     */
    @BeforeEach
    void clear() {
        Headless.start();
        prefs = Gdx.app.getPreferences("GamePreferences");
        prefs.clear();
        prefs.flush();
    }

    @Test
    void progressIsKeptPerModeAndTheHighestNeverFallsBelowTheCurrent() {
        MazeGame game = new MazeGame(null, null);
        // A mode with no saved progress must report current level 1 and highest level 0.
        assertEquals(1, game.getCurrentLevel(GameMode.Night));
        assertEquals(0, game.getHighestLevel(GameMode.Night));

        game.saveProgress(GameMode.Night, 7, 3);
        game.saveProgress(GameMode.TimeAttack, 2, 5);
        assertEquals(7, game.getCurrentLevel(GameMode.Night));
        assertEquals(7, game.getHighestLevel(GameMode.Night));
        assertEquals(2, game.getCurrentLevel(GameMode.TimeAttack));
        assertEquals(5, game.getHighestLevel(GameMode.TimeAttack));
        assertEquals(1, game.getCurrentLevel(GameMode.Casual));
    }

    @Test
    void onlyClassicFallsBackToTheOldKey() {
        // Only the key without a mode prefix is written here. Casual must read it while its own
        // key is absent, and TimeAttack must not. Once Casual saves 4, that value must win over
        // the old 12.
        prefs.putInteger("highestLevelCompleted", 12);
        prefs.flush();
        MazeGame game = new MazeGame(null, null);
        assertEquals(12, game.getHighestLevel(GameMode.Casual));
        assertEquals(0, game.getHighestLevel(GameMode.TimeAttack));

        game.saveProgress(GameMode.Casual, 4, 4);
        assertEquals(4, game.getHighestLevel(GameMode.Casual));
    }

    @Test
    void theSaveServiceHearsOfAPauseOnceAndOfEveryResume() {
        PlatformHandler saver = mock(PlatformHandler.class);
        MazeGame game = new MazeGame(null, saver);
        // The calls run pause, pause, resume, resume, pause. The repeated pause must not be
        // reported again, but both resumes must be, giving two calls of each.
        game.setPaused(true);
        game.setPaused(true);
        game.setPaused(false);
        game.setPaused(false);
        game.setPaused(true);
        verify(saver, times(2)).onPause();
        verify(saver, times(2)).onResume();
    }
}
