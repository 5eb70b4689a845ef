/*
 * A scene2d group that can draw without a matrix transform. With transform off, it shifts each
 * visible child by the group's own position, draws it, and puts it back, so the children appear
 * offset without a batch transform.
 */
package com.draviria.acore.groups;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;

public class BaseGroup extends Group {
    /**
     * Groups built this way have transform off, so they take the offsetting path in drawChildren.
     */
    public BaseGroup(String name) {
        this(name, false);
    }

    public BaseGroup(String name, boolean transform) {
        setName(name);
        setTransform(transform);
    }

    @Override
    protected void drawChildren(SpriteBatch batch, float parentAlpha) {
        if (isTransform()) {
            super.drawChildren(batch, parentAlpha);
            return;
        }

        // No transform for this group, offset each child.
        SnapshotArray<Actor> children = getChildren();
        // The snapshot from begin keeps the loop stable if children are added or removed while
        // drawing, and end must run afterwards to release it.
        Actor[] actors = children.begin();
        float offsetX = getX(), offsetY = getY();
        setX(0);
        setY(0);
        // Children get this group's alpha multiplied in, so a parent alpha of 0.5 and a group
        // alpha of 0.5 draw at 0.25.
        parentAlpha *= getColor().a;

        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = actors[i];
            if (!child.isVisible()) continue;
            if (offsetX != 0 || offsetY != 0) {
                float cX = child.getX(), cY = child.getY();
                child.setX(cX + offsetX);
                child.setY(cY + offsetY);
                child.draw(batch, parentAlpha);
                if (child.getX() == cX + offsetX) child.setX(cX);  // Restore position unless drawing moved the child.
                if (child.getY() == cY + offsetY) child.setY(cY);
            } else
                child.draw(batch, parentAlpha);
        }
        setX(offsetX);
        setY(offsetY);
        children.end();
    }
}
