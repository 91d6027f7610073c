/*
 * Runs the casual mode on the shared game screen, where each of the hundred level indexes maps to
 * a fixed seed, so a level's maze comes out the same on every play. Each rendered frame goes
 * through updateFrame, which refreshes the step counter and, once the board reports solved, sets
 * LevelComplete and calls updateState. updateState rebuilds the dialog only when the state has
 * changed, saves progress on completion and reveals the dialog after a delay.
 */
package com.midenor.maze.screens;

import com.midenor.maze.core.MazeGame;
import com.midenor.maze.core2.SoundPlayer;

public class CasualLevelScreen extends GameScreen {
    /**
     * Indexed by level number; setLevel copies the chosen entry into levelSeed before the base
     * class generates the maze.
     */
    static private final int[] levelSeeds = new int[] {
        54539, 50844, 20937, 13814, 71318,
        97168, 85892, 92951, 9874, 89024,
        62153, 97034, 87623, 21946, 31494,
        7690, 57872, 96654, 2584, 84347,
        56160, 39752, 36920, 4688, 4732,
        87047, 54008, 6101, 91164, 32526,
        68974, 75635, 23556, 23465, 59308,
        31960, 77371, 2537, 7858, 45814,
        66610, 73672, 10114, 74496, 41962,
        65522, 14345, 71951, 83892, 14486,
        24632, 16138, 43865, 25093, 54460,
        96862, 41083, 54855, 21858, 1724,
        10438, 48149, 20114, 39345, 9336,
        17922, 69259, 26133, 60716, 84211,
        48206, 88820, 30682, 48914, 69872,
        61708, 18062, 16127, 79734, 11839,
        82109, 69174, 73160, 28272, 33332,
        32628, 94469, 22099, 44349, 36347,
        79220, 30899, 83184, 93216, 9355,
        68398, 80726, 59981, 16561, 2234
    };

    public CasualLevelScreen(MazeGame game) {
        super(game, MazeGame.GameMode.Casual);
        clearScreen = true;
        completeDelay = 2.f;

        // buildUi ran inside the base constructor while stepsCaption was still unset, so the label
        // text is set here once the constructor body runs.
        stepsCaption = "Steps";
        stepsLabel.setText(stepsCaption);
    }

    @Override
    protected void updateState(float deltaTime) {
        super.updateState(deltaTime);

        // Computed before showDialog so the dialog builds the home-only button row for the final
        // level; with 100 seeds this is true only at index 99.
        lastLevel = (state == GameState.LevelComplete) &&
                (levelIndex == levelSeeds.length - 1);

        // handle new game state. every state has a different popup so make sure everything gets setup
        if(previousState != state) {
            previousState = state;

            showDialog(state);

            if(state == GameState.LevelComplete) {
                // Restarting the timer on entry means each completion waits the full completeDelay
                // before the dialog shows.
                completeTimer = 0;
            }

            if(lastLevel) {
                dialogTitle.setText("You win!");
            } else {
                // For example, clearing index 4 gives "Level 5 cleared!"; the Paused state reuses
                // this dialog with the title "Pause".
                String levelTitle = state==GameState.Paused ? "Pause" : ("Level " + (levelIndex + 1) + " cleared!");
                dialogTitle.setText(levelTitle);
                if(board.isSolved())
                    yourPathLabel.setText("Your path: " + board.getTrailLength() + " steps");
                bestPathLabel.setText("Best path: " + board.getSolutionLength() + " steps");
            }

            if(state == GameState.LevelComplete) {
                SoundPlayer.playLevelComplete();

                // For example, clearing index 4 with maxLevel 3 raises maxLevel to 5, and the
                // saved current level becomes 5 so a later session resumes at the next level.
                maxLevel = Math.max(levelIndex + 1, maxLevel);
                game.saveProgress(mode, levelIndex + 1, maxLevel);
            }
        }

        // Board and flag were added to the stage after the dialog, so without this the dialog
        // would be drawn beneath them.
        dialog.toFront();
        if(state == GameState.LevelComplete) {
            // updateState runs on every frame while the level is solved, so the timer grows by
            // each frame's delta once the board has finished; with completeDelay 2 the dialog
            // appears about two seconds later.
            if(board.finished)
                completeTimer += deltaTime;
            dialog.setVisible(completeTimer >= completeDelay);
        } else {
            dialog.setVisible(true);
        }

        // The game stays paused for as long as any dialog is visible, including the pause dialog.
        game.setPaused(active && dialog.isVisible());
    }

    @Override
    protected void setLevel(int level) {
        // level must lie in 0..levelSeeds.length-1. Continue is only offered while lastLevel is false,
        // which keeps the next index in range.
        levelSeed = levelSeeds[level];
        super.setLevel(level);
    }

    @Override
    protected boolean isLevelSolved() {
        return board.isSolved();
    }

    @Override
    protected void updateFrame(float deltaTime) {
        super.updateFrame(deltaTime);

        stepCountLabel.setText(String.format("%d", board.getTrailLength()));

        if (isLevelSolved()) {
            // This branch repeats on every frame the board stays solved, and that repetition is
            // what advances completeTimer.
            state = GameState.LevelComplete;
            updateState(deltaTime);
        } else if (isGameOver()) {
            state = GameState.GameOver;
            updateState(deltaTime);
        }
    }

    @Override
    protected boolean isGameOver() {
        // Casual play has no losing condition, so the GameOver branch in updateFrame is never
        // taken here.
        return false;
    }

    @Override
    public void render (float deltaTime) {
        // If the back key is handled in updateFrame, active becomes false and the base render
        // returns before touching the disposed batch.
        updateFrame(deltaTime);
        super.render(deltaTime);
    }


}
