/*
 * Draws a unit status panel: a title line, then up to three rows, each with a label, the current
 * value and, unless highlighted, a separator and the next value. setStatusData must supply a
 * StatusData before draw runs. draw picks the rows from the job id that JobText derives from kind,
 * and every row goes through drawStatLine. The first drawStatLine call fits a font size that
 * GameData holds, and every later row, in any StatusView, reuses it. The header and footer strings
 * join a message with the gold cost.
 */
package jp.brivibex.game.cd.status.view;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.cd.text.JobText;
import jp.brivibex.game.cd.text.Localizer;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.TextResources;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.misc.AppResources;

/**
 * StatusView
 * ユニット状態描画クラス
 * - 種別に応じて各行を表示
 */
public final class StatusView extends TextResources {
    /**
     * Indices into messageIds whose widest entry sets the shared status font size. The same numbers
     * are the MessageText ids used as row labels.
     */
    private static final int[] statIndices = new int[]{5, 6, 7, 47, 48, 49, 52};

    /**
     * Set only through setStatusData and read by every draw method, so it must not be null when
     * draw or the header and footer methods run.
     */
    private StatusData statusData;

    /**
     * Public alpha input passed through getDrawAlpha for the separator and next-value column only;
     * the label and current value keep full colour.
     */
    public float fadeAlpha;

    /**
     * Turns a rate in hundredths into one decimal place, dropping the hundredths digit rather than
     * rounding: 125 gives whole 1 and tenth 2, so "1.2" plus the localized rate word when
     * detectLanguage returns 0, and "x1.2" otherwise.
     */
    private static String formatRate(int rate) {
        int whole = rate / 100;
        int tenth = (rate - whole * 100) / 10;

        if (Localizer.detectLanguage() == 0) {
            return new String(new StringBuilder(String.valueOf(whole)).append(".").append(tenth)
                    .append(AppResources.getString2(R.string.jp_rate_word)).toString());
        }
        return new String("x" + whole + "." + tenth);
    }

    /**
     * Range row. Each column shows "value" when bonus <= 0 and "value(+bonus)" otherwise, so 30
     * and 5 give "30(+5)". Both halves of rangeStat must be StatValue with an Integer bonus, or
     * the casts throw. Label 48 replaces 7 at max level.
     */
    private void drawRangeRow(DrawCanvas canvas, int row) {
        if (!statusData.isMaxLevel) {
            drawStatLine(canvas, row, MessageText.getMessage(7),
                    ((Integer) ((StatValue) statusData.rangeStat.current).bonus).intValue() <= 0
                            ? new String("" + ((StatValue) statusData.rangeStat.current).value)
                            : new String(
                            ((StatValue) statusData.rangeStat.current).value + "("
                                    + "+" + ((StatValue) statusData.rangeStat.current).bonus + ")"),
                    ((Integer) ((StatValue) statusData.rangeStat.next).bonus).intValue() <= 0
                            ? new String("" + ((StatValue) statusData.rangeStat.next).value)
                            : new String(
                            ((StatValue) statusData.rangeStat.next).value + "("
                                    + "+" + ((StatValue) statusData.rangeStat.next).bonus + ")"));

        } else {
            drawStatLine(canvas, row, MessageText.getMessage(48),
                    ((Integer) ((StatValue) statusData.rangeStat.current).bonus).intValue() <= 0
                            ? new String("" + ((StatValue) statusData.rangeStat.current).value)
                            : new String(
                            ((StatValue) statusData.rangeStat.current).value + "("
                                    + "+" + ((StatValue) statusData.rangeStat.current).bonus
                                    + ")"),
                    ((Integer) ((StatValue) statusData.rangeStat.next).bonus).intValue() <= 0
                            ? new String("" + ((StatValue) statusData.rangeStat.next).value)
                            : new String(
                            ((StatValue) statusData.rangeStat.next).value + "("
                                    + "+" + ((StatValue) statusData.rangeStat.next)
                                    .bonus + ")"));
        }
    }

    /**
     * Draws one row at y = row * 14 + 110, so row 0 sits at 110 and row 2 at 138. The label goes
     * at x 4, the current value at x 158, and the separator and next value from x 160. The
     * caller's font size is saved first and restored at the end, so the shrinking here never leaks
     * out.
     */
    private void drawStatLine(DrawCanvas canvas, int row, String label, String currentText, String nextText) {
        String sampleText;

        int posY = (row * 14) + 110;
        int saved = getFontSize();

        // -1 is 0xFFFFFFFF as an int; the value colour can change to -256, 0xFFFFFF00, further
        // down.
        setColor(canvas, -1);
        // Once the flag is set, later calls skip all measuring and just apply
        // GameData.statusFontSize.
        if (!GameData.statusFontFitted) {
            // 最長のラベルが幅229に収まるまでフォントサイズを縮小する
            GameData.statusFontSize = saved;
            // The search starts from whatever size the canvas had when this first call came in.
            setFontSize(canvas, GameData.statusFontSize);

            // Index 0 seeds the maximum, so the loop starts at 1. The comparison is strict, so on
            // equal widths the earlier label wins.
            int i = 1;
            int maxIdx = 0;
            int maxWidth = GameHelper
                    .getStringWidth(AppResources.getString2(messageIds[statIndices[0]]));
            for (int count = statIndices.length; i < count; i++) {
                int w = GameHelper
                        .getStringWidth(AppResources.getString2(messageIds[statIndices[i]]));
                if (maxWidth < w) {
                    maxIdx = i;
                    maxWidth = w;
                }
            }

            // The widest label is measured together with a test string from resources, so the
            // fitted size leaves room for a value next to the label.
            sampleText = new StringBuilder(String.valueOf(
                    AppResources.getString2(messageIds[statIndices[maxIdx]])))
                    .append(AppResources.getString2(R.string.levelup_unit_status_test_text))
                    .toString();
            int sampleWidth = GameHelper.getStringWidth(sampleText);
            // Each pass lowers the size by one and remeasures, stopping as soon as the sample is
            // 229 wide or less.
            while (229 < sampleWidth) {
                GameData.statusFontSize--;
                setFontSize(canvas, GameData.statusFontSize);
                sampleWidth = GameHelper.getStringWidth(sampleText);
            }

            GameData.statusFontFitted = true;
        }

        // Applied on every call, not just the fitting one, because the caller's font may differ
        // from the fitted size.
        setFontSize(canvas, GameData.statusFontSize);
        drawText(canvas, label, 4, posY);

        // A highlighted row draws its current value in the -256 colour while the label stays in
        // -1.
        if (statusData.highlighted) {
            setColor(canvas, -256);
        }
        drawString(canvas, currentText, 158, posY, 2);

        // A highlighted row ends after the current value, with no separator and no next value.
        if (!statusData.highlighted) {
            int alpha = getDrawAlpha(fadeAlpha);

            if (!statusData.highlighted) {
                canvas.setColorArgb(255, 255, 255, alpha);
            } else {
                canvas.setColorArgb(255, 255, 0, alpha);
            }

            // The separator string is drawn from x 160; if it measures 12 wide, the next value
            // starts at x 174.
            String nextLabel = AppResources.getString2(R.string.l_message_56);
            drawString(canvas, nextLabel, 160, posY, 1);
            // nextText starts two pixels past the end of the separator string.
            drawString(canvas, nextText, getStringWidth(nextLabel) + 162, posY, 1);
        }

        setFontSize(canvas, saved);
    }


    /**
     * Row 0 shows attackStat for job ids 0, 2, 3, 6, 7, 11 and 12, and secondAttackStat for ids 1, 4 and
     * 13. Any other id leaves row 0 empty. Both rows use label 5.
     */
    private void drawAttackRow(DrawCanvas canvas) {
        boolean showAttack = false;
        // The job id comes from kind and is looked up again in the second switch below; any id
        // matching neither switch draws nothing here.
        switch (JobText.getJobIdForMode(statusData.kind)) {
            case 0: {
                showAttack = true;
                break;
            }
            case 1:
            case 4:
            case 13: {
                break;
            }
            case 2:
            case 3:
            case 6:
            case 7:
            case 11:
            case 12: {
                showAttack = true;
                break;
            }
        }

        if (showAttack) {
            // Built with a StringBuilder here, but the text comes out the same as in the other
            // rows: value 40 with bonus 3 gives "40(+3)", and bonus 0 gives "40".
            drawStatLine(canvas, 0, MessageText.getMessage(5),
                    ((Integer) ((StatValue) statusData.attackStat.current).bonus).intValue() <= 0
                            ? new String("" + ((StatValue) statusData.attackStat.current).value)
                            : new StringBuilder(
                            String.valueOf(new String(
                                    ((StatValue) statusData.attackStat.current).value
                                            + "(" + "+" + ((StatValue) statusData.attackStat.current).bonus)))
                            .append(")")
                            .toString(),
                    ((Integer) ((StatValue) statusData.attackStat.next).bonus).intValue() <= 0
                            ? new String("" + ((StatValue) statusData.attackStat.next).value)
                            : new StringBuilder(
                            String.valueOf(new String(
                                    ((StatValue) statusData.attackStat.next).value + "("
                                            + "+" + ((StatValue) statusData.attackStat.next).bonus)))
                            .append(")").toString());
        } else {
            // Reached only when the first switch did not match, so just 1, 4 and 13 get here with
            // a true result.
            boolean showSecondAttack = false;
            switch (JobText.getJobIdForMode(statusData.kind)) {
                case 1:
                case 4:
                case 13: {
                    showSecondAttack = true;
                    break;
                }
            }

            if (showSecondAttack) {
                drawStatLine(canvas, 0, MessageText.getMessage(5),
                        ((Integer) ((StatValue) statusData.secondAttackStat.current).bonus).intValue() <= 0
                                ? new String("" + ((StatValue) statusData.secondAttackStat.current).value)
                                : new String(
                                ((StatValue) statusData.secondAttackStat.current).value + "("
                                        + "+" + ((StatValue) statusData.secondAttackStat.current).bonus + ")"),
                        ((Integer) ((StatValue) statusData.secondAttackStat.next).bonus).intValue() <= 0
                                ? new String("" + ((StatValue) statusData.secondAttackStat.next).value)
                                : new String(
                                ((StatValue) statusData.secondAttackStat.next).value + "("
                                        + "+" + ((StatValue) statusData.secondAttackStat.next)
                                        .bonus + ")"));
            }
        }

    }

    /**
     * Speed row from speedStat under label 47, formatted like the range row.
     */
    private void drawSpeedRow(DrawCanvas canvas, int row) {
        drawStatLine(canvas, row, MessageText.getMessage(47),
                ((Integer) ((StatValue) statusData.speedStat.current).bonus).intValue() <= 0
                        ? new String("" + ((StatValue) statusData.speedStat.current).value)
                        : new String(
                        ((StatValue) statusData.speedStat.current).value + "("
                                + "+" + ((StatValue) statusData.speedStat.current).bonus + ")"),
                ((Integer) ((StatValue) statusData.speedStat.next).bonus).intValue() <= 0
                        ? new String("" + ((StatValue) statusData.speedStat.next).value)
                        : new String(
                        ((StatValue) statusData.speedStat.next).value + "("
                                + "+" + ((StatValue) statusData.speedStat.next)
                                .bonus + ")"));
    }

    /**
     * At max level the title uses the sub-job name, otherwise the job name, both from kind.
     */
    private String getStatusText() {
        if (statusData.isMaxLevel) {
            return JobText.getSubJobName(statusData.kind);
        }
        return JobText.getJobName(statusData.kind);
    }

    /**
     * Gold 150 gives "[150G]".
     */
    private String getCostLabel() {
        return "[" + statusData.gold + "G]";
    }

    /**
     * Message 8 followed by the cost label, for example message 8 plus "[150G]".
     */
    public final String getHeaderText() {
        return new String(new String()) + MessageText.getMessage(8) + getCostLabel();
    }

    /**
     * Must be called before draw or the header and footer methods, since each of them reads the
     * stored data.
     */
    public final void setStatusData(StatusData data) {
        statusData = data;
    }

    /**
     * The title takes the -256 colour when highlighted and -1 otherwise, and is drawn at (10, 79),
     * above row 0 at y 110.
     */
    public final void draw(DrawCanvas canvas) {
        setColor(canvas, statusData.highlighted ? -256 : -1);
        String title = new String();
        // Below max level the title is the end message, a dot, the level and two spaces before the
        // name; level 3 gives end message + ".3  " + name. At max level only the name is shown.
        if (!statusData.isMaxLevel) {
            title = new String(
                    new String(MessageText.getEndMessage() + ".") + statusData.level)
                    + "  " + getStatusText();
        } else {
            title = getStatusText();
        }
        drawText(canvas, title, 10, 79);

        if (!statusData.isMaxLevel) {
            // Each job id group gets its own row layout; ids outside the listed cases fall to
            // default and show only the title.
            switch (JobText.getJobIdForMode(statusData.kind)) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                case 11:
                case 12:
                // These ids get attack in row 0, range in row 1 and, once growthLevel is positive,
                // speed in row 2. Ids 1 and 13 fill row 0 from secondAttackStat, and the rest from
                // attackStat.
                case 13: {
                    drawAttackRow(canvas);
                    drawRangeRow(canvas, 1);
                    // The speed row appears only once GameData.growthLevel is positive.
                    if (GameData.growthLevel > 0) {
                        drawSpeedRow(canvas, 2);
                    }
                    return;
                }
                // Job 4 puts its attack row from secondAttackStat in row 0 and the slow row in row
                // 1, under label 6.
                case 4: {
                    drawAttackRow(canvas);

                    // The slow row prints both slowStat halves as plain strings, with no bonus
                    // suffix.
                    Object[] slowValue = {new String("" + statusData.slowStat.current),
                            new String("" + statusData.slowStat.next)};
                    // slowStat halves may be any object; string concatenation prints them, and a
                    // null half shows as "null".
                    drawStatLine(canvas, 1, MessageText.getMessage(6),
                            (String) slowValue[0], (String) slowValue[1]);
                    // Both branches return, so the only effect of the check is whether speed fills
                    // row 2.
                    if (GameData.growthLevel > 0) {
                        drawSpeedRow(canvas, 2);
                        return;
                    }
                    return;
                }
                // Job 5 gets no row from drawAttackRow, so the range row takes row 0.
                case 5: {
                    drawRangeRow(canvas, 0);
                    if (GameData.growthLevel > 0) {
                        // Speed moves up to row 1 here, and the gil bonus row in row 2 appears
                        // only with it, since both sit inside the growthLevel check.
                        drawSpeedRow(canvas, 1);

                        // Both gilBonusStat halves must be Integer hundredths for formatRate.
                        String rateMain = formatRate(
                                ((Integer) statusData.gilBonusStat.current).intValue());
                        String rateParam = formatRate(
                                ((Integer) statusData.gilBonusStat.next).intValue());
                        // Label 49 pairs with the two formatted rates, for example 150 and 175
                        // hundredths give "x1.5" and "x1.7" outside language 0.
                        drawStatLine(canvas, 2, MessageText.getMessage(49),
                                rateMain, rateParam);
                        return;
                    }
                    return;
                }
                // Job 14 draws all three rows with no growthLevel check, so its speed row appears
                // even when growthLevel is zero or less.
                case 14: {
                    // Uses the same plain slowStat values as job 4, but under label 52.
                    Object[] slowValue = {new String("" + statusData.slowStat.current),
                            new String("" + statusData.slowStat.next)};
                    drawStatLine(canvas, 0, MessageText.getMessage(52),
                            (String) slowValue[0], (String) slowValue[1]);

                    // Range sits below the slow row here, so it takes row 1 instead of row 0.
                    drawRangeRow(canvas, 1);

                    drawSpeedRow(canvas, 2);
                    return;
                }
                default:
                    return;
            }

        } else {
            // At max level only the range row is drawn, with label 48.
            drawRangeRow(canvas, 0);
        }

    }

    /**
     * Same shape as getHeaderText but with message 26, so header and footer differ only in their
     * message.
     */
    public final String getFooterText() {


        return new String(new String()) + MessageText.getMessage(26)
                + getCostLabel();
    }

}
