/*
 * Tiny static generator: each nextBit adds 32479 to the seed and derives 0 or 1 from its
 * byte-swapped low 16 bits; a zero seed is first replaced by the current time.
 */
package jp.brivibex.game.lib.misc;

public final class LcgRandom {

    private static int seed = 0;// 初期シード値

    /**
     * 乱数1ビットを取得する
     *
     * @return 1ビット値
     */
    public static final int nextBit() {
        /*
         * シードが0の場合はシステム時刻を現在のシードとする。
         */
        if (0 == seed) {

            seed = (int) System.currentTimeMillis();
        }


        // E.g. low bits 0xD557 swap to 0x57D5 = 22485, and 44970 / 65535 = 0, so 0; swapped values
        // 32768 to 65534 give 1.
        long low16 = (seed += 32479) & 0xFFFFL;// 下位16ビット

        // 上位バイトと下位バイトを入れ替え
        return (int) (((((low16 & 0xFF) << 8) | ((low16 & 0xFF00) >> 8)) * 2) / 65535 % 2);
    }

    /**
     * 乱数かき混ぜ関数
     */
    public static final void stir() {

        if (0 == seed) {

            seed = (int) System.currentTimeMillis();
        }

        long currentTime = System.currentTimeMillis() % 1000;
        if (currentTime < 500) {

            seed += currentTime;
        }

        seed = (seed +=

        32479 ) & 0x0000FFFF;
    }

}
