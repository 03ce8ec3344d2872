/*
 * Holds locale-driven settings and helpers. loadLocalizedSettings reads a horizontal text offset
 * from a string resource, detectLanguage turns the default Locale into a language number, and
 * getPerfectOffsetX lazily parses a JSON resource into a 3x4 table cached in perfectOffsets.
 * loadLocalizedSettings clears that cache, so the next getPerfectOffsetX call reads the resource
 * again. dataFileNames and textIdTables are parallel arrays that pair ten data file names with the
 * StringIds tables in the same order.
 */
package jp.brivibex.game.cd.text;

import com.quanenia.android.crystaldefenders_r.R;

import java.lang.reflect.Array;
import java.util.Locale;

import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.lib.misc.AppResources;

import org.json.JSONArray;

public final class Localizer implements StringIds {
    private static final String[] dataFileNames = {"LJob.txt", "JobInfo.txt", "LMessage.txt", "LDialog.txt", "LTutorial.txt", "Map.txt", "MapInfo.txt", "Option.txt", "LSummon.txt", "SummonInfo.txt"};
    private static final int[][] textIdTables = {jobTitleIds, jobInfoIds, messageIds, dialogIds, tutorialIds, mapIds, mapInfoIds, optionIds, summonIds, summonInfoIds};
    /**
     * Null until getPerfectOffsetX builds it, and set back to null by loadLocalizedSettings.
     */
    private static int[][] perfectOffsets = null;
    /**
     * Static with a default of 0 until loadLocalizedSettings assigns it.
     */
    public static int messageTextOffsetX;

    /**
     * Returns count spaces; zero or negative count gives an empty string.
     */
    public static String padSpaces(int count) {
        String str = new String();
        for (int i = 0; i < count; i++) {
            str = new StringBuilder(String.valueOf(str)).append(" ").toString();
        }
        return str;
    }

    public static void loadLocalizedSettings() {
        perfectOffsets = null;
        String value = AppResources.getString2(R.string.message_view_text_adjust_pos_x);
        String str = "appli Localize paramStr=" + value;
        // Integer.parseInt throws NumberFormatException when the resource is not a plain integer,
        // and nothing here catches it.
        messageTextOffsetX = Integer.parseInt(value);
        String str2 = "appli Localize m_messageViewTextAdjustPosX=" + messageTextOffsetX;
    }

    public static int detectLanguage() {
        int i;

        Locale locale = Locale.getDefault();
        // Locale.equals compares language, country and variant, so only exactly ja or ja_JP match
        // here and only fr or fr_FR match below; a locale such as fr_CA takes the final branch.
        if (Locale.JAPANESE.equals(locale) || Locale.JAPAN.equals(locale)) {
            i = 0;
        } else if (Locale.FRENCH.equals(locale) || Locale.FRANCE.equals(locale)) {
            i = 2;
        } else {
            i = 6;
        }
        // Any other locale falls back to language 1
        return 6 == i ? 1 : i;
    }

    public static int getImageId(int i) {
        return imageIds[i];
    }

    public static int getPerfectOffsetX(int i) {
        if (perfectOffsets == null) {
            // The table is always 3 rows by 4 columns, whatever the JSON holds.
            perfectOffsets = (int[][]) Array.newInstance(int.class, new int[]{3, 4});
            for (int row = 0; row < perfectOffsets.length; row++) {
                for (int column = 0; column < perfectOffsets[row].length; column++) {
                    perfectOffsets[row][column] = 0;
                }
            }
            String value = AppResources.getString2(R.string.perfect_offset_x);
            String str = "appli getPerfectOffsetX=" + value;
            // The resource holds a JSON array of offset rows, one row per game mode
            try {
                JSONArray rows = new JSONArray(value);
                // A non-array row is skipped and keeps its zeros. optInt gives 0 for a missing or
                // non-numeric entry. More than 3 rows or 4 columns throws an index exception,
                // which the catch absorbs, keeping the entries filled so far.
                for (int r = 0; r < rows.length(); r++) {
                    Object obj = rows.get(r);
                    if (obj instanceof JSONArray) {
                        JSONArray row = (JSONArray) obj;
                        for (int column = 0; column < row.length(); column++) {
                            perfectOffsets[r][column] = row.optInt(column);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // GameData.mode must be 0..2 and i must be 0..3, or this throws. For example, mode 1 with
        // i 2 reads the second JSON row's third value, or 0 if the JSON has none.
        return perfectOffsets[GameData.mode][i];
    }

    /**
     * regex is a regular expression, as in String.split, and trailing empty pieces are dropped.
     */
    public static String[] splitText(String text, String regex) {
        return text.split(regex);
    }
}
