package jp.brivibex.game.cd.scene;

/**
 * Holds x and y float arrays together with the Animator passed in.
 */
final class VertexBuffers {
    private Animator owner;
    public float[] xs;
    public float[] ys;

    VertexBuffers(Animator owner) {
        this.owner = owner;
    }
}
