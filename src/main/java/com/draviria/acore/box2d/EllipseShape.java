/*
 * Builds a Box2D polygon in world units that stands in for an ellipse sized from the tile
 * dimensions. The eight vertices are spaced evenly around the ellipse and shifted so the whole
 * shape lies at non-negative coordinates.
 */
package com.draviria.acore.box2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.groups.ObjectGroup;

/**
 * An isometric ellipse (as wide as tilesAcross tiles and as tall) approximated by an octagon, the
 * most vertices a Box2D polygon takes. Its origin is the bottom-left corner of its box.
 */
public class EllipseShape extends PolygonShape {
	private static final int VERTEX_COUNT = 8;

	public EllipseShape(float tilesAcross) {
		// Half the pixel span, converted to world units by ObjectGroup.getWorldCoords; the Y
		// radius uses the tile height, so the shape is flattened whenever tiles are wider than
		// tall.
		float radiusX = ObjectGroup.getWorldCoords(tilesAcross * TiledAsset.getTileWidth() / 2);
		float radiusY = ObjectGroup.getWorldCoords(tilesAcross * TiledAsset.getTileHeight() / 2);
		Vector2[] vertices = new Vector2[VERTEX_COUNT];
		for (int i = 0; i < VERTEX_COUNT; i++) {
			float angle = MathUtils.PI2 * i / VERTEX_COUNT;
			// Adding each radius moves the centre to (radiusX, radiusY). For example, i = 2 gives
			// angle π/2 and the top vertex (radiusX, 2·radiusY).
			vertices[i] = new Vector2(radiusX + radiusX * MathUtils.cos(angle), radiusY + radiusY * MathUtils.sin(angle));
		}
		set(vertices);
	}
}
