/*
 * Summon constants in three per-world sets, suffixed _ar1 to _ar3: parameter rows, frames and
 * steps. It also holds hit effect tables named by world w1 to w3, all reachable unqualified from
 * implementing classes.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defSyokan {
    public static final int getSyokanParameterTbl_ar1[][] = {};
    public static final int getSyokanParameterTbl_ar2[][] = {};
    public static final int getSyokanParameterTbl_ar3[][] = {};
    public static final int syokanFrames_ar1[] = {};
    public static final int syokanFrames_ar2[] = {};
    public static final int syokanFrames_ar3[] = {};
    public static final int syokanSteps_ar1[] = {};
    public static final int syokanSteps_ar2[] = {};
    public static final int syokanSteps_ar3[] = {};
    public static final int getHitEffTbl_w1_ar[][] = {};
    public static final int getHitEffTbl_w2_ar[][] = {};
    public static final int getHitEffTbl_w3_ar[][] = {};
}
