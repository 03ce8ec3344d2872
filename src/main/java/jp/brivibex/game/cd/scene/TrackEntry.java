package jp.brivibex.game.cd.scene;

/**
 * target holds a step's targets; start holds the start values captured at playback.
 */
final class TrackEntry {
	private Animator owner;
	
	TrackEntry(Animator a) {
		this.owner = a;
		this.start = new TrackValues(a);
		this.target = new TrackValues(a);
	}
	public TrackValues start;
	public TrackValues target;
	public DisplayNode node;
}
