/*
 * Checks that each of the three worlds gets chack and help menu id arrays of equal length, six
 * long for world 2 and five otherwise, with the same entries at the end in every world.
 */
package jp.brivibex.game.brew;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brivibex.game.BaseScene;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.TextResources;

@RunWith(RobolectricTestRunner.class)
public class BrewStageTest {

    @Test
    public void eachWorldGetsItsOwnMenusWithUltrasExtraEntry() {
        BaseScene.initParams();
        for (int world = 0; world < 3; world++) {
            // As the title chooses a world.
            BaseScene.setParams(0, world);
            GameData.setMode(world);
            int[] chack = BrewStage.getChackMenuIds();
            int[] help = BrewStage.getHelpMenuIds();
            assertEquals(world == 2 ? 6 : 5, chack.length);
            assertEquals(chack.length, help.length);
            // World 2's extra entry sits at index 3 and pushes MENU2 to index 4. With five
            // entries, index 3 is itself the second last, so MENU2 is expected there.
            assertEquals(world == 2 ? TextResources.F_STR_CHACK_MENU5() : TextResources.F_STR_CHACK_MENU2(), chack[3]);
            assertEquals(TextResources.F_STR_CHACK_MENU2(), chack[chack.length - 2]);
            assertEquals(TextResources.F_STR_MENU_HELP2(), help[help.length - 1]);
        }
    }
}
