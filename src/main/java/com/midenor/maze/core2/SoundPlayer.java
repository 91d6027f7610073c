/*
 * Plays the sounds that Assets.loadAll stored in static fields, gated by one static switch that
 * starts off, so nothing is heard until setSoundEnabled(true). The play methods check the switch,
 * while the pause and stop methods ignore it. Every method that touches a sound needs loadAll to
 * have run first. The lightning cooldown shares lightningReady with LightningCooldownReset, which
 * a Timer fires to reopen it.
 */
package com.midenor.maze.core2;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Timer;

public class SoundPlayer {
    private static boolean soundEnabled = false;
    static boolean lightningReady = true;

    public static void playButton() {
        if (soundEnabled) {
            Assets.buttonSound.play(1f);
        }
    }

    /**
     * Trace: a call at t = 0 plays the sound and schedules a reset for 0.15. A call at 0.1 is
     * blocked and schedules another reset for 0.25. The reset at 0.15 reopens the flag, so a call
     * at 0.2 plays again.
     */
    public static void playLightningWithCooldown() {
        if (soundEnabled) {
            if (lightningReady) {
                // Uses buttonSound at volume 1.4, pitch 1.8 and centre pan 0.
                Assets.buttonSound.play(1.4f, 1.8f, 0f);
                lightningReady = false;
            }
            // A new LightningCooldownReset is scheduled on every enabled call, including
            // calls that were blocked.
            Timer.schedule(new LightningCooldownReset(), 0.15f);
        }
    }

    public static void playLevelComplete() {
        if (soundEnabled) {
            Assets.levelCompleteSound.play(1f);
        }
    }

    public static void playGameOver() {
        if (soundEnabled) {
            Assets.gameOverSound.play(1f);
        }
    }

    public static void playLightningStrike() {
        if (soundEnabled) {
            Assets.lightningStrikeSound.play(1f);
        }
    }

    public static void playPickupBonus() {
        if (soundEnabled) {
            Assets.pickupBonusSound.play(1f);
        }
    }

    public static void playLampSwitch() {
        if (soundEnabled) {
            Assets.lampSwitchSound.play(1f);
        }
    }

    public static void playTimerMusic() {
        if (soundEnabled) {
            Music timerMusic = Assets.timerMusic;
            timerMusic.play();
            // clamp(1, 0, 1) is 1, so the music plays at full volume; looping is set after
            // playback has started.
            timerMusic.setVolume(MathUtils.clamp(1f, 0f, 1f));
            timerMusic.setLooping(true);
        }
    }

    public static void pauseTimerMusic() {
        Assets.timerMusic.pause();
    }

    /**
     * Runs whether or not sound is enabled. The timer music is paused rather than stopped, so a
     * later playTimerMusic resumes it where it left off.
     */
    public static void stopAllSounds() {
        Assets.buttonSound.stop();
        Assets.levelCompleteSound.stop();
        Assets.gameOverSound.stop();
        Assets.lightningStrikeSound.stop();
        Assets.pickupBonusSound.stop();
        Assets.lampSwitchSound.stop();
        Assets.timerMusic.pause();
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }
}
