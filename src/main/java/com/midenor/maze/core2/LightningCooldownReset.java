package com.midenor.maze.core2;

import com.badlogic.gdx.utils.av;

/**
 * Re-arms playLightningWithCooldown; lightningReady is package-private so this class can set it.
 */
final class LightningCooldownReset extends av.a {
    @Override
    public void run() {
        SoundPlayer.lightningReady = true;
    }
}
