/*
 * Shares one game across tests run in name order: a rotates the main menu to 220 by 176 and back,
 * and b starts a new game and rotates inside its first scene.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RotationTest
{
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Phone.start();
        Phone.toMainMenu(false);
    }

    @Test
    public void a_aWideScreenLaysTheMenuAndItsSoftkeysOutAgainAndBack() throws Exception
    {
        Phone.rotate(220, 176);
        assertTrue(GameScreen.isLandscape());
        assertEquals(220, game.width);
        assertEquals(11, WidgetTree.getFlags());
        assertEquals(220, Phone.nodes()[5]);
        // the list no longer fits, and the arrow under it stands at its middle
        int[] p = Phone.pixels(0, 0, 220, 176);
        int min = 220, max = -1;
        for (int i = 0; i < p.length; i++)
        {
            if ((p[i] & 0xFFFFFF) == 0x203050)
            {
                min = Math.min(min, i % 220);
                max = Math.max(max, i % 220);
            }
        }
        assertEquals(219, min + max);
        Phone.rotate(176, 220);
        assertFalse(GameScreen.isLandscape());
        assertEquals(1, WidgetTree.getFlags());
        assertEquals(176, Phone.nodes()[5]);
    }

    @Test
    public void b_inASceneTheViewIsCentredAgain() throws Exception
    {
        Phone.newGame(41);
        Phone.enterFirstScene();
        // viewWidth is the screen width with 12 fraction bits: 176 << 12 = 720896 and 220 << 12 =
        // 901120.
        assertEquals(176 << 12, game.viewWidth);
        Phone.rotate(220, 176);
        assertEquals(220 << 12, game.viewWidth);
        Phone.rotate(176, 220);
        assertEquals(176 << 12, game.viewWidth);
    }
}
