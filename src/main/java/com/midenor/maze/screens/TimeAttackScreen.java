/*
 * Runs the time attack mode on top of GameScreen. Each level takes its seed from a fixed table,
 * gets a countdown based on the solution length, and scatters clock pickups that add five seconds
 * when the player's trail reaches them. render calls updateFrame, which moves the clock, handles
 * pickups, low-time music and clock wiggles, and switches state to LevelComplete or GameOver.
 * updateState then sets the dialog text, saves progress and controls when the dialog appears.
 * Fields such as state, previousState, board and completeTimer belong to GameScreen.
 */
package com.midenor.maze.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.midenor.maze.core.ClockPickup;
import com.midenor.maze.core.MazeGame;
import com.midenor.maze.core2.SoundPlayer;

import java.util.ArrayList;

public class TimeAttackScreen extends GameScreen {

	/**
	 * Indexed by level. Its length fixes the final level: with 100 entries, completing index 99
	 * shows "You win!".
	 */
	private static final int[] levelSeeds = new int[] { 
		6409, 692, 6859, 5628, 910, 1138, 5127, 975, 2616, 6498, 4790, 8358, 7872, 35, 4498,
		5454, 9745, 867, 1956, 4953, 1949, 8013, 9518, 2158, 4739, 3161, 5999, 793, 1327, 2292,
		1891, 672, 6319, 2010, 7322, 6488, 2318, 3801, 8531, 6125, 1444, 6112, 8314, 3646, 6731,
		4124, 523, 2476, 7696, 9795, 3434, 253, 2344, 9726, 936, 10, 8363, 8236, 2395, 8734, 9472,
		344, 5387, 9434, 9393, 9863, 8738, 930, 2283, 6741, 4306, 3651, 5795, 9112, 2760, 821,
		6194, 7288, 7585, 7358, 658, 6140, 3489, 6325, 963, 2315, 4071, 1538, 5915, 3412, 6198,
		3563, 384, 727, 6879, 9941, 3369, 1454, 5346, 8352
	};

	private float timeLimit;
	private float timeLeft;
	/**
	 * True while the low-time music is playing, so it is started and stopped once per crossing of
	 * the 10-second mark.
	 */
	private boolean lowTimeWarning = false;
	/**
	 * Second of the last clock wiggle, which limits wiggles to at most one every two seconds.
	 */
	private long lastWiggleSecond = 0;
	private ArrayList<ClockPickup> clockPickups;
	private ArrayList<Label> bonusLabels;

	public TimeAttackScreen(MazeGame game) {
		super(game, MazeGame.GameMode.TimeAttack);
		
		clearScreen = true;

		clockPickups = new ArrayList<ClockPickup>();
		bonusLabels = new ArrayList<Label>();

		// The result dialog waits one second after the board finishes, and the step counter is
		// relabelled to show time.
		completeDelay = 1.0f;
		stepsCaption = "Time";
		stepsLabel.setText(stepsCaption);
	}

	@Override
	protected void updateState(float deltaTime) {

		super.updateState(deltaTime);

		lastLevel = state == GameState.LevelComplete && levelIndex == (levelSeeds.length - 1);

		// updateFrame calls this method only once the level is solved or the time is out, so the
		// warning music stops when the level ends.
		if (lowTimeWarning) {
			SoundPlayer.pauseTimerMusic();
			lowTimeWarning = false;
		}

		// This block runs once for each change of state.
		if (previousState != state) {

			previousState = state;
			showDialog(state);

			if (state == GameState.LevelComplete)
				completeTimer = 0;

			if (lastLevel) {
				dialogTitle.setText("You win!");
			} else {

				switch (state) {

				case Paused:
					dialogTitle.setText("Pause");
					yourPathLabel.setText("Level " + (levelIndex + 1));
					break;
				case LevelComplete:
					dialogTitle.setText("Level " + (levelIndex + 1) + " cleared!");
					yourPathLabel.setText("Good Job!");
					break;
				case GameOver:
					dialogTitle.setText("Level " + (levelIndex + 1) + " failed!");
					yourPathLabel.setText("Oops... Out of time!");
					break;
				}

				// A solved board replaces the message with the whole seconds left, e.g. 12.7 gives
				// "Time bonus: 12".
				if (board.isSolved()) {
					yourPathLabel.setText("Time bonus: " + (int) timeLeft);
					yourPathLabel.setColor(Color.GREEN);
				}

			}

			if (state == GameState.LevelComplete) {
				SoundPlayer.playLevelComplete();

				// maxLevel keeps the highest level reached. Replaying an earlier level never
				// lowers it.
				maxLevel = Math.max(levelIndex + 1, maxLevel);
				game.saveProgress(mode, levelIndex + 1, maxLevel);
			}
		}

		dialog.toFront();

		if (state == GameState.LevelComplete) {

			// The dialog stays hidden until completeDelay seconds after the board reports it has
			// finished.
			if (board.finished) {
				completeTimer += deltaTime;
			}

			dialog.setVisible(completeTimer >= completeDelay);
		} else {
			dialog.setVisible(true);
		}

		game.setPaused(active);
	}

	@Override
	protected void setLevel(int level) {
		// The seed must be set before super.setLevel, which builds the board that the limit and
		// pickups below depend on.
		levelSeed = levelSeeds[level];
		super.setLevel(level);

		// Uses integer division. A solution length of 100 gives 25 + 5 = 30 s; a length of 40
		// gives 10, which is raised to 15, so 20 s. The minimum is 20 s.
		timeLimit = Math.max(board.getSolutionLength() / 4, 15) + 5;
		timeLeft = timeLimit;

		// Removes the previous level's pickups and bonus labels from the stage before the lists
		// are cleared.
		for (int i = 0; i < clockPickups.size(); i++) {
			clockPickups.get(i).remove();
		}

		for (int i = 0; i < bonusLabels.size(); i++) {
			bonusLabels.get(i).remove();
		}

		clockPickups.clear();
		bonusLabels.clear();

		Sprite sprite = skin.getSprite("alarm_clock");

		// A solution length of 100 gives 6 pickups, split 3 and 3. Five pickups split 2 random and
		// 3 spread, because count takes the odd one.
		int numPickups = (board.getSolutionLength() / 30) + 3;

		int halfPickups = numPickups / 2;
		int count = numPickups - halfPickups;

		float scale = 0.8f * (board.getCellSize() * 0.9f) / sprite.getWidth();

		Vector2 point;

		// Each pickup in this group gets its own slice of 0..1, e.g. count 3 gives 0–1/3, 1/3–2/3
		// and 2/3–1. Positions on the start or goal are drawn again, with no limit on retries.
		for (int i = 0; i < count; i++) {
			do {
				point = board.getRandomPosition((float) i / count, (float) (i + 1) / count);
			} while (point.equals(board.getStartPosition()) || point.equals(board.getGoalPosition()));
			clockPickups.add(new ClockPickup(game, sprite, scale, point));
		}

		GridPoint2 boardSize = board.getSize();

		// This group uses any cell on the grid. MathUtils.random(n) is inclusive, so x and y range
		// over 0..size-1.
		for (int i = 0; i < halfPickups; i++) {
			do {
				point = board.cellCenter(
						new GridPoint2( MathUtils.random(boardSize.x - 1), MathUtils.random(boardSize.y - 1)));
			} while (point.equals(board.getStartPosition()) || point.equals(board.getGoalPosition()));

			clockPickups.add(new ClockPickup(game, sprite, scale, point));
		}

		// Pickups start hidden and are shown by updateFrame once the board animation has ended.
		for (ClockPickup pickup : clockPickups) {
			pickup.setVisible(false);
			stage.addActor(pickup);
		}
	}

	@Override
	protected boolean isLevelSolved() {
		return board.isSolved();
	}

	@Override
	protected void updateFrame(float delta) {

		super.updateFrame(delta);

		// Solved is checked first, so reaching the goal as the clock hits zero still counts as a
		// win.
		if (isLevelSolved()) {
			state = GameState.LevelComplete;
			updateState(delta);
		} else if (isGameOver()) {
			// The game-over sound plays only on the first frame of GameOver.
			if (state != GameState.GameOver) {
				state = GameState.GameOver;
				SoundPlayer.playGameOver();
			}
			updateState(delta);
		}

		// The clock runs only after the board has started and while playing.
		if (board.started && state == GameState.Playing) {
			timeLeft = Math.max(timeLeft - delta, 0f);
		}

		stepCountLabel.setText(String.format("%d", (int) timeLeft));

		if(timeLeft > 10) {
			stepCountLabel.setColor(Color.WHITE);
		} else {
			
			// At 10 s or less the label turns red. While playing, its alpha pulses between 0 and 1
			// with a period of 2π·75 ≈ 471 getElapsed units; otherwise it stays solid.
			float lerp = state == GameState.Playing ? (0.5f + 0.5f * MathUtils.sin(game.getElapsed() / 75f)) : 1.0f;
			
			stepCountLabel.setColor(1f, 0f, 0f, lerp);
		}

		// A bonus that lifts the time back above 10 stops the music again.
		if (timeLeft <= 10 && !lowTimeWarning && state == GameState.Playing && board.started) {
			SoundPlayer.playTimerMusic();
			lowTimeWarning = true;
		} else if (timeLeft > 10 && lowTimeWarning) {
			SoundPlayer.pauseTimerMusic();
			lowTimeWarning = false;
		}

		long sinceLaunch = game.getElapsed() / 1000;

		if (!clockPickups.isEmpty()) {

			boolean playAnim = false;

			// A wiggle starts only on an even second that is at least two seconds after the last
			// one.
			if (sinceLaunch % 2 == 0) {

				if (sinceLaunch - lastWiggleSecond > 1) {
					lastWiggleSecond = sinceLaunch;
					playAnim = true;
				}
			}

			if (playAnim) {

				// The rotations of +20, -40 and +20 degrees return the clock to its starting angle
				// after 0.375 s.
				int randomIndex = MathUtils.random(clockPickups.size() - 1);

				final ClockPickup pickup = clockPickups.get(randomIndex);

				RotateByAction rotation = new RotateByAction();
				rotation.setAmount(20f);
				rotation.setDuration(0.125f);

				RotateByAction rotation2 = new RotateByAction();
				rotation2.setAmount(-40f);
				rotation2.setDuration(0.125f);

				RotateByAction rotation3 = new RotateByAction();
				rotation3.setAmount(20f);
				rotation3.setDuration(0.125f);

				pickup.addAction(Actions.sequence(rotation, rotation2, rotation3));
			}
		}

		if (board.animation <= 0) {

			for (final ClockPickup pickup : clockPickups) {
				pickup.setVisible(true);
			}
		}

		for (int i = 0; i < clockPickups.size(); i++) {
			final ClockPickup pickup = clockPickups.get(i);
			// A pickup is collected when the trail reaches its position, adding 5 s, which can
			// stop the low-time music on the next frame.
			if (board.isOnTrail(new Vector2(pickup.getX(), pickup.getY()))) {
				SoundPlayer.playPickupBonus();
				pickup.remove();
				clockPickups.remove(pickup);
				timeLeft += 5f;

				// The label rises 100 units while fading out over one second. It is kept in
				// bonusLabels so setLevel can remove it.
				Label bonus = new Label("+5s", skin);
				bonus.setColor(Color.GREEN);
				bonus.setPosition(pickup.getX() - bonus.getWidth() / 2, pickup.getY());

				MoveByAction move = new MoveByAction();
				move.setAmountY(100);
				move.setDuration(1.0f);

				AlphaAction alpha = new AlphaAction();
				alpha.setAlpha(0f);
				alpha.setDuration(1.0f);

				bonus.addAction(Actions.parallel(move, alpha));

				bonusLabels.add(bonus);
				stage.addActor(bonus);
			}
		}
	}

	@Override
	protected boolean isGameOver() {
		return timeLeft <= 0;
	}

	@Override
	public void render(float deltaTime) {
		// updateFrame runs before the base render, so any state change is drawn in the same frame.
		updateFrame(deltaTime);
		super.render(deltaTime);
	}

}
