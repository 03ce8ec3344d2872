/*
 * Static accessors each return the value IndexLookup.lookup gives for one fixed integer ID, and
 * those IDs run from 10000 to 10237 with none repeated. Each accessor makes a fresh lookup call on
 * every use, so whatever mapping or per-variant choice applies is decided inside IndexLookup, not
 * here. RES_TEXT_MAX gives a per-variant entry count by reading the static GameData.mode at call
 * time. One instance helper tests whether a Point falls inside a CdRect. The shown code keeps no
 * state of its own and needs no particular call order.
 */
package jp.brivibex.game.cd.view;

import android.graphics.Point;
import jp.brivibex.game.BaseScene;
import jp.brivibex.game.cd.brew.table.IndexLookup;
import jp.brivibex.game.cd.text.StringIds;

/**
 * The class extends BaseScene and implements PositionTable and StringIds, so their members are in
 * scope here. Every member except CdRectContainsPoint is static, so callers reach the text
 * accessors through the class name without building an instance.
 */
public class TextResources extends BaseScene implements PositionTable, StringIds {
    // Number of text entries for the current variant
    public static int RES_TEXT_MAX() {
        // The count is recomputed on every call from GameData.mode, so it follows a world
        // change with no caching. Any variant other than 0, 1 or 2 falls through the switch and
        // yields 0.
        int i = 0;
        switch (GameData.mode) {
            case 0:
                i = 195;
                break;
            case 1:
                i = 214;
                break;
            case 2:
                // Worked counts: variant 0 gives 195, variant 1 gives 214 and variant 2 gives 238.
                // The accessors below use the IDs 10000 through 10237, which is 10237 - 10000 + 1
                // = 238 distinct IDs, the same number as case 2.
                i = 238;
                break;
        }
        return i;
    }

    /**
     * Each accessor passes its hard-coded ID to IndexLookup.lookup and returns the result
     * unchanged, with no caching or checks here. This first run of fifteen CMD accessors takes IDs
     * 10000 to 10014 in source order. Changing one literal changes which entry every caller of
     * that accessor gets. Reusing an ID gives two accessors the same lookup result.
     */
    public static int F_STR_CMD_BACK() {
        return IndexLookup.lookup(10000);
    }

    public static int F_STR_CMD_CANCEL() {
        return IndexLookup.lookup(10001);
    }

    public static int F_STR_CMD_DECIDE() {
        return IndexLookup.lookup(10002);
    }

    public static int F_STR_CMD_END() {
        return IndexLookup.lookup(10003);
    }

    public static int F_STR_CMD_SITE() {
        return IndexLookup.lookup(10004);
    }

    public static int F_STR_CMD_TITLE() {
        return IndexLookup.lookup(10005);
    }

    public static int F_STR_CMD_REPORT() {
        return IndexLookup.lookup(10006);
    }

    public static int F_STR_CMD_SCORE() {
        return IndexLookup.lookup(10007);
    }

    public static int F_STR_CMD_PAUSE() {
        return IndexLookup.lookup(10008);
    }

    public static int F_STR_CMD_START() {
        return IndexLookup.lookup(10009);
    }

    public static int F_STR_CMD_MENU() {
        return IndexLookup.lookup(10010);
    }

    public static int F_STR_CMD_YUNIT() {
        return IndexLookup.lookup(10011);
    }

    public static int F_STR_CMD_CRYSTAL() {
        return IndexLookup.lookup(10012);
    }

    public static int F_STR_CMD_BEST() {
        return IndexLookup.lookup(10013);
    }

    public static int F_STR_CMD_WEEK() {
        return IndexLookup.lookup(10014);
    }

    /**
     * HELP1 to HELP9 follow in order, so HELPn passes 10014 + n. For example, HELP5 passes 10019
     * and HELP9 passes 10023.
     */
    public static int F_STR_HELP1() {
        return IndexLookup.lookup(10015);
    }

    public static int F_STR_HELP2() {
        return IndexLookup.lookup(10016);
    }

    public static int F_STR_HELP3() {
        return IndexLookup.lookup(10017);
    }

    public static int F_STR_HELP4() {
        return IndexLookup.lookup(10018);
    }

    public static int F_STR_HELP5() {
        return IndexLookup.lookup(10019);
    }

    public static int F_STR_HELP6() {
        return IndexLookup.lookup(10020);
    }

    public static int F_STR_HELP7() {
        return IndexLookup.lookup(10021);
    }

    public static int F_STR_HELP8() {
        return IndexLookup.lookup(10022);
    }

    public static int F_STR_HELP9() {
        return IndexLookup.lookup(10023);
    }

    /**
     * The six MENU_HELP accessors continue directly after HELP9, so MENU_HELPn passes 10023 + n.
     * MENU_HELP1 passes 10024 and MENU_HELP6 passes 10029.
     */
    public static int F_STR_MENU_HELP1() {
        return IndexLookup.lookup(10024);
    }

    public static int F_STR_MENU_HELP2() {
        return IndexLookup.lookup(10025);
    }

    public static int F_STR_MENU_HELP3() {
        return IndexLookup.lookup(10026);
    }

    public static int F_STR_MENU_HELP4() {
        return IndexLookup.lookup(10027);
    }

    public static int F_STR_MENU_HELP5() {
        return IndexLookup.lookup(10028);
    }

    public static int F_STR_MENU_HELP6() {
        return IndexLookup.lookup(10029);
    }

    /**
     * The five CHACK_MENU accessors take 10030 to 10034. Their numeric suffix gives the offset, so
     * CHACK_MENU3 passes 10032.
     */
    public static int F_STR_CHACK_MENU1() {
        return IndexLookup.lookup(10030);
    }

    public static int F_STR_CHACK_MENU2() {
        return IndexLookup.lookup(10031);
    }

    public static int F_STR_CHACK_MENU3() {
        return IndexLookup.lookup(10032);
    }

    public static int F_STR_CHACK_MENU4() {
        return IndexLookup.lookup(10033);
    }

    public static int F_STR_CHACK_MENU5() {
        return IndexLookup.lookup(10034);
    }

    /**
     * PLAYER01 to PLAYER12 take 10035 to 10046, so PLAYERnn passes 10034 + nn. For example,
     * PLAYER07 passes 10041. The two-digit zero-padded suffix is only part of the name and has no
     * effect on the lookup.
     */
    public static int F_STR_PLAYER01() {
        return IndexLookup.lookup(10035);
    }

    public static int F_STR_PLAYER02() {
        return IndexLookup.lookup(10036);
    }

    public static int F_STR_PLAYER03() {
        return IndexLookup.lookup(10037);
    }

    public static int F_STR_PLAYER04() {
        return IndexLookup.lookup(10038);
    }

    public static int F_STR_PLAYER05() {
        return IndexLookup.lookup(10039);
    }

    public static int F_STR_PLAYER06() {
        return IndexLookup.lookup(10040);
    }

    public static int F_STR_PLAYER07() {
        return IndexLookup.lookup(10041);
    }

    public static int F_STR_PLAYER08() {
        return IndexLookup.lookup(10042);
    }

    public static int F_STR_PLAYER09() {
        return IndexLookup.lookup(10043);
    }

    public static int F_STR_PLAYER10() {
        return IndexLookup.lookup(10044);
    }

    public static int F_STR_PLAYER11() {
        return IndexLookup.lookup(10045);
    }

    public static int F_STR_PLAYER12() {
        return IndexLookup.lookup(10046);
    }

    /**
     * The PLAYER_HALF series repeats the twelve-entry pattern right after PLAYER12, so
     * PLAYER_HALFnn passes 10046 + nn. HALF01 passes 10047 and HALF12 passes 10058.
     */
    public static int F_STR_PLAYER_HALF01() {
        return IndexLookup.lookup(10047);
    }

    public static int F_STR_PLAYER_HALF02() {
        return IndexLookup.lookup(10048);
    }

    public static int F_STR_PLAYER_HALF03() {
        return IndexLookup.lookup(10049);
    }

    public static int F_STR_PLAYER_HALF04() {
        return IndexLookup.lookup(10050);
    }

    public static int F_STR_PLAYER_HALF05() {
        return IndexLookup.lookup(10051);
    }

    public static int F_STR_PLAYER_HALF06() {
        return IndexLookup.lookup(10052);
    }

    public static int F_STR_PLAYER_HALF07() {
        return IndexLookup.lookup(10053);
    }

    public static int F_STR_PLAYER_HALF08() {
        return IndexLookup.lookup(10054);
    }

    public static int F_STR_PLAYER_HALF09() {
        return IndexLookup.lookup(10055);
    }

    public static int F_STR_PLAYER_HALF10() {
        return IndexLookup.lookup(10056);
    }

    public static int F_STR_PLAYER_HALF11() {
        return IndexLookup.lookup(10057);
    }

    public static int F_STR_PLAYER_HALF12() {
        return IndexLookup.lookup(10058);
    }

    /**
     * The PLAYER_HELP series is the third twelve-entry block, so PLAYER_HELPnn passes 10058 + nn.
     * It runs from 10059 to 10070, and the last one sits just before the first ENEMY ID.
     */
    public static int F_STR_PLAYER_HELP01() {
        return IndexLookup.lookup(10059);
    }

    public static int F_STR_PLAYER_HELP02() {
        return IndexLookup.lookup(10060);
    }

    public static int F_STR_PLAYER_HELP03() {
        return IndexLookup.lookup(10061);
    }

    public static int F_STR_PLAYER_HELP04() {
        return IndexLookup.lookup(10062);
    }

    public static int F_STR_PLAYER_HELP05() {
        return IndexLookup.lookup(10063);
    }

    public static int F_STR_PLAYER_HELP06() {
        return IndexLookup.lookup(10064);
    }

    public static int F_STR_PLAYER_HELP07() {
        return IndexLookup.lookup(10065);
    }

    public static int F_STR_PLAYER_HELP08() {
        return IndexLookup.lookup(10066);
    }

    public static int F_STR_PLAYER_HELP09() {
        return IndexLookup.lookup(10067);
    }

    public static int F_STR_PLAYER_HELP10() {
        return IndexLookup.lookup(10068);
    }

    public static int F_STR_PLAYER_HELP11() {
        return IndexLookup.lookup(10069);
    }

    public static int F_STR_PLAYER_HELP12() {
        return IndexLookup.lookup(10070);
    }

    /**
     * ENEMY01 to ENEMY29 take 10071 to 10099, so ENEMYnn passes 10070 + nn. For example, ENEMY15
     * passes 10085. After 29 the naming switches to underscored sub-numbers, but the IDs stay
     * contiguous.
     */
    public static int F_ENEMY01() {
        return IndexLookup.lookup(10071);
    }

    public static int F_ENEMY02() {
        return IndexLookup.lookup(10072);
    }

    public static int F_ENEMY03() {
        return IndexLookup.lookup(10073);
    }

    public static int F_ENEMY04() {
        return IndexLookup.lookup(10074);
    }

    public static int F_ENEMY05() {
        return IndexLookup.lookup(10075);
    }

    public static int F_ENEMY06() {
        return IndexLookup.lookup(10076);
    }

    public static int F_ENEMY07() {
        return IndexLookup.lookup(10077);
    }

    public static int F_ENEMY08() {
        return IndexLookup.lookup(10078);
    }

    public static int F_ENEMY09() {
        return IndexLookup.lookup(10079);
    }

    public static int F_ENEMY10() {
        return IndexLookup.lookup(10080);
    }

    public static int F_ENEMY11() {
        return IndexLookup.lookup(10081);
    }

    public static int F_ENEMY12() {
        return IndexLookup.lookup(10082);
    }

    public static int F_ENEMY13() {
        return IndexLookup.lookup(10083);
    }

    public static int F_ENEMY14() {
        return IndexLookup.lookup(10084);
    }

    public static int F_ENEMY15() {
        return IndexLookup.lookup(10085);
    }

    public static int F_ENEMY16() {
        return IndexLookup.lookup(10086);
    }

    public static int F_ENEMY17() {
        return IndexLookup.lookup(10087);
    }

    public static int F_ENEMY18() {
        return IndexLookup.lookup(10088);
    }

    public static int F_ENEMY19() {
        return IndexLookup.lookup(10089);
    }

    public static int F_ENEMY20() {
        return IndexLookup.lookup(10090);
    }

    public static int F_ENEMY21() {
        return IndexLookup.lookup(10091);
    }

    public static int F_ENEMY22() {
        return IndexLookup.lookup(10092);
    }

    public static int F_ENEMY23() {
        return IndexLookup.lookup(10093);
    }

    public static int F_ENEMY24() {
        return IndexLookup.lookup(10094);
    }

    public static int F_ENEMY25() {
        return IndexLookup.lookup(10095);
    }

    public static int F_ENEMY26() {
        return IndexLookup.lookup(10096);
    }

    public static int F_ENEMY27() {
        return IndexLookup.lookup(10097);
    }

    public static int F_ENEMY28() {
        return IndexLookup.lookup(10098);
    }

    public static int F_ENEMY29() {
        return IndexLookup.lookup(10099);
    }

    /**
     * The ENEMY30 entries are numbered by their sub-index instead of a two-digit suffix. ENEMY30_1
     * to ENEMY30_4 pass 10100 to 10103, which continue straight on from ENEMY29's 10099.
     */
    public static int F_ENEMY30_1() {
        return IndexLookup.lookup(10100);
    }

    public static int F_ENEMY30_2() {
        return IndexLookup.lookup(10101);
    }

    public static int F_ENEMY30_3() {
        return IndexLookup.lookup(10102);
    }

    public static int F_ENEMY30_4() {
        return IndexLookup.lookup(10103);
    }

    /**
     * The two ENEMY40 entries pass 10104 and 10105. That closes the ENEMY block at 35 accessors:
     * 29 plain, four _30 and two _40.
     */
    public static int F_ENEMY40_1() {
        return IndexLookup.lookup(10104);
    }

    public static int F_ENEMY40_2() {
        return IndexLookup.lookup(10105);
    }

    /**
     * ENEMY_HALF01 to ENEMY_HALF29 mirror the plain ENEMY numbering, offset so that ENEMY_HALFnn
     * passes 10105 + nn. For example, HALF01 passes 10106 and HALF29 passes 10134.
     */
    public static int F_ENEMY_HALF01() {
        return IndexLookup.lookup(10106);
    }

    public static int F_ENEMY_HALF02() {
        return IndexLookup.lookup(10107);
    }

    public static int F_ENEMY_HALF03() {
        return IndexLookup.lookup(10108);
    }

    public static int F_ENEMY_HALF04() {
        return IndexLookup.lookup(10109);
    }

    public static int F_ENEMY_HALF05() {
        return IndexLookup.lookup(10110);
    }

    public static int F_ENEMY_HALF06() {
        return IndexLookup.lookup(10111);
    }

    public static int F_ENEMY_HALF07() {
        return IndexLookup.lookup(10112);
    }

    public static int F_ENEMY_HALF08() {
        return IndexLookup.lookup(10113);
    }

    public static int F_ENEMY_HALF09() {
        return IndexLookup.lookup(10114);
    }

    public static int F_ENEMY_HALF10() {
        return IndexLookup.lookup(10115);
    }

    public static int F_ENEMY_HALF11() {
        return IndexLookup.lookup(10116);
    }

    public static int F_ENEMY_HALF12() {
        return IndexLookup.lookup(10117);
    }

    public static int F_ENEMY_HALF13() {
        return IndexLookup.lookup(10118);
    }

    public static int F_ENEMY_HALF14() {
        return IndexLookup.lookup(10119);
    }

    public static int F_ENEMY_HALF15() {
        return IndexLookup.lookup(10120);
    }

    public static int F_ENEMY_HALF16() {
        return IndexLookup.lookup(10121);
    }

    public static int F_ENEMY_HALF17() {
        return IndexLookup.lookup(10122);
    }

    public static int F_ENEMY_HALF18() {
        return IndexLookup.lookup(10123);
    }

    public static int F_ENEMY_HALF19() {
        return IndexLookup.lookup(10124);
    }

    public static int F_ENEMY_HALF20() {
        return IndexLookup.lookup(10125);
    }

    public static int F_ENEMY_HALF21() {
        return IndexLookup.lookup(10126);
    }

    public static int F_ENEMY_HALF22() {
        return IndexLookup.lookup(10127);
    }

    public static int F_ENEMY_HALF23() {
        return IndexLookup.lookup(10128);
    }

    public static int F_ENEMY_HALF24() {
        return IndexLookup.lookup(10129);
    }

    public static int F_ENEMY_HALF25() {
        return IndexLookup.lookup(10130);
    }

    public static int F_ENEMY_HALF26() {
        return IndexLookup.lookup(10131);
    }

    public static int F_ENEMY_HALF27() {
        return IndexLookup.lookup(10132);
    }

    public static int F_ENEMY_HALF28() {
        return IndexLookup.lookup(10133);
    }

    public static int F_ENEMY_HALF29() {
        return IndexLookup.lookup(10134);
    }

    /**
     * The underscored HALF entries follow the same shape as the plain ones. HALF30_1 to HALF30_4
     * pass 10135 to 10138, and HALF40_1 and HALF40_2 pass 10139 and 10140, so this block also
     * holds 35 IDs.
     */
    public static int F_ENEMY_HALF30_1() {
        return IndexLookup.lookup(10135);
    }

    public static int F_ENEMY_HALF30_2() {
        return IndexLookup.lookup(10136);
    }

    public static int F_ENEMY_HALF30_3() {
        return IndexLookup.lookup(10137);
    }

    public static int F_ENEMY_HALF30_4() {
        return IndexLookup.lookup(10138);
    }

    public static int F_ENEMY_HALF40_1() {
        return IndexLookup.lookup(10139);
    }

    public static int F_ENEMY_HALF40_2() {
        return IndexLookup.lookup(10140);
    }

    /**
     * The ENEMY_HELP series has 19 accessors, fewer than the ENEMY block, with ENEMY_HELPnn
     * passing 10140 + nn. It runs from 10141 to 10159.
     */
    public static int F_ENEMY_HELP01() {
        return IndexLookup.lookup(10141);
    }

    public static int F_ENEMY_HELP02() {
        return IndexLookup.lookup(10142);
    }

    public static int F_ENEMY_HELP03() {
        return IndexLookup.lookup(10143);
    }

    public static int F_ENEMY_HELP04() {
        return IndexLookup.lookup(10144);
    }

    public static int F_ENEMY_HELP05() {
        return IndexLookup.lookup(10145);
    }

    public static int F_ENEMY_HELP06() {
        return IndexLookup.lookup(10146);
    }

    public static int F_ENEMY_HELP07() {
        return IndexLookup.lookup(10147);
    }

    public static int F_ENEMY_HELP08() {
        return IndexLookup.lookup(10148);
    }

    public static int F_ENEMY_HELP09() {
        return IndexLookup.lookup(10149);
    }

    public static int F_ENEMY_HELP10() {
        return IndexLookup.lookup(10150);
    }

    public static int F_ENEMY_HELP11() {
        return IndexLookup.lookup(10151);
    }

    public static int F_ENEMY_HELP12() {
        return IndexLookup.lookup(10152);
    }

    public static int F_ENEMY_HELP13() {
        return IndexLookup.lookup(10153);
    }

    public static int F_ENEMY_HELP14() {
        return IndexLookup.lookup(10154);
    }

    public static int F_ENEMY_HELP15() {
        return IndexLookup.lookup(10155);
    }

    public static int F_ENEMY_HELP16() {
        return IndexLookup.lookup(10156);
    }

    public static int F_ENEMY_HELP17() {
        return IndexLookup.lookup(10157);
    }

    public static int F_ENEMY_HELP18() {
        return IndexLookup.lookup(10158);
    }

    public static int F_ENEMY_HELP19() {
        return IndexLookup.lookup(10159);
    }

    /**
     * DEF01 to DEF28 take 10160 to 10187, so DEFnn passes 10159 + nn. For example, DEF10 passes
     * 10169.
     */
    public static int F_STR_DEF01() {
        return IndexLookup.lookup(10160);
    }

    public static int F_STR_DEF02() {
        return IndexLookup.lookup(10161);
    }

    public static int F_STR_DEF03() {
        return IndexLookup.lookup(10162);
    }

    public static int F_STR_DEF04() {
        return IndexLookup.lookup(10163);
    }

    public static int F_STR_DEF05() {
        return IndexLookup.lookup(10164);
    }

    public static int F_STR_DEF06() {
        return IndexLookup.lookup(10165);
    }

    public static int F_STR_DEF07() {
        return IndexLookup.lookup(10166);
    }

    public static int F_STR_DEF08() {
        return IndexLookup.lookup(10167);
    }

    public static int F_STR_DEF09() {
        return IndexLookup.lookup(10168);
    }

    public static int F_STR_DEF10() {
        return IndexLookup.lookup(10169);
    }

    public static int F_STR_DEF11() {
        return IndexLookup.lookup(10170);
    }

    public static int F_STR_DEF12() {
        return IndexLookup.lookup(10171);
    }

    public static int F_STR_DEF13() {
        return IndexLookup.lookup(10172);
    }

    public static int F_STR_DEF14() {
        return IndexLookup.lookup(10173);
    }

    public static int F_STR_DEF15() {
        return IndexLookup.lookup(10174);
    }

    public static int F_STR_DEF16() {
        return IndexLookup.lookup(10175);
    }

    public static int F_STR_DEF17() {
        return IndexLookup.lookup(10176);
    }

    public static int F_STR_DEF18() {
        return IndexLookup.lookup(10177);
    }

    public static int F_STR_DEF19() {
        return IndexLookup.lookup(10178);
    }

    public static int F_STR_DEF20() {
        return IndexLookup.lookup(10179);
    }

    public static int F_STR_DEF21() {
        return IndexLookup.lookup(10180);
    }

    public static int F_STR_DEF22() {
        return IndexLookup.lookup(10181);
    }

    public static int F_STR_DEF23() {
        return IndexLookup.lookup(10182);
    }

    public static int F_STR_DEF24() {
        return IndexLookup.lookup(10183);
    }

    public static int F_STR_DEF25() {
        return IndexLookup.lookup(10184);
    }

    public static int F_STR_DEF26() {
        return IndexLookup.lookup(10185);
    }

    public static int F_STR_DEF27() {
        return IndexLookup.lookup(10186);
    }

    public static int F_STR_DEF28() {
        return IndexLookup.lookup(10187);
    }

    /**
     * The four single accessors that follow, from PLAYER_UNIT_MAX through SAVE_GAME, take 10188 to
     * 10191 in source order.
     */
    public static int F_STR_PLAYER_UNIT_MAX() {
        return IndexLookup.lookup(10188);
    }

    public static int F_STR_LESS_CRYSTAL() {
        return IndexLookup.lookup(10189);
    }

    public static int F_STR_USE_SYOKAN() {
        return IndexLookup.lookup(10190);
    }

    public static int F_STR_SAVE_GAME() {
        return IndexLookup.lookup(10191);
    }

    /**
     * MAP1 to MAP4 pass 10192 to 10195, so MAPn passes 10191 + n.
     */
    public static int F_STR_MAP1() {
        return IndexLookup.lookup(10192);
    }

    public static int F_STR_MAP2() {
        return IndexLookup.lookup(10193);
    }

    public static int F_STR_MAP3() {
        return IndexLookup.lookup(10194);
    }

    public static int F_STR_MAP4() {
        return IndexLookup.lookup(10195);
    }

    /**
     * MAP_HELPn passes 10195 + n. HELP1 passes 10196, and HELP4 ends the run at 10199.
     */
    public static int F_STR_MAP_HELP1() {
        return IndexLookup.lookup(10196);
    }

    public static int F_STR_MAP_HELP2() {
        return IndexLookup.lookup(10197);
    }

    public static int F_STR_MAP_HELP3() {
        return IndexLookup.lookup(10198);
    }

    public static int F_STR_MAP_HELP4() {
        return IndexLookup.lookup(10199);
    }

    /**
     * TUTORIAL01 to TUTORIAL05 pass 10200 to 10204, so TUTORIALnn passes 10199 + nn.
     */
    public static int F_STR_TUTORIAL01() {
        return IndexLookup.lookup(10200);
    }

    public static int F_STR_TUTORIAL02() {
        return IndexLookup.lookup(10201);
    }

    public static int F_STR_TUTORIAL03() {
        return IndexLookup.lookup(10202);
    }

    public static int F_STR_TUTORIAL04() {
        return IndexLookup.lookup(10203);
    }

    public static int F_STR_TUTORIAL05() {
        return IndexLookup.lookup(10204);
    }

    /**
     * The OPTION run starts at 10209, not 10205. IDs 10205 to 10208 belong to the four SYOKAN
     * accessors at the end of the class, so the IDs do not increase steadily through the source.
     * Before adding or renumbering an entry, check the whole class for the ID you plan to use.
     */
    public static int F_STR_OPTION1() {
        return IndexLookup.lookup(10209);
    }

    public static int F_STR_OPTION2() {
        return IndexLookup.lookup(10210);
    }

    public static int F_STR_OPTION3() {
        return IndexLookup.lookup(10211);
    }

    public static int F_STR_OPTION_HELP1() {
        return IndexLookup.lookup(10212);
    }

    public static int F_STR_OPTION_HELP2() {
        return IndexLookup.lookup(10213);
    }

    public static int F_STR_OPTION_HELP3() {
        return IndexLookup.lookup(10214);
    }

    /**
     * SCORE01 to SCORE03 pass 10215 to 10217, right after OPTION_HELP3's 10214.
     */
    public static int F_STR_SCORE01() {
        return IndexLookup.lookup(10215);
    }

    public static int F_STR_SCORE02() {
        return IndexLookup.lookup(10216);
    }

    public static int F_STR_SCORE03() {
        return IndexLookup.lookup(10217);
    }

    /**
     * The two RANKING_TIME accessors and the two SCORE accessors that follow take 10218 to 10221
     * in source order.
     */
    public static int F_STR_RANKING_TIME_ERR() {
        return IndexLookup.lookup(10218);
    }

    public static int F_STR_RANKING_TIME_RESET() {
        return IndexLookup.lookup(10219);
    }

    public static int F_STR_SCORE_ZERO_ERR() {
        return IndexLookup.lookup(10220);
    }

    public static int F_STR_SCORE_SENDING() {
        return IndexLookup.lookup(10221);
    }

    /**
     * DIALOG01 to DIALOG05 pass 10222 to 10226, so DIALOGnn passes 10221 + nn.
     */
    public static int F_STR_DIALOG01() {
        return IndexLookup.lookup(10222);
    }

    public static int F_STR_DIALOG02() {
        return IndexLookup.lookup(10223);
    }

    public static int F_STR_DIALOG03() {
        return IndexLookup.lookup(10224);
    }

    public static int F_STR_DIALOG04() {
        return IndexLookup.lookup(10225);
    }

    public static int F_STR_DIALOG05() {
        return IndexLookup.lookup(10226);
    }

    /**
     * NG_WORD, NICKNAME_GUIDE and TEXT_GUIDE take the next three IDs, 10227 to 10229, one each.
     * Like every accessor here they return the lookup result, not the text itself.
     */
    public static int F_NG_WORD() {
        return IndexLookup.lookup(10227);
    }

    public static int F_STR_NICKNAME_GUIDE() {
        return IndexLookup.lookup(10228);
    }

    public static int F_STR_TEXT_GUIDE() {
        return IndexLookup.lookup(10229);
    }

    /**
     * TEXT_EDIT_ERR1 to ERR6 pass 10230 to 10235, so ERRn passes 10229 + n.
     */
    public static int F_STR_TEXT_EDIT_ERR1() {
        return IndexLookup.lookup(10230);
    }

    public static int F_STR_TEXT_EDIT_ERR2() {
        return IndexLookup.lookup(10231);
    }

    public static int F_STR_TEXT_EDIT_ERR3() {
        return IndexLookup.lookup(10232);
    }

    public static int F_STR_TEXT_EDIT_ERR4() {
        return IndexLookup.lookup(10233);
    }

    public static int F_STR_TEXT_EDIT_ERR5() {
        return IndexLookup.lookup(10234);
    }

    public static int F_STR_TEXT_EDIT_ERR6() {
        return IndexLookup.lookup(10235);
    }

    /**
     * The two CONTINUE_TITLE accessors pass 10236 and 10237. 10237 is the highest ID used in the
     * class and is where the count of 238 from 10000 ends.
     */
    public static int F_STR_CONTINUE_TITLE1() {
        return IndexLookup.lookup(10236);
    }

    public static int F_STR_CONTINUE_TITLE2() {
        return IndexLookup.lookup(10237);
    }

    /**
     * The four SYOKAN accessors fill IDs 10205 to 10208, the range the OPTION run skips. With
     * these included, every ID from 10000 to 10237 is used exactly once.
     */
    public static int F_SYOKAN01() {
        return IndexLookup.lookup(10205);
    }

    public static int F_SYOKAN02() {
        return IndexLookup.lookup(10206);
    }

    public static int F_SYOKAN_HELP01() {
        return IndexLookup.lookup(10207);
    }

    public static int F_SYOKAN_HELP02() {
        return IndexLookup.lookup(10208);
    }

    /**
     * Reads the Point's x and y and passes them to the CdRect's own contains test, returning that
     * answer unchanged. Inclusive or exclusive edges are decided by CdRect. A null r or p throws
     * NullPointerException when it is dereferenced.
     */
    public boolean CdRectContainsPoint(CdRect r, Point p) {
        return r.contains(p.x, p.y);
    }
}
