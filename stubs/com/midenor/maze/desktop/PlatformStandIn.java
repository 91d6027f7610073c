package com.midenor.maze.desktop;

import com.app.launcher.ads.AdsController;
import com.midenor.maze.core.MazeGame;
import com.midenor.maze.core.PlatformHandler;

/**
 * Stand-in for the platform services that cannot be had on the desktop: the ad network, the share
 * sheet, the store rating and the cloud save behind PlatformHandler. It shows, shares and saves
 * nothing; it prints one line for each call it gets, and a save is finished as soon as it starts.
 */
public class PlatformStandIn implements AdsController, PlatformHandler {
	private void print(String call)
	{
		System.out.println("[platform] " + call);
	}

	@Override
	public void setActive(boolean active) { print("active " + active); }

	@Override
	public void showAd() { print("ad"); }

	@Override
	public void showInterstitial() { print("interstitial"); }

	@Override
	public void showBanner(boolean show) { print("banner " + show); }

	@Override
	public void share() { print("share"); }

	@Override
	public void rate() { print("rate"); }

	@Override
	public void onPause() { print("pause"); }

	@Override
	public void onResume() { print("resume"); }

	@Override
	public void trigger() { print("save triggered"); }

	@Override
	public boolean isRunning() { return false; }

	@Override
	public void setMode(MazeGame.GameMode mode) { print("mode " + mode); }
}
