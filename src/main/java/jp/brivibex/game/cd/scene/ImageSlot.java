package jp.brivibex.game.cd.scene;

/**
 * Maps a state id to an image index for LabelNode.
 */
public final class ImageSlot {
	public int imageIndex;
	public int id;
	
	public ImageSlot(int i, int id) {
		super();
		this.imageIndex = i;
		this.id = id;
	}
}
