/*
 * Mutable holder for three int coordinates, x, y and z, all starting at zero.
 */
package jp.brivibex.game.brew;

public final class Vec3 {
	public int x, y, z;
}
