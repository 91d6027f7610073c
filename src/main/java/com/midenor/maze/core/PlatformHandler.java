package com.midenor.maze.core;

/**
 * The platform's save service behind MazeGame.saver.
 */
public interface PlatformHandler {
	void onPause();

	void onResume();

	void trigger();

	boolean isRunning();

	void setMode(MazeGame.GameMode mode);
}
