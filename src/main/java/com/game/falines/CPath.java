package com.game.falines;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * <p>Class wrapping all the logic for path building into the game field.</p>
 */
public class CPath {

	/**
	 * Shared moving-ball view for every path. It must be assigned before followPath, which sets
	 * its image, and before endPathAnimation, which hides it.
	 */
	static ImageView patternBall = null;

	/**
	 * The path.
	 */
	private ArrayList<CCell> path = null;

	/**
	 * The destination {@link CCell}.
	 */
	private CCell to;

	/**
	 * The {@link CGameField} reference.
	 */
	private CGameField gameField;

	/**
	 * Queue of partial routes for the breadth-first search. Routes are taken from the front and
	 * added at the back.
	 */
	private ArrayList<ArrayList<CCell>> all = new ArrayList<ArrayList<CCell>>(100);

	protected Drawable selectedBall;
	protected int pathBallColor;
	protected Drawable pathBall;
	
	
	/**
	 * Constructor method.
	 * 
	 * @param gameField - the {@link CGameField} reference.
	 * @param to        - the destination {@link CCell}.
	 */
	public CPath(CGameField gameField, CCell to) {
		this.gameField = gameField;
		this.to = to;
		// Requires a selected cell. When the ball has no path variant (index -1), the ball itself
		// is drawn along the path.
		selectedBall = gameField.selected.getBall();
		pathBallColor = AllResources.getBallColor(selectedBall);
		int ind = AllResources.indexOf(selectedBall);
		pathBall = ind == -1 ? selectedBall : AllResources.allPathBalls[ind];
		init();
		this.gameField.setCurrentPath(this);
	}

	/**
	 * Must run before find, whose loop stops as soon as path is non-null.
	 */
	protected void init() {
		clearVisited();
		path = null;		
	}

	/**
	 * Resets the visited flag of every cell of the field.
	 */
	private void clearVisited() {
		// The field is fixed at 9 by 9 cells.
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				gameField.cells[x][y].visited = false;
	}

	/**
	 * Breadth-first search from the selected cell to the destination cell.
	 * 
	 * @return the found path, or null if there is none.
	 */
	protected ArrayList<CCell> find() {
		all.clear();
		ArrayList<CCell> route = new ArrayList<CCell>(20);
		route.add(gameField.selected);
		all.add(route);
		// Routes leave in the order they were queued, so the first one to reach the destination is
		// a shortest one. An empty queue leaves path null.
		while (all.size() > 0 && path == null) {
			ArrayList<CCell> nextRoute = all.remove(0);
			expand(nextRoute);
		}
		return path;
	}

	/**
	 * Expands a route to the neighbours of its last cell.
	 * 
	 * @param route - the route to expand.
	 */
	private void expand(ArrayList<CCell> route) {
		CCell last = route.get(route.size() - 1);
		// Right
		if (last.x < 8 && path == null)
			checkExpand(route, gameField.cells[last.x + 1][last.y]);
			// Left
		if (last.x > 0 && path == null)
			checkExpand(route, gameField.cells[last.x - 1][last.y]);
			// Bottom
		if (last.y < 8 && path == null)
			checkExpand(route, gameField.cells[last.x][last.y + 1]);
			// Top
		if (last.y > 0 && path == null)
			checkExpand(route, gameField.cells[last.x][last.y - 1]);
		// A cell is marked only when it is expanded, so the same free cell can sit in the queue
		// more than once.
		last.visited = true;
	}

	/**
	 * Completes the path if the cell is the destination, otherwise queues a new route through a free, unvisited cell.
	 * 
	 * @param route
	 * @param cell
	 */
	private void checkExpand(ArrayList<CCell> route, CCell cell) {
		// The destination is matched by coordinates before the free and visited checks, so it ends
		// the search whatever its state. The dequeued route is extended in place because it is no
		// longer queued.
		if (cell.x == to.x && cell.y == to.y) {
			route.add(to);
			path = route;
		} else if (cell.getBall() == null && !cell.visited) {
			// A copy per neighbour keeps sibling routes from sharing one list.
			ArrayList<CCell> paCopy = new ArrayList<CCell>(route.size() + 1);
			paCopy.addAll(route);
			paCopy.add(cell);
			all.add(paCopy);
		}
	}

	/**
	 * Called when no path is found between the two {@link CCell}s.
	 */
	protected void error() {
		to.showNoPath();
		path = null;
		gameField.getAnimation().animateNoPath(to.getImageView());
		gameField.getSound().playNo();
	}

	/**
	 * Followup the path.
	 */
	protected void followPath() {
		patternBall.setBackgroundDrawable(pathBall);
		// The first path cell is the start. Its ball is removed while the moving view carries it.
		path.get(0).removeBall(false);
		gameField.getSound().playPath();
		next();
	}

	/**
	 * Find the path horizontal nexus animation.
	 * 
	 * @param nexus - A temporal {@link ArrayList}.
	 */
	private void findHPathNexus(ArrayList<CCell> nexus) {
		while (path.size() > 0 && nexus.get(0).x == path.get(0).x)
			nexus.add(path.remove(0));
		// to now holds the end of this segment, which the next segment starts from.
		if (nexus.size() > 0)
			to = nexus.get(nexus.size() - 1);
	}

	/**
	 * Find the path vertical nexus animation.
	 * 
	 * @param nexus - A temporal {@link ArrayList}.
	 */
	private void findVPathNexus(ArrayList<CCell> nexus) {
		while (path.size() > 0 && nexus.get(0).y == path.get(0).y)
			nexus.add(path.remove(0));
		if (nexus.size() > 0)
			to = nexus.get(nexus.size() - 1);
	}

	/**
	 * <p>Next path step.</p>
	 * <p>
	 * Its job is to determine the horizontal or vertical animation segments of the path.<br>
	 * </p>
	 * <p>
	 * When the path is over calls the {@link #performMove()} method.
	 * </p>
	 */
	protected void next() {
		// Once every segment is shown, to is the destination, because the last segment ends with
		// it.
		if (path.size() == 0) {
			gameField.getSound().stopSound(AllResources.ESound.Path);
			performMove();
		} else {
			ArrayList<CCell> p = new ArrayList<CCell>();
			// Only on the first call is to the last path cell, so the start is taken from the
			// path. Later segments begin at the previous segment's end, so they join at the
			// corner. Example: path A, B, C turning at B gives segments A-B then B-C.
			p.add((to == path.get(path.size() - 1) ? path.remove(0) : to));
			// Find nexus of this path
			if (path.size() > 0) {
				if (p.get(0).x == path.get(0).x)
					findHPathNexus(p);
				else if (p.get(0).y == path.get(0).y)
					findVPathNexus(p);
			}
			gameField.getAnimation().animatePath(this, p);
		}
	}

	/**
	 * When the path is over.
	 */
	protected void performMove() {
		to.addBall(selectedBall, false);
		gameField.checkComplete(to, true);
	}

	/**
	 * When the path animation is over.
	 */
	protected void endPathAnimation() {
		// path is null only after error, so the no-path marker is hidden and input is enabled
		// again.
		if (path == null) {
			to.getImageView().setVisibility(View.INVISIBLE);
			gameField.enableClick();
		} else {
			patternBall.setVisibility(View.INVISIBLE);
			next();
		}
	}

}
