package jp.brivibex.game.cd.brew.game.k2;

public interface defLoadStage {
    // Resource ids per world, row and entry (rows: sprite groups, map files, texture page).
    public static final int D_GZIP_TABLE[][][] = {{}, {}, {}};
}
