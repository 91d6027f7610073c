/*
 * Opens the game in a 480 by 800 desktop window through the LWJGL3 backend.
 */
package com.midenor.maze.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.midenor.maze.core.MazeGame;

public class DesktopLauncher {
	public static void main(String[] args)
	{
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Maze");
		config.setWindowedMode(480, 800);
		// One object is passed as both the ad service and the save service, because
		// PlatformStandIn implements both interfaces.
		PlatformStandIn platform = new PlatformStandIn();
		new Lwjgl3Application(new MazeGame(platform, platform), config);
	}
}
