/*
 * Lays out named children in a grid inside a HudGroup. Each addItem runs layout again. The
 * optional drag listener moves every row by scrollY within the overflow and runs layout again.
 */
package com.core.utils.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;

/**
 * Named items laid out in a grid of equal cells, filled row by row from the top and centred in
 * the group. A scrollable group can be dragged up and down as far as its rows overflow it.
 */
public class ChapterGroup extends HudGroup {
    final int columns;
    final int itemAlign;
    float scrollY;

    public ChapterGroup(int columns, int itemAlign, boolean scrollable) {
        this.columns = columns;
        this.itemAlign = itemAlign;
        if (!scrollable) return;
        addListener(new DragListener() {
            @Override
            public void drag(InputEvent event, float x, float y, int pointer) {
                // The overflow is split both ways because the grid is centred. With 5 rows of 100
                // in a 300-high group the overflow is 200, so scrollY stays within ±100.
                float max = Math.max(0, rows() * cellHeight() - getHeight()) / 2;
                scrollY = Math.max(-max, Math.min(max, scrollY + getDeltaY()));
                layout();
            }
        });
    }

    public void addItem(Actor item, String name) {
        item.setName(name);
        addActor(item);
        layout();
    }

    public void clearItems() {
        clearChildren();
        scrollY = 0;
    }

    int rows() {
        // Rounds up: 7 items in 3 columns need 3 rows, and no items need 0.
        return (getChildren().size + columns - 1) / columns;
    }

    float cellWidth() {
        return getWidth() / columns;
    }

    float cellHeight() {
        // The first child's height is used for every row.
        return getChildren().isEmpty() ? 0 : getChildren().first().getHeight();
    }

    void layout() {
        float w = cellWidth(), h = cellHeight();
        // The grid's top edge sits half its height above the group's middle, moved by scrollY.
        float top = (getHeight() + rows() * h) / 2 + scrollY;
        for (int i = 0; i < getChildren().size; i++) {
            float left = w * (i % columns), bottom = top - h * (i / columns + 1);
            // itemAlign picks the anchor inside the cell. Centre alignment in a 100-wide cell at
            // column 1 gives x 150.
            float x = Align.isLeft(itemAlign) ? left : Align.isRight(itemAlign) ? left + w : left + w / 2;
            float y = Align.isBottom(itemAlign) ? bottom : Align.isTop(itemAlign) ? bottom + h : bottom + h / 2;
            getChildren().get(i).setPosition(x, y, itemAlign);
        }
    }
}
