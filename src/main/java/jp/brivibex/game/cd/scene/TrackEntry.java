package jp.brivibex.game.cd.scene;

/**
 * matTrack holds a step's targets; posTrack holds the start values captured at playback.
 */
final class TrackEntry {
	private Animator owner;
	
	TrackEntry(Animator a) {
		this.owner = a;
		this.posTrack = new VertexBuffers(a);
		this.matTrack = new VertexBuffers(a);
	}
	public VertexBuffers posTrack;
	public VertexBuffers matTrack;
	public DisplayNode node;
}
