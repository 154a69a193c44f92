/*
 * Turns each MotionEvent into fixed slots of current and previous finger positions, from which
 * callers read per-finger deltas and two-finger vectors. update must see every event of a gesture,
 * in order. All getters read only what the last update stored.
 */
package com.brasazo.pipcollage;

import android.view.MotionEvent;

/**
 * Keeps the current and previous position of up to maxNumberOfTouchPoints fingers, in the order
 * they stand in the MotionEvent. When fingers go down or up, the previous positions are set to the
 * current ones, so the next move starts from a zero delta instead of a jump.
 */
public class TouchManager {

	private final int maxNumberOfTouchPoints;
	private final Vector2D[] points;
	private final Vector2D[] previousPoints;

	public TouchManager(int maxNumberOfTouchPoints) {
		this.maxNumberOfTouchPoints = maxNumberOfTouchPoints;
		points = new Vector2D[maxNumberOfTouchPoints];
		previousPoints = new Vector2D[maxNumberOfTouchPoints];
	}

	public void update(MotionEvent event) {
		int action = event.getActionMasked();
		// Every slot starts empty, so ACTION_UP and ACTION_CANCEL clear all fingers and
		// getPressCount drops to 0.
		Vector2D[] next = new Vector2D[maxNumberOfTouchPoints];
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			// The finger that is lifting is left out.
			int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			// Slots are filled without gaps. When finger 0 of two lifts, the remaining finger
			// moves into slot 0.
			int slot = 0;
			for (int i = 0; i < event.getPointerCount() && slot < maxNumberOfTouchPoints; i++) {
				if (i != lifted) {
					next[slot++] = new Vector2D(event.getX(i), event.getY(i));
				}
			}
		}
		boolean moved = action == MotionEvent.ACTION_MOVE;
		for (int i = 0; i < maxNumberOfTouchPoints; i++) {
			// A slot that was empty before a move takes its new position as its previous one too.
			previousPoints[i] = moved && points[i] != null ? points[i] : next[i];
			points[i] = next[i];
		}
	}

	public int getPressCount() {
		int count = 0;
		for (Vector2D point : points) {
			if (point != null) {
				count++;
			}
		}
		return count;
	}

	public Vector2D getPoint(int index) {
		// An empty slot reads as a new zero vector. A filled slot returns the stored instance
		// itself, not a copy.
		return points[index] != null ? points[index] : new Vector2D();
	}

	public Vector2D getPreviousPoint(int index) {
		// Falls back to the current point, so moveDelta is zero, not the whole position, for a
		// slot with no history.
		return previousPoints[index] != null ? previousPoints[index] : getPoint(index);
	}

	/** How far finger index moved since the previous event. */
	public Vector2D moveDelta(int index) {
		Vector2D point = getPoint(index);
		Vector2D previous = getPreviousPoint(index);
		return new Vector2D(point.getX() - previous.getX(), point.getY() - previous.getY());
	}

	/** The vector from finger indexA to finger indexB now. */
	public Vector2D getVector(int indexA, int indexB) {
		return difference(getPoint(indexA), getPoint(indexB));
	}

	/** The vector from finger indexA to finger indexB at the previous event. */
	public Vector2D getPreviousVector(int indexA, int indexB) {
		return difference(getPreviousPoint(indexA), getPreviousPoint(indexB));
	}

	private static Vector2D difference(Vector2D from, Vector2D to) {
		return new Vector2D(to.getX() - from.getX(), to.getY() - from.getY());
	}
}
