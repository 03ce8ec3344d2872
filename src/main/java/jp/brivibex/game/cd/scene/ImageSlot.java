/*
 * Pairs a state id with the image index LabelNode draws for it.
 */
package jp.brivibex.game.cd.scene;

public final class ImageSlot {
	public int imageIndex;
	public int id;
	
	public ImageSlot(int imageIndex, int id) {
		super();
		this.imageIndex = imageIndex;
		this.id = id;
	}
}
