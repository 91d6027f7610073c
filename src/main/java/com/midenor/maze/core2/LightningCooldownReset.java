/*
 * Timer task that sets SoundPlayer.lightningReady back to true, ending the lightning cooldown.
 */
package com.midenor.maze.core2;

import com.badlogic.gdx.utils.Timer;

final class LightningCooldownReset extends Timer.Task {
    @Override
    public void run() {
        SoundPlayer.lightningReady = true;
    }
}
