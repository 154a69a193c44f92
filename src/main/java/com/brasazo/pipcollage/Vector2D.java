/*
 * Holds a float x, y pair and provides in-place addition, length, and the signed angle between two
 * vectors.
 */
package com.brasazo.pipcollage;

/**
 * A mutable 2D vector for the touch maths of the collage photos.
 */
public class Vector2D {

	private float x;
	private float y;

	public Vector2D() {
	}

	public Vector2D(float x, float y) {
		set(x, y);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** Adds v to this vector in place and returns this vector. */
	public Vector2D add(Vector2D v) {
		x += v.x;
		y += v.y;
		return this;
	}

	public float getLength() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The signed angle in radians that turns a onto b, in (-PI, PI]. With screen coordinates (y
	 * down) a positive angle is clockwise.
	 */
	public static float getSignedAngleBetween(Vector2D a, Vector2D b) {
		// The difference of two atan2 results lies in (-2PI, 2PI) and is folded once. With a at
		// 170 degrees and b at -170, the difference is -340, which becomes 20.
		double angle = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
		if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		} else if (angle <= -Math.PI) {
			angle += 2 * Math.PI;
		}
		return (float) angle;
	}
}
