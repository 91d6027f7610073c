/*
 * Run after the release scale-back; it switches its TextLabelButton's transform off again.
 */
package com.midenor.maze.ui;

class ResetTextButtonTransform implements Runnable {
    final TextLabelButton owner;

    ResetTextButtonTransform(TextLabelButton owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setTransform(false);
    }
}
