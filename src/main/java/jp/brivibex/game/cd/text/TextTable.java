/*
 * Turns a numeric id into display text in two steps: resolveIndex picks one of three static code
 * arrays by GameData.mode and maps the id to a position, and that position selects a resource id
 * from enemyIds or enemiesIds, which AppResources.getString2 then loads. The MonsterRef overloads
 * read monsterId and delegate. getEntry skips the mapping and indexes enemyInfoIds directly.
 */
package jp.brivibex.game.cd.text;

import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.TextResources;
import jp.brivibex.game.lib.misc.AppResources;

public final class TextTable extends TextResources implements StringIds {

    private static int[] defaultCodes;
    private static int[] plainCodes;
    private static int[] altCodes;

    public static String getText(int id) {
        return AppResources.getString2(enemyIds[resolveIndex(id)]);
    }

    public static String getTextVariant(int id, int count) {
        // Only count == 1 reads enemyIds. Every other value, including 0 and negatives, reads
        // enemiesIds.
        return AppResources.getString2(count == 1 ? enemyIds[resolveIndex(id)] : enemiesIds[resolveIndex(id)]);
    }

    public static String getText(MonsterRef ref) {
        int id = ref.monsterId;
        return getText(id);
    }

    public static String getTextVariant(MonsterRef ref, int count) {
        int id = ref.monsterId;
        return getTextVariant(id, count);
    }

    public static String getEntry(int index) {
        // Out-of-range indexes return a new empty string instead of throwing, unlike getText.
        return (index < 0 || index >= enemyInfoIds.length) ? new String() : AppResources.getString2(enemyInfoIds[index]);
    }

    // Maps an id to a string table index using the table chosen by the current mode.
    private static int resolveIndex(int id) {
        // Valid ids are 0-31 in modes 0 and 1 and 0-34 in mode 2; negative or larger ids throw
        // ArrayIndexOutOfBoundsException. Any other mode yields position 0 whatever the id.
        // Example: mode 1, id 2 gives altCodes[2] = 32, so enemyIds[32] is loaded.
        switch (GameData.mode) {
            case 0:
                return defaultCodes[id];
            case 1:
                return altCodes[id];
            case 2:
                return plainCodes[id];
            default:
                return 0;
        }
    }

    static {
        defaultCodes = new int[]{
            0, 1, 2, 3, 4, 5, 6, 7,
            8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23,
            24, 25, 26, 27, 28, 29, 30, 31
        };

        plainCodes = new int[]{
            2, 1, 3, 54, 4, 8, 37, 55,
            6, 9, 15, 56, 36, 10, 18, 57,
            17, 20, 24, 58, 59, 26, 28, 60,
            21, 48, 49, 61, 50, 62, 30, 52,
            63, 64, 39
        };

        altCodes = new int[]{
            2, 0, 32, 33, 34, 7, 35, 36,
            37, 38, 39, 40, 13, 18, 10, 41,
            28, 42, 43, 44, 45, 26, 46, 47,
            22, 48, 27, 49, 50, 51, 52, 53
        };
    }

}
