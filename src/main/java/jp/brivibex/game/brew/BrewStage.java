/*
 * Gathers per-revision game constants and tables in one place: most getters hand three candidates
 * to SelectRevision, in the order catalog, premier, ultra, so the value returned follows
 * GameData.mode at call time. Menu string-id arrays are built in static initializers and refilled
 * on each call from the F_STR_ getters of the current mode, then returned as the shared static
 * array itself. The gzip getters index D_GZIP_TABLE by mode directly instead of going through
 * SelectRevision. The fixed tables at the end of the class are the same for every revision and are
 * plain public statics read by index.
 */
package jp.brivibex.game.brew;

import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.brew.api.BrewObject;
import jp.brivibex.game.cd.brew.model.BrewGame;
import jp.brivibex.game.cd.brew.data.header.defCrystal_gd;
import jp.brivibex.game.cd.brew.data.header.defImage_Monster;
import jp.brivibex.game.cd.brew.data.header.defImage_common;
import jp.brivibex.game.cd.brew.data.header.defImage_game;
import jp.brivibex.game.cd.brew.data.header.defImage_localize;
import jp.brivibex.game.cd.brew.data.header.defImage_map1A;
import jp.brivibex.game.cd.brew.data.header.defSpf;
import jp.brivibex.game.cd.brew.game.table.GameTables;
import jp.brivibex.game.cd.brew.game.table.defGameData;
import jp.brivibex.game.cd.brew.game.table.defGameParam;
import jp.brivibex.game.cd.brew.game.table.defGameTable;
import jp.brivibex.game.cd.brew.game.k2.defAccelKey;
import jp.brivibex.game.cd.brew.game.k2.defCursor;
import jp.brivibex.game.cd.brew.game.k2.defCyrstalSyatem;
import jp.brivibex.game.cd.brew.game.k2.defEnemy;
import jp.brivibex.game.cd.brew.game.k2.defEnemyHistory;
import jp.brivibex.game.cd.brew.game.k2.defFillWindow;
import jp.brivibex.game.cd.brew.game.k2.defGameMenu;
import jp.brivibex.game.cd.brew.game.k2.defGraphics;
import jp.brivibex.game.cd.brew.game.k2.defIconWindow;
import jp.brivibex.game.cd.brew.game.k2.defInit;
import jp.brivibex.game.cd.brew.game.k2.defLoadStage;
import jp.brivibex.game.cd.brew.game.k2.defMessageWindow;
import jp.brivibex.game.cd.brew.game.k2.defMist;
import jp.brivibex.game.cd.brew.game.k2.defPerticleAnime;
import jp.brivibex.game.cd.brew.game.k2.defResultWindow;
import jp.brivibex.game.cd.brew.game.k2.defShot;
import jp.brivibex.game.cd.brew.game.k2.defStage;
import jp.brivibex.game.cd.brew.game.k2.defSyokan;
import jp.brivibex.game.cd.brew.game.k2.defSyokanAnime;
import jp.brivibex.game.cd.brew.game.k2.defSyokanAnimeW1;
import jp.brivibex.game.cd.brew.game.k2.defTower;
import jp.brivibex.game.cd.brew.game.k2.defTutorial;
import jp.brivibex.game.cd.brew.game.k2.defWall;

public class BrewStage extends BrewGame implements BrewObject, defCrystal_gd,
    defImage_Monster, defImage_common, defImage_game, defImage_localize,
    defImage_map1A, defSpf, defGameTable, defGameParam, defGameData, defAccelKey, defCursor,
    defCyrstalSyatem, defEnemy, defEnemyHistory, defFillWindow, defGameMenu,
    defGraphics, defIconWindow, defInit, defLoadStage, defMessageWindow,
    defMist, defPerticleAnime, defResultWindow, defShot, defStage, defSyokan,
    defSyokanAnime, defSyokanAnimeW1, defTower, defTutorial, defWall
{
    /**
     * Gives the length, trailing 0 included, of the array getChackMenuIds returns: 5, 5 and 6
     * match the catalog, premier and ultra arrays below.
     */
    public static final int getChackMenuCount()
    {
        return (Integer) SelectRevision(5, 5, 6);
    }
    
    /**
     * One fixed-length array per revision; getChackMenuIds rewrites the chosen one in place, so
     * the lengths set in the static block (5, 5, 6) must cover every slot it writes.
     */
    private static int[] CHACK_MENU_IDS_CATALOG;
    private static int[] CHACK_MENU_IDS_PREMIER;
    private static int[] CHACK_MENU_IDS_ULTRA;
    
    static  
    {
        // The first fill calls the same F_STR_ getters as getChackMenuIds. Each array ends with 0
        // after its ids, and only the ultra array adds F_STR_CHACK_MENU5, ahead of MENU2.
        CHACK_MENU_IDS_CATALOG = (new int[]
        {
            F_STR_CHACK_MENU1(), F_STR_CHACK_MENU3(), F_STR_CHACK_MENU4(), F_STR_CHACK_MENU2(), 0
        });
        CHACK_MENU_IDS_PREMIER = (new int[]
        {
            F_STR_CHACK_MENU1(), F_STR_CHACK_MENU3(), F_STR_CHACK_MENU4(), F_STR_CHACK_MENU2(), 0
        });
        CHACK_MENU_IDS_ULTRA = (new int[]
        {
            F_STR_CHACK_MENU1(), F_STR_CHACK_MENU3(), F_STR_CHACK_MENU4(), F_STR_CHACK_MENU5(), F_STR_CHACK_MENU2(), 0
        });
    }

    // String ids are re-read each call so the current revision's table is up to date
    public static final int[] getChackMenuIds()
    {
        // Only the array for the current mode is refreshed; the other two keep the ids from their
        // last refresh. A mode other than 0, 1 or 2 refreshes nothing but still reaches
        // SelectRevision.
        switch (GameData.mode)
        {
            case 0:
                CHACK_MENU_IDS_CATALOG[0] = F_STR_CHACK_MENU1();
                CHACK_MENU_IDS_CATALOG[1] = F_STR_CHACK_MENU3();
                CHACK_MENU_IDS_CATALOG[2] = F_STR_CHACK_MENU4();
                CHACK_MENU_IDS_CATALOG[3] = F_STR_CHACK_MENU2();
                CHACK_MENU_IDS_CATALOG[4] = 0;
                break;

            case 1:
                CHACK_MENU_IDS_PREMIER[0] = F_STR_CHACK_MENU1();
                CHACK_MENU_IDS_PREMIER[1] = F_STR_CHACK_MENU3();
                CHACK_MENU_IDS_PREMIER[2] = F_STR_CHACK_MENU4();
                CHACK_MENU_IDS_PREMIER[3] = F_STR_CHACK_MENU2();
                CHACK_MENU_IDS_PREMIER[4] = 0;
                break;

            case 2:
                CHACK_MENU_IDS_ULTRA[0] = F_STR_CHACK_MENU1();
                CHACK_MENU_IDS_ULTRA[1] = F_STR_CHACK_MENU3();
                CHACK_MENU_IDS_ULTRA[2] = F_STR_CHACK_MENU4();
                CHACK_MENU_IDS_ULTRA[3] = F_STR_CHACK_MENU5();
                CHACK_MENU_IDS_ULTRA[4] = F_STR_CHACK_MENU2();
                CHACK_MENU_IDS_ULTRA[5] = 0;
                break;
        }
        // Returns the static array, not a copy, so a caller's writes are seen by the next caller
        // until the next refresh overwrites those slots.
        return (int[])SelectRevision(CHACK_MENU_IDS_CATALOG, CHACK_MENU_IDS_PREMIER, CHACK_MENU_IDS_ULTRA);
    }

    /**
     * Each help array has the same length as the chack menu array of its revision (5, 5, 6).
     * Positions 0 and 3, and also 4 for ultra, hold -1 instead of an F_STR_MENU_HELP id.
     */
    private static int HELP_MENU_IDS_CATALOG[];
    private static int HELP_MENU_IDS_PREMIER[];
    private static int HELP_MENU_IDS_ULTRA[];
    
    static  
    {
        HELP_MENU_IDS_CATALOG = (new int[]
        {
            -1, F_STR_MENU_HELP2(), F_STR_MENU_HELP4(), -1, F_STR_MENU_HELP2()
        });
        HELP_MENU_IDS_PREMIER = (new int[]
        {
            -1, F_STR_MENU_HELP2(), F_STR_MENU_HELP4(), -1, F_STR_MENU_HELP2()
        });
        HELP_MENU_IDS_ULTRA = (new int[]
        {
            -1, F_STR_MENU_HELP2(), F_STR_MENU_HELP4(), -1, -1, F_STR_MENU_HELP2()
        });
    }

    public static final int[] getHelpMenuIds()
    {
        // Unlike getChackMenuIds, the switch itself picks the array here, so any mode outside 0 to
        // 2 falls through to null and callers must check for it.
        switch (GameData.mode)
        {
            case 0:
                HELP_MENU_IDS_CATALOG[0] = -1;
                HELP_MENU_IDS_CATALOG[1] = F_STR_MENU_HELP2();
                HELP_MENU_IDS_CATALOG[2] = F_STR_MENU_HELP4();
                HELP_MENU_IDS_CATALOG[3] = -1;
                HELP_MENU_IDS_CATALOG[4] = F_STR_MENU_HELP2();
                return HELP_MENU_IDS_CATALOG;

            case 1:
                HELP_MENU_IDS_PREMIER[0] = -1;
                HELP_MENU_IDS_PREMIER[1] = F_STR_MENU_HELP2();
                HELP_MENU_IDS_PREMIER[2] = F_STR_MENU_HELP4();
                HELP_MENU_IDS_PREMIER[3] = -1;
                HELP_MENU_IDS_PREMIER[4] = F_STR_MENU_HELP2();
                return HELP_MENU_IDS_PREMIER;

            case 2:
                HELP_MENU_IDS_ULTRA[0] = -1;
                HELP_MENU_IDS_ULTRA[1] = F_STR_MENU_HELP2();
                HELP_MENU_IDS_ULTRA[2] = F_STR_MENU_HELP4();
                HELP_MENU_IDS_ULTRA[3] = -1;
                HELP_MENU_IDS_ULTRA[4] = -1;
                HELP_MENU_IDS_ULTRA[5] = F_STR_MENU_HELP2();
                return HELP_MENU_IDS_ULTRA;
        }
        return null;
    }

    /**
     * Each scalar getter below boxes three ints and casts back the one SelectRevision returns; in
     * mode 2, for example, this yields 35, while modes 0 and 1 both give 32.
     */
    public static final int getTimerLimit()
    {
        return (Integer) SelectRevision(32, 32, 35);
    }

    public static final int getEnemyKindCount()
    {
        return (Integer) SelectRevision(6, 6, 12);
    }

    public static final int[][] getRevisionTable()
    {
        return (int[][])SelectRevision(revisionTable_ar1, revisionTable_ar2, revisionTable_ar3);
    }

    public static final int[] getGameTable1()
    {
        // Carries no revision choice of its own; any per-mode selection happens inside GameTables.
        return GameTables.getTable();
    }

    public static final int[][] getGameTable2()
    {
        return GameTables.getTables();
    }

    public static final int[] getBossPositions()
    {
        return (int[])SelectRevision(bossTexturePos_ar1, bossTexturePos_ar2, bossTexturePos_ar3);
    }

    public static final int getStageOffset()
    {
        return (Integer) SelectRevision(0, 19, 50);
    }

    public static final int getStartLife()
    {
        return (Integer) SelectRevision(4, 4, 45);
    }

    public static final int getSpawnRate()
    {
        return (Integer) SelectRevision(11, 9, 8);
    }

    public static final int getBossHitCount()
    {
        return (Integer) SelectRevision(36, 31, 33);
    }

    public static final int[][] getSyokanParameters()
    {
        return (int[][])SelectRevision(getSyokanParameterTbl_ar1, getSyokanParameterTbl_ar2, getSyokanParameterTbl_ar3);
    }

    public static final int[][] getHitEffectTable()
    {
        return (int[][])SelectRevision(getHitEffTbl_w1_ar, getHitEffTbl_w2_ar, getHitEffTbl_w3_ar);
    }

    public static final int[][] getHitEffectPosTable()
    {
        // Revisions two and three both receive the _ar2 table, so ultra reuses premier's
        // positions; getHitPlayerTexture and getTutorialSteps pass their _ar2 table twice in the
        // same way.
        return (int[][])SelectRevision(TEXTUR_HIT_EFT_POS_TBL_ar1, TEXTUR_HIT_EFT_POS_TBL_ar2, TEXTUR_HIT_EFT_POS_TBL_ar2);
    }

    public static final int[] getHitPlayerTexture()
    {
        return (int[])SelectRevision(TEXTUR_HIT_PLAYER_ar1, TEXTUR_HIT_PLAYER_ar2, TEXTUR_HIT_PLAYER_ar2);
    }

    public static final int getFrameCountA()
    {
        return (Integer) SelectRevision(3, 3, 4);
    }

    public static final int getScreenHeight()
    {
        return (Integer) SelectRevision(148, 188, 188);
    }

    public static final int getScrollLimit()
    {
        return (Integer) SelectRevision(90, 50, 50);
    }

    public static final int getLevelA()
    {
        return (Integer) SelectRevision(3, 4, 4);
    }

    public static final int getLevelB()
    {
        return (Integer) SelectRevision(3, 4, 4);
    }

    public static final int getShotDelay()
    {
        return (Integer) SelectRevision(9, 0, 7);
    }

    public static final int getEnemyDelay()
    {
        return (Integer) SelectRevision(13, 10, 10);
    }

    public static final int getWallGap()
    {
        return (Integer) SelectRevision(50, 70, 70);
    }

    public static final int getMistCount()
    {
        return (Integer) SelectRevision(9, 9, 8);
    }

    public static final int getMapWidth()
    {
        return (Integer) SelectRevision(206, 206, 212);
    }

    public static final int getMapHeight()
    {
        return (Integer) SelectRevision(80, 102, 102);
    }

    public static final int getTowerLevel()
    {
        return (Integer) SelectRevision(0, 3, 3);
    }

    public static final int getStageIndex()
    {
        // Catalog returns -1, so a caller that uses this value as an array index must handle that
        // case before indexing.
        return (Integer) SelectRevision(-1, 5, 6);
    }

    public static final int getLastStageIndex()
    {
        return (Integer) SelectRevision(6, 7, 9);
    }

    public static final int getPlayerSpeed()
    {
        return (Integer) SelectRevision(120, 142, 142);
    }

    public static final int getSpriteTableCount()
    {
        // Each count getter resolves its table again on every call, so the count matches the table
        // the paired getter returns under the same mode.
        return getSpriteTable().length;
    }

    public static final int getPatternTableCount()
    {
        return getPatternTable().length;
    }

    public static final int getRectTableCount()
    {
        return getRectTable().length;
    }

    public static final int getFrameTableCount()
    {
        return getFrameTable().length;
    }

    public static final int[][] getSpriteTable()
    {
        return (int[][])SelectRevision(spriteTable_ar1, spriteTable_ar2, spriteTable_ar3);
    }

    public static final int[][] getPatternTable()
    {
        return (int[][])SelectRevision(patternTable_ar1, patternTable_ar2, patternTable_ar3);
    }

    public static final int[][] getRectTable()
    {
        return (int[][])SelectRevision(rectTable_ar1, rectTable_ar2, rectTable_ar3);
    }

    public static final int[][] getFrameTable()
    {
        return (int[][])SelectRevision(frameTable_ar1, frameTable_ar2, frameTable_ar3);
    }

    public static final int[] getShotParams()
    {
        return (int[])SelectRevision(shotParams_ar1, shotParams_ar2, shotParams_ar3);
    }

    public static final int[] getPathCounts()
    {
        return (int[])SelectRevision(enemyParams_ar1, enemyParams_ar2, enemyParams_ar3);
    }

    /**
     * Indexes D_GZIP_TABLE by GameData.mode directly rather than through SelectRevision, so
     * revision must be a valid first index. Keep j below getGzipLength(i).
     */
    public static final int getGzipValue(int i, int j)
    {
        return D_GZIP_TABLE[GameData.mode][i][j];
    }

    public static final int getGzipLength(int i)
    {
        // There is no fallback here: a mode or i out of range throws
        // ArrayIndexOutOfBoundsException rather than returning a default.
        return D_GZIP_TABLE[GameData.mode][i].length;
    }

    public static final int getCurrentStageIndex()
    {
        // Returns the same value as getLastStageIndex (6, 7 or 9 by revision); getNextStageIndex
        // adds one to give 7, 8 or 10.
        return getLastStageIndex();
    }

    public static final int getNextStageIndex()
    {
        return getLastStageIndex() + 1;
    }

    public static final int[] getSyokanFrames()
    {
        return (int[])SelectRevision(syokanFrames_ar1, syokanFrames_ar2, syokanFrames_ar3);
    }

    public static final int[][][] getShotTables()
    {
        return (int[][][])SelectRevision(shotTables_ar1, shotTables_ar2, shotTables_ar3);
    }

    public static final int[] getTutorialSteps()
    {
        return (int[])SelectRevision(tutorialSteps_ar1, tutorialSteps_ar2, tutorialSteps_ar2);
    }

    public static final int[] getSyokanSteps()
    {
        return (int[])SelectRevision(syokanSteps_ar1, syokanSteps_ar2, syokanSteps_ar3);
    }

    /**
     * Holds the five values set in the static block below; the field is a plain public static, so
     * every reader shares one array.
     */
    public static int[] defaultParams;

    static 
    {
        int arrayOfInt[] = new int[5];
        arrayOfInt[0] = 100;
        arrayOfInt[1] = 200;
        arrayOfInt[2] = 1;
        arrayOfInt[3] = 1000;
        arrayOfInt[4]=30;
        defaultParams = arrayOfInt;
    }

    /**
     * Six rows of four values; they pair up as rows 0 and 3, 1 and 4, 2 and 5, with equal third
     * and fourth columns inside each pair.
     */
    public static final int spriteRectTable[][] = 
    {
        {
            0, 157, 145, 71
        }, {
            300, 113, 84, 42
        }, {
            0, 315, 212, 68
        }, {
            145, 157, 145, 71
        }, {
            215, 113, 84, 42
        }, {
            0, 246, 212, 68
        }
    };

    /**
     * Rows are padded with -1 to six slots: rows 0 to 3 hold four indices, while row 4 fills all
     * six and starts with 2, 3 like row 1.
     */
    public static final int frameIndexTable[][] = 
    {
        {
            10, 11, 12, 13, -1, -1
        }, {
            2, 3, 4, 5, -1, -1
        }, {
            14, 15, 16, 17, -1, -1
        }, {
            6, 7, 8, 9, -1, -1
        }, {
            2, 3, 18, 19, 20, 21
        }
    };

    /**
     * Row 0 is new int[3], so it is all zeros; rows 1 to 3 hold 12 to 20 in consecutive runs of
     * three.
     */
    public static final int hitFrameTable[][] = 
    {
        new int[3], {
            12, 13, 14
        }, {
            15, 16, 17
        }, {
            18, 19, 20
        }
    };

    /**
     * Same shape as hitFrameTable: an all-zero row 0 from new int[3], then three rows of three
     * ints each.
     */
    public static final int colorTable[][] = 
    {
        new int[3], {
            42879, 0x10af8c, 0x23b597
        }, {
            0x494949, 0x545454, 0x5f5f5f
        }, {
            0xdf6600, 0xe87c15, 0xf18e2f
        }
    };

    /**
     * Row 0 starts with -1 and is otherwise zero. bossStatsTable keeps the first three columns of
     * every row and raises the last two, e.g. row 1 goes from 15, 15 to 20, 20 and row 3 from 32,
     * 60 to 43, 80.
     */
    public static final int enemyStatsTable[][] = 
    {
        new int[] {
            -1, 0, 0, 0, 0
        }, new int[] {
            2, 3, 3, 15, 15
        }, new int[] {
            4, 8, 4, 32, 32
        }, new int[] {
            8, 8, 4, 32, 60
        }
    };

    public static final int bossStatsTable[][] = 
    {
        new int[] {
            -1, 0, 0, 0, 0
        }, new int[] {
            2, 3, 3, 20, 20
        }, new int[] {
            4, 8, 4, 43, 43
        }, new int[] {
            8, 8, 4, 43, 80
        }
    };

    /**
     * Shares 0, 7, 1 with syokanStepTable and differs only in the last entry, 5 against 9.
     */
    public static final int bossSpeedTable[] = {
        0, 7, 1, 5
    };

    /**
     * Rows 0 to 2 equal those of enemyStatsTable, and row 3 repeats row 1 with its first column
     * set to 0; shotStatsTable2 mirrors this pattern against bossStatsTable.
     */
    public static final int shotStatsTable[][] = 
    {
        new int[] {
            -1, 0, 0, 0, 0
        }, new int[] {
            2, 3, 3, 15, 15
        }, new int[] {
            4, 8, 4, 32, 32
        }, new int[] {
            0, 3, 3, 15, 15
        }
    };

    public static final int shotStatsTable2[][] = 
    {
        new int[] {
            -1, 0, 0, 0, 0
        }, new int[] {
            2, 3, 3, 20, 20
        }, new int[] {
            4, 8, 4, 43, 43
        }, new int[] {
            0, 3, 3, 20, 20
        }
    };

    public static final int syokanStepTable[] = {
        0, 7, 1, 9
    };
    /**
     * Row 2 equals row 3 of shotStatsTable. syokanTable2 holds the same first three columns with
     * larger last two, 32 becoming 43 and 15 becoming 20, as in shotStatsTable2.
     */
    public static final int syokanTable1[][] = 
    {
        new int[] {
            -1, 0, 0, 0, 0
        }, new int[] {
            6, 5, 5, 32, 32
        }, new int[] {
            0, 3, 3, 15, 15
        }
    };

    public static final int syokanTable2[][] = 
    {
        new int[] {
            -1, 0, 0, 0, 0
        }, new int[] {
            6, 5, 5, 43, 43
        }, new int[] {
            0, 3, 3, 20, 20
        }
    };

    /**
     * Holds three entries, where bossSpeedTable and syokanStepTable hold four.
     */
    public static final int syokanTable3[] = {
        0, 0, 9
    };
    
}
