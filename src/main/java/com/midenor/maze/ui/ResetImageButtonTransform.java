/*
 * Run after the release scale-back; it switches its PulseImageButton's transform off again.
 */
package com.midenor.maze.ui;

class ResetImageButtonTransform implements Runnable {
    final PulseImageButton owner;

    ResetImageButtonTransform(PulseImageButton owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setTransform(false);
    }
}
