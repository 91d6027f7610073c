/*
 * Click listener that, after the base handling, passes the name of the actor it is attached to on
 * to its SelectableGroup's onSelect; actors without a name are ignored.
 */
package com.midenor.maze.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class SelectListener extends ClickListener {
    final SelectableGroup owner;

    SelectListener(SelectableGroup owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);

        // getListenerActor is the actor this listener was added to, which need not be the child
        // that was hit.
        String choice = event.getListenerActor().getName();
        if (choice != null) {
            owner.onSelect(choice);
        }
    }

}
