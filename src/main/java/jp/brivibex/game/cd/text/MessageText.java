/*
 * Fetches message templates by their index in messageIds and fills in placeholder tokens:
 * [job_name] from JobText, [sgl_mon] and [plr_mon] from TextTable, and [num] and [###] with a
 * count. The count decides whether the singular or plural template and token are used.
 * String.replace swaps every occurrence of a token, and a template without the token comes back
 * unchanged.
 */
package jp.brivibex.game.cd.text;

import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.TextResources;
import jp.brivibex.game.lib.misc.AppResources;

public final class MessageText extends TextResources implements StringIds {
    public static String getEndMessage() {
        return AppResources.getString2(messageIds[58]);
    }

    public static String getMessage(int i) {
        return AppResources.getString2(messageIds[i]);
    }

    public static String getJobMessage(int messageId, JobRef jobRef) {
        return getMessage(messageId).replace("[job_name]", JobText.getJobNameByRef(jobRef));
    }

    public static String getMonsterMessage(int i, MonsterRef ref) {
        return getMessage(i).replace("[sgl_mon]", TextTable.getText(ref));
    }

    /**
     * A count of 1 fills [sgl_mon] and any other count, 0 included, fills [plr_mon]. Both use
     * TextTable.getTextVariant with the count, and then [num] receives the count.
     */
    public static String getMonstersMessage(int i, MonsterRef monsterRef, int count) {
        String message = getMessage(i);
        message = (count == 1) ? message.replace("[sgl_mon]", TextTable.getTextVariant(monsterRef, count))
                : message.replace("[plr_mon]", TextTable.getTextVariant(monsterRef, count));
        return message.replace("[num]", "" + count);
    }

    /**
     * When skipCount is 0, message 44 (count 1) or message 45 fills [sgl_mon] with
     * TextTable.getText of the id. Otherwise message 42 or 43 fills [plr_mon] with the variant for
     * skipCount, not for count. For example, count 3 with skipCount 2 uses message 43 and variant
     * 2.
     */
    public static String getMonsterCountMessage(MonsterRef monsterRef, int count, int skipCount) {
        int monsterId = monsterRef.monsterId;
        if (skipCount == 0) {
            int id = (count == 1) ? 44 : 45;
            return getMessage(id).replace("[num]", "" + count)
                    .replace("[sgl_mon]", TextTable.getText(monsterId));
        }
        int id = (count == 1) ? 42 : 43;
        return getMessage(id).replace("[num]", "" + count)
                .replace("[plr_mon]", TextTable.getTextVariant(monsterId, skipCount));
    }

    public static String getDefaultMessage() {
        return getMessage(57);
    }

    /**
     * Index 0 picks tutorial entry 0 below mode 2 and entry 1 otherwise. Indexes 1..6 map to
     * entries 2..7, and any other index returns null.
     */
    public static String getTutorialMessage(int i) {
        switch (i) {
            case 0:
                return GameData.mode < 2 ? AppResources.getString2(tutorialIds[0]) : AppResources.getString2(tutorialIds[1]);
            case 1:
                return AppResources.getString2(tutorialIds[2]);
            case 2:
                return AppResources.getString2(tutorialIds[3]);
            case 3:
                return AppResources.getString2(tutorialIds[4]);
            case 4:
                return AppResources.getString2(tutorialIds[5]);
            case 5:
                return AppResources.getString2(tutorialIds[6]);
            case 6:
                return AppResources.getString2(tutorialIds[7]);
            default:
                return null;
        }
    }

    public static String getCountMessage(int i) {
        return getMessage(10).replace("[###]", "" + i);
    }
}
