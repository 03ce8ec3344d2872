package jp.brivibex.game.cd.scene;

/**
 * Holds bounds and matrix values together with the Animator passed in.
 */
final class TrackValues {
    private Animator owner;
    public float[] bounds;
    public float[] matrix;

    TrackValues(Animator owner) {
        this.owner = owner;
    }
}
