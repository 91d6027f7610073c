/*
 * Group holding a SelectListener bound to itself; any actor given clickListener reports its name
 * to onSelect when clicked.
 */
package com.midenor.maze.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public abstract class SelectableGroup extends Group {
    protected ClickListener clickListener;
    public SelectableGroup() {
        super();
        clickListener = new SelectListener(this);
    }

    public abstract void onSelect(String name);
}
