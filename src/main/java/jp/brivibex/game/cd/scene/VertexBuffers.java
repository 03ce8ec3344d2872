package jp.brivibex.game.cd.scene;

/**
 * Holds bounds and matrix values together with the Animator passed in.
 */
final class VertexBuffers {
    private Animator owner;
    public float[] bounds;
    public float[] matrix;

    VertexBuffers(Animator owner) {
        this.owner = owner;
    }
}
