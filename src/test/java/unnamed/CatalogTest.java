package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Started with a JAD that names a games catalogue on this machine.
 */
public class CatalogTest
{
    @Test
    public void moreGamesIsShownAndBothAnswersGoBackToTheMenu() throws Exception
    {
        Phone.start("src/test/resources/catalog.jad");
        Phone.toMainMenu();
        assertTrue(Phone.visible(33));
        Phone.focus(33);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(24));
        assertTrue(GameScreen.inputLocked);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.tree(5));
        assertFalse(GameScreen.inputLocked);
        Phone.focus(33);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(24));
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.tree(5));
        assertFalse(GameScreen.inputLocked);
    }
}
