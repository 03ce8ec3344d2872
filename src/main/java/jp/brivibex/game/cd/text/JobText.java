/*
 * Turns a per-mode job slot index into localized job names and descriptions. getJobIdForMode maps
 * slot i through the table for GameData.mode to an index into jobTitleIds or jobInfoIds, and
 * AppResources.getString2 resolves that index to the string. Sub-job names skip the mapping and
 * use an offset instead.
 */
package jp.brivibex.game.cd.text;

import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.TextResources;
import jp.brivibex.game.lib.misc.AppResources;

public final class JobText extends TextResources implements StringIds {
    private static int[] jobIdsMode0 = {0, 1, 2, 3, 4, 5};
    private static int[] jobIdsMode1 = {0, 1, 2, 6, 4, 5, 7, 8, 9, 10};
    private static int[] jobIdsMode2 = {11, 1, 12, 6, 4, 5, 7, 13, 14, 8, 9, 10};

    /**
     * Mode 0 accepts slots 0..5, mode 1 accepts 0..9 and mode 2 accepts 0..11; a larger slot
     * throws ArrayIndexOutOfBoundsException, and any other mode returns 0. For example, mode 2
     * with slot 3 gives 6.
     */
    public static int getJobIdForMode(int i) {
        switch (GameData.mode) {
            case 0:
                return jobIdsMode0[i];
            case 1:
                return jobIdsMode1[i];
            case 2:
                return jobIdsMode2[i];
            default:
                return 0;
        }
    }

    public static String getJobNameByRef(JobRef ref) {
        return getJobName(ref.jobId);
    }

    /**
     * Mode 1 subtracts 8 and mode 2 subtracts 10, so in mode 2 a subJobId of 12 reads
     * jobTitleIds[2]. Every other mode returns null.
     */
    public static String getSubJobName(int subJobId) {
        switch (GameData.mode) {
            case 1:
                return AppResources.getString2(jobTitleIds[subJobId - 8]);
            case 2:
                return AppResources.getString2(jobTitleIds[subJobId - 10]);
            default:
                return null;
        }
    }

    public static String getJobName(int i) {
        return AppResources.getString2(jobTitleIds[getJobIdForMode(i)]);
    }

    /**
     * Slot 3 in mode 2 reads the extra entry 15, and slot 5 in any mode but 0 reads entry 16; the
     * mode-1 mapping is never used for these.
     */
    public static String getJobInfo(int i) {
        if (i == 3 && GameData.mode == 2) {
            return AppResources.getString2(jobInfoIds[15]);
        }
        if (i == 5 && GameData.mode != 0) {
            return AppResources.getString2(jobInfoIds[16]);
        }
        return AppResources.getString2(jobInfoIds[getJobIdForMode(i)]);
    }
}
