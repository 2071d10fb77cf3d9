package com.core.utils.hud.builder;

import com.badlogic.gdx.utils.Align;
import com.core.utils.hud.ChapterGroup;

/**
 * Builds a ChapterGroup: a grid of the given columns (one by default) for items added later.
 */
public class ChapterGroupBuilder extends HudBuilder<ChapterGroup> {
    int columns = 1;
    /**
     * Items are centered unless itemAlign is given.
     */
    int itemAlign = Align.center;
    boolean scrollable;

    public static ChapterGroupBuilder create() {
        return new ChapterGroupBuilder();
    }

    public ChapterGroupBuilder setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public ChapterGroupBuilder itemAlign(int itemAlign) {
        this.itemAlign = itemAlign;
        return this;
    }

    /**
     * Columns always fit the width, so only vertical scrolling can apply.
     */
    public ChapterGroupBuilder scrollable(boolean vertical, boolean horizontal) {
        scrollable = vertical;
        return this;
    }

    @Override
    public ChapterGroup build() {
        // Columns, item alignment and scrolling are fixed at construction. applyCommon then sizes,
        // names, adds and places the group.
        ChapterGroup group = new ChapterGroup(columns, itemAlign, scrollable);
        applyCommon(group);
        return group;
    }
}
