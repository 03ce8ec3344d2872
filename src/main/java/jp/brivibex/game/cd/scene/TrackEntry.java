package jp.brivibex.game.cd.scene;

/**
 * target holds a step's targets; start holds the start values captured at playback.
 */
final class TrackEntry {
	private Animator owner;
	
	TrackEntry(Animator a) {
		this.owner = a;
		this.start = new VertexBuffers(a);
		this.target = new VertexBuffers(a);
	}
	public VertexBuffers start;
	public VertexBuffers target;
	public DisplayNode node;
}
