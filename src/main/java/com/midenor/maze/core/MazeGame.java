/*
 * Runs a libGDX game. On create it loads the shared assets, restores the sound setting and opens
 * the menu screen. Each frame it updates the elapsed time and the sound manager before the active
 * screen renders. Level progress is stored per game mode in one Preferences file, under keys built
 * from the mode name. A PlatformHandler, when one is given, receives pause, resume, mode and
 * periodic save requests.
 */
package com.midenor.maze.core;

import com.app.launcher.ads.AdsController;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.midenor.maze.core2.Assets;
import com.midenor.maze.core2.SoundPlayer;
import com.midenor.maze.screens.MenuScreen;

public class MazeGame extends Game {

	public enum GameMode
	{
		Casual,
		TimeAttack,
		Night;
	}
	
	public static AdsController analytics;
	public static int sessionCount;
	private long elapsed;
	private PlatformHandler saver;
	public String prefsName = "GamePreferences";
	private boolean paused = false;
	/**
	 * Wall-clock time of the last auto-save; checkAutoSave measures its 240-second interval from
	 * here.
	 */
	private long lastSave = 0;
	private long startTime;
	
	public MazeGame(AdsController adsController, PlatformHandler saver)
	{
		sessionCount = 0;
		analytics = adsController;
		this.saver = saver;
		lastSave = System.currentTimeMillis();
		startTime = System.currentTimeMillis();
	}
	
	public int getCurrentLevel(GameMode mode)
	{
		return Gdx.app.getPreferences(prefsName).getInteger(mode.toString()+"CurrentLevel", 1);
	}
	
	public long getElapsed()
	{
		return elapsed;
	}
	
	public void saveProgress(GameMode mode, int currentLevel, int highestLevelCompleted)
	{
		Preferences prefs = Gdx.app.getPreferences(prefsName); 
		
		prefs.putInteger(mode.toString()+"CurrentLevel", currentLevel);
		// Stores the larger of the two, so currentLevel 5 with highestLevelCompleted 3 records 5.
		prefs.putInteger(mode.toString()+"HighestLevelCompleted", Math.max(currentLevel, highestLevelCompleted));
		prefs.putBoolean("soundEnabled", SoundPlayer.isSoundEnabled());
		prefs.putInteger("colorTheme", 0);
		
		prefs.flush();
	}
	
	public int getHighestLevel(GameMode mode)
	{
		Preferences prefs = Gdx.app.getPreferences(prefsName); 
		int highestLevel = prefs.getInteger(mode.toString()+"HighestLevelCompleted", 0);
		
		// Casual falls back to the key without a mode prefix, so 0 is returned only when neither
		// key holds progress.
		if(highestLevel == 0 && mode == GameMode.Casual)
			highestLevel = prefs.getInteger("highestLevelCompleted", 0);
		
		return highestLevel;
	}
	
	public void setPaused(boolean paused)
	{
		if(saver != null)
		{
			if(!paused)
			{
				saver.onResume();
				this.paused = false;
			}
			else
			{
				// onPause is sent only on the change into pause, so repeated pause calls do
				// nothing, while every resume call is forwarded.
				if(!this.paused)
				{
					this.paused = true;
					saver.onPause();
				}
			}
		}
	}
	
	public void checkAutoSave()
	{
		if(saver != null)
		{
			long currentTime = System.currentTimeMillis();
			long timeUsed = (currentTime-lastSave) / 1000;
			
			if(timeUsed >= 240)
			{
				// Blocks the calling thread, polling every 500 ms, until the handler stops
				// running; lastSave is reset only after that.
				saver.trigger();
				while(saver.isRunning())
				{
					try{Thread.sleep(500);}catch(InterruptedException ie){ie.printStackTrace();}
				}
				
				lastSave = System.currentTimeMillis();
			}
		}
	}
	
	public void setMode(GameMode mode)
	{
		if(saver != null)
			saver.setMode(mode);
	}

	@Override
	public void create() 
	{
		//Loading assets
		Assets.instance.loadAll(new AssetManager());
		SoundPlayer.setSoundEnabled(Gdx.app.getPreferences(prefsName).getBoolean("soundEnabled", true));
		// Writes the restored sound setting straight back, so the key exists from the first launch
		// on.
		savePreferences();
		
		setScreen(new MenuScreen(this, false));
	}

	public void savePreferences()
	{
		Preferences prefs = Gdx.app.getPreferences(prefsName); 
		
		prefs.putBoolean("soundEnabled", SoundPlayer.isSoundEnabled());
		
		prefs.flush();
	}
	

	@Override
	public void render() 
	{
		// Measured from construction, not from create.
		elapsed = System.currentTimeMillis() - startTime;
		
		Assets.instance.soundManager.update();
		super.render();
		
	}
	
	@Override
	public void dispose() {
		Assets.instance.dispose();
	}
}
