package jp.brivibex.game.cd.status.view;

// 状態データモデル
public final class StatusData {
    // 基本情報
    public int kind; // 種別
    public int level;
    public int gold; // コスト（G）
    public boolean highlighted;
    /**
     * When set, only the range row is drawn, under the sub-job name.
     */
    public boolean isMaxLevel;

    // 各行の値ペア
    public StatPair attackStat;

    public StatPair secondAttackStat;
    public StatPair rangeStat;
    public StatPair speedStat;

    public StatPair gilBonusStat;

    public StatPair slowStat;
}
