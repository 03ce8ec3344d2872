package jp.brivibex.game.cd.brew.game.k2;

public interface defInit {
    // Raw sound resources of the 8 music players and the 17 sound effect players.
    public static final int bgmFiles[] = {};
    public static final int seFiles[] = {};
}
