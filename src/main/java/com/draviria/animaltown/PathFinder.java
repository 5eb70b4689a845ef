/*
 * Finds tile paths on worker threads. findPath takes a pooled PathFinder, resets its search state
 * and submits it to a five-thread executor, whose run does either a straight-line walk or an A*
 * search over the eight-neighbour grid. The result maps each path tile's absolute coordinate to
 * the next tile, which callers follow with getNextTile starting from the source. Success or
 * failure is reported to the listener on the worker thread. free and the end of run coordinate
 * under the instance lock, so the object goes back to the shared pool only after its search has
 * finished.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TileActor;
import com.draviria.animaltown.actors.MyTileActor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PathFinder implements Runnable {

	/**
	 * Counts neighbour lookups, including empty and repeated ones, not distinct tiles.
	 */
	private static final int MAX_TILES_SCAN = 1000;
	
	/**
	 * Both callbacks run on an executor thread, not on the thread that called findPath.
	 */
	public static interface PathFinderListener{
		public void onPathFinderSuccess(PathFinder pathFinder);
		public void onPathFinderFailure(PathFinder pathFinder);
	}
	
	private static class PathFinderPool extends Pool<PathFinder>{

		@Override
		protected PathFinder newObject() {
			return new PathFinder();
		}
	}
	/**
	 * libGDX Pool is not synchronized, so every obtain and free locks on this instance.
	 */
	private static PathFinderPool pool = new PathFinderPool();
	/**
	 * At most five searches run at once; further requests wait in the executor's queue.
	 */
	private static ExecutorService service = Executors.newFixedThreadPool(5);
	
	/**
	 * Returns at once, before the search runs. The caller either polls isPathFound and
	 * isPathFailed or waits for the listener, and must call free when it is done with the result.
	 */
	public static PathFinder findPath(TileActor sourceTile, TileActor destinationTile, 
			PathFinderListener listener, boolean isStraightLinePath){
		PathFinder finder;
		synchronized (pool) {
			finder = pool.obtain();
		}
		finder.listener = listener;
		finder.reset(sourceTile, destinationTile, isStraightLinePath);
		service.submit(finder);
		return finder;
	}
	
	@Override
	public String toString() {
		return "Path Finder :: Source tile : " + sourceTile +", Destination tile : " + destinationTile;
	}
	
	private PathFinderListener listener;
	private TileActor sourceTile = null;
	private TileActor destinationTile = null;

	/**
	 * These are unordered arrays, so removeValue may move the last element into the gap.
	 * Membership checks compare by identity.
	 */
	private Array<TileActor> opened = new Array<TileActor>(false, 16);
	private Array<TileActor> closed = new Array<TileActor>(false, 16);

	/**
	 * Cost from the source to each discovered tile, keyed by absolute coordinate.
	 */
	private IntMap<Float> G_map = new IntMap<Float>();
	/**
	 * Back links written during the search; each tile points to the tile it was reached from.
	 */
	private IntMap<TileActor> child_parent = new IntMap<TileActor>();
	/**
	 * Forward links for the finished path, from each tile to the next one.
	 */
	private IntMap<TileActor> parent_child = new IntMap<TileActor>();
	private boolean isPathFound = false;
	private boolean isPathFailed = false;
	private boolean isStraightLinePath = false;
	/**
	 * isFinished and isUnused are read and written only under the instance lock, which free and
	 * run share.
	 */
	private boolean isFinished = false;
	private boolean isUnused = false;
	
	/**
	 * Clears every piece of search state except listener, which findPath sets separately just
	 * before calling this.
	 */
	private void reset(TileActor sourceTile, TileActor destinationTile, boolean isStraightLinePath) {
		this.sourceTile = sourceTile;
		this.destinationTile = destinationTile;
		this.isStraightLinePath = isStraightLinePath;
		opened.clear();
		closed.clear();
		child_parent.clear();
		parent_child.clear();
		G_map.clear();
		isUnused = false;
		isFinished = false;
		isPathFound = false;
		isPathFailed = false;
	}
	
	public TileActor getSourceTile(){
		return sourceTile;
	}
	
	public TileActor getDestinationTile(){
		return destinationTile;
	}

	public boolean isPathFound(){
		return isPathFound;
	}
	
	public boolean isPathFailed(){
		return isPathFailed;
	}
	
	/**
	 * If run has not finished, this only flags the finder, and run returns it to the pool when
	 * done; otherwise it goes back now. After free, another findPath may reuse the object, so its
	 * path must not be read again.
	 */
	public void free(){
		synchronized (this) {
			if(!isFinished){
				isUnused = true;
				return;
			}
		}
		synchronized (pool) {
			pool.free(this);
		}
	}
	
	@Override
	public void run(){
		try{
			int i = 0;
			long startTime = System.currentTimeMillis();
			i = isStraightLinePath ? findStraightLinePath() : findShortestPath();
			EventLogger.PATH_FINDER.debug("Time taken : ", System.currentTimeMillis() - startTime);
			EventLogger.PATH_FINDER.debug("Tiles Scanned : ", i);
		}catch (Exception e) {
			onPathFailed();
		}
		// isFinished is set only after the callbacks have returned, so a free called from inside a
		// listener is deferred until this point.
		synchronized (this) {
			isFinished = true;
			if(isUnused){
				synchronized (pool) {
					pool.free(this);
				}
			}
		}
	}
	
	/**
	 * Rebuilds forward links from the back links. For source S, then A, then destination D, the
	 * back links are D to A and A to S; the walk writes A to D, then S to A, and stops on reaching
	 * S, leaving 2 entries.
	 */
	private void getFinalPath() {
		TileActor temp2 = destinationTile;
		TileActor temp = null;
		// The check sits at the top, so the link into the source is written before the loop stops;
		// the back links from the destination must reach sourceTile.
		while (true) {
			if (temp == sourceTile)
				break;
			temp = child_parent.get(temp2.getAbsoluteCoord());
			parent_child.put(temp.getAbsoluteCoord(), temp2);
			temp2 = temp;
		}
		onPathFound();
	}

	/**
	 * Number of steps in the path; it is 0 when the source and destination are the same tile.
	 */
	public int getFinalPathLength() {
		return parent_child.size;
	}
	
	/**
	 * Returns null for the destination and for any tile that is not on the path.
	 */
	public TileActor getNextTile(TileActor parentActor) {
		return parent_child.get(parentActor.getAbsoluteCoord());
	}
	
	private void onPathFound(){
		EventLogger.PATH_FINDER.debug("Path Finding Successful : ", destinationTile);
		isPathFound = true;
		if (listener != null) {
			listener.onPathFinderSuccess(this);
		}
	}
	
	private void onPathFailed(){
		EventLogger.PATH_FINDER.debug("Path Finding Failed : ", destinationTile);
		isPathFailed= true;
		if (listener != null) {
			listener.onPathFinderFailure(this);
		}
	}
	
	/**
	 * Succeeds only when both tiles share isoY or share isoX, and only if every tile stepped onto,
	 * the destination included, is walkable. Example: from (2,5) to (5,5) takes three steps of
	 * getNextTile(1,0) and scans 3 tiles.
	 */
	private int findStraightLinePath() {
		int tilesScanned = 0;
		if(sourceTile == destinationTile){
			// No traversal required.
			onPathFound();
		} else {
			// If both isoX and isoY differ, the tiles do not share a row or column, so the walk
			// fails.
			if(sourceTile.isoX != destinationTile.isoX){
				// finding path across x axis
				if(sourceTile.isoY != destinationTile.isoY){
					// if destination tile x and y axis are changing then it is not straight line path
					onPathFailed();
					return tilesScanned;
				}
				TileActor currentTile = null;
				if(sourceTile.isoX < destinationTile.isoX){
					// Start traversing the tiles to the right
					currentTile = sourceTile;
					for(int xHops = 0 ; xHops < (destinationTile.isoX-sourceTile.isoX); xHops++){
						TileActor nextTile = currentTile.getNextTile(1, 0);
						tilesScanned++;
						if(nextTile.isWalkable()){
							parent_child.put(currentTile.getAbsoluteCoord(), nextTile);
							currentTile = nextTile;
						} else {
							onPathFailed();
							return tilesScanned;
						}
					}
				} else {
					// start traversing the tiles to the left
					currentTile = sourceTile;
					// Counts down from the gap; from x 7 to x 4 this takes three steps of
					// getNextTile(-1,0).
					for(int xHops = sourceTile.isoX - destinationTile.isoX ; xHops > 0; xHops--){
						TileActor nextTile = currentTile.getNextTile(-1, 0);
						tilesScanned++;
						if(nextTile.isWalkable()){
							parent_child.put(currentTile.getAbsoluteCoord(), nextTile);
							currentTile = nextTile;
						} else {
							onPathFailed();
							return tilesScanned;
						}
					}
				}
			} else {
				// else traversing along the y axis.
				TileActor currentTile = null;
				if(sourceTile.isoY < destinationTile.isoY){
					// Start traversing the tiles towards increasing y
					currentTile = sourceTile;
					for(int yHops = 0 ; yHops < (destinationTile.isoY-sourceTile.isoY); yHops++){
						TileActor nextTile = currentTile.getNextTile(0, 1);
						tilesScanned++;
						if(nextTile.isWalkable()){
							parent_child.put(currentTile.getAbsoluteCoord(), nextTile);
							currentTile = nextTile;
						} else {
							onPathFailed();
							return tilesScanned;
						}
					}
				} else {
					// start traversing the tiles towards decreasing y
					currentTile = sourceTile;
					for(int yHops = sourceTile.isoY - destinationTile.isoY ; yHops > 0; yHops--){
						TileActor nextTile = currentTile.getNextTile(0, -1);
						tilesScanned++;
						if(nextTile.isWalkable()){
							parent_child.put(currentTile.getAbsoluteCoord(), nextTile);
							currentTile = nextTile;
						} else {
							onPathFailed();
							return tilesScanned;
						}
					}
				}
			}
			onPathFound();
		}
		return tilesScanned;
	}

	/**
	 * A* search in which every cost is a squared distance: a straight step costs 1 and a diagonal
	 * step costs 2. The f value is g plus the squared distance to the destination.
	 */
	private int findShortestPath() {
		int tilesScanned = 0;
		if (sourceTile != destinationTile) {

			boolean isBetter = false;
			TileActor tempActor = null;
			// Seeds the open list with the source's walkable neighbours. All 9 lookups count as
			// scanned, the source itself included.
			for (int isoX = sourceTile.isoX - 1; isoX <= sourceTile.isoX + 1; isoX++) {
				for (int isoY = sourceTile.isoY - 1; isoY <= sourceTile.isoY + 1; isoY++) {
					tempActor = MyTileActor.getTileActorAt(isoX, isoY);
					tilesScanned++;
					if (tempActor != null) {
						if (tempActor.isWalkable() && tempActor != sourceTile) {

							int coord = tempActor.getAbsoluteCoord();
							child_parent.put(coord, sourceTile);
							opened.add(tempActor);
							G_map.put(coord, distanceSqr(tempActor, sourceTile));
						}
					}
				}
			}
			closed.add(sourceTile);

			// Each pass moves the open tile with the least f value to the closed list; an empty
			// open list means failure.
			l1: while (opened.size > 0) {
				TileActor tempBest = getTileWithLeastFValue();
				opened.removeValue(tempBest, true);
				closed.add(tempBest);

				// The destination is tested when it is taken from the open list, not when it is
				// first found.
				if (tempBest.equals(destinationTile)) {
					// then reconstruct the path and return
					getFinalPath();
					return tilesScanned;
				}

				for (int i = tempBest.isoX - 1; i <= tempBest.isoX + 1; i++) {
					for (int j = tempBest.isoY - 1; j <= tempBest.isoY + 1; j++) {
						tempActor = MyTileActor.getTileActorAt(i, j);
						tilesScanned++;
						// past the scan limit, stop expanding and only drain the open list
						if(tilesScanned > MAX_TILES_SCAN){
							continue l1;
						}
						if (tempActor != null) {
							int tempActorCoord = tempActor.getAbsoluteCoord();
							int tempBestCoord = tempBest.getAbsoluteCoord();

							// Skips closed tiles, the tile being expanded and unwalkable tiles;
							// the destination is admitted even when it is not walkable.
							if ((closed.contains(tempActor, true)) || (!tempActor.isWalkable() && tempActor != destinationTile) || tempActor == tempBest) {
								continue;
							}

							// Tentative cost through tempBest: for example, 3 plus a diagonal step
							// of 2 gives 5.
							float heuristicGScore = G_map.get(tempBestCoord) + distanceSqr(tempActor, tempBest);
							// A new tile, or a cheaper route to a known one, replaces both its
							// parent link and its g value.
							if (!opened.contains(tempActor, true)) {
								opened.add(tempActor);
								isBetter = true;
							} else if (heuristicGScore < G_map.get(tempActorCoord)) {
								isBetter = true;
							} else {
								isBetter = false;
							}

							if (isBetter) {
								child_parent.put(tempActorCoord, tempBest);
								G_map.put(tempActorCoord, heuristicGScore);
							}

						}
					}
				}

			}
		}
		else {
			onPathFound();
			return tilesScanned;
		}
		onPathFailed();
		return tilesScanned;
	}

	/**
	 * Linear scan of the open list; when two tiles tie, the one at the lower index wins.
	 */
	private TileActor getTileWithLeastFValue() {
		TileActor leastFValTile = opened.get(0);
		float leastFVal = getFValue(leastFValTile);
		for (int i = 1; i < opened.size; i++) {
			float currFVal = getFValue(opened.get(i)); 
			if(currFVal < leastFVal){
				leastFValTile = opened.get(i);
				leastFVal = currFVal;
			}
		}
		return leastFValTile;
	}

	/**
	 * Squared Euclidean distance; from (0,0) to (1,1) it is 2, and to (0,3) it is 9.
	 */
	private float distanceSqr(TileActor current, TileActor targetTile) {
		float x_d = targetTile.isoX - current.isoX, y_d = targetTile.isoY - current.isoY;
		return x_d * x_d + y_d * y_d;
	}

	/**
	 * Every tile added to the open list also gets a G_map entry, so unboxing the stored value here
	 * does not meet a null.
	 */
	private float getFValue(TileActor tile) {
		return G_map.get(tile.getAbsoluteCoord()) + distanceSqr(tile, destinationTile);
	}
}
