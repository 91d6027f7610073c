package com.midenor.maze.core2;

import com.badlogic.gdx.math.y;
import com.badlogic.gdx.utils.av;

public class SoundPlayer {
    /**
     * Off until setSoundEnabled(true). Every play method checks it; pause and stop do not.
     */
    private static boolean soundEnabled = false;
    static boolean lightningReady = true;

    public static void playButton() {
        if (soundEnabled) {
            Assets.buttonSound.a(1f);
        }
    }

    public static void playLightningWithCooldown() {
        if (soundEnabled) {
            // Plays at most once until LightningCooldownReset sets lightningReady back to true.
            if (lightningReady) {
                Assets.buttonSound.a(1.4f, 1.8f, 0f);
                lightningReady = false;
            }
            // A new LightningCooldownReset is handed to av.b on every enabled call, including
            // calls that were blocked.
            av.b(new LightningCooldownReset(), 0.15f);
        }
    }

    public static void playLevelComplete() {
        if (soundEnabled) {
            Assets.levelCompleteSound.a(1f);
        }
    }

    public static void playGameOver() {
        if (soundEnabled) {
            Assets.gameOverSound.a(1f);
        }
    }

    public static void playLightningStrike() {
        if (soundEnabled) {
            Assets.lightningStrikeSound.a(1f);
        }
    }

    public static void playPickupBonus() {
        if (soundEnabled) {
            Assets.pickupBonusSound.a(1f);
        }
    }

    public static void playLampSwitch() {
        if (soundEnabled) {
            Assets.lampSwitchSound.a(1f);
        }
    }

    public static void playTimerMusic() {
        if (soundEnabled) {
            com.badlogic.gdx.b.a timerMusic = Assets.timerMusic;
            timerMusic.a();
            timerMusic.a(y.a(1f, 0f, 1f));
            timerMusic.a(true);
        }
    }

    public static void pauseTimerMusic() {
        // Not gated by soundEnabled, so Assets.loadAll must have run before this is called.
        Assets.timerMusic.b();
    }

    public static void stopAllSounds() {
        Assets.buttonSound.a();
        Assets.levelCompleteSound.a();
        Assets.gameOverSound.a();
        Assets.lightningStrikeSound.a();
        Assets.pickupBonusSound.a();
        Assets.lampSwitchSound.a();
        Assets.timerMusic.b();
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }
}
