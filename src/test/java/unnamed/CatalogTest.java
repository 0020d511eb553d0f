/*
 * Checks the more-games entry of the main menu: opening it locks input, the right softkey closes
 * the question with no request, and the left softkey hands the catalogue address named by the JAD
 * to the phone; both answers unlock input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Started with a JAD that names a games catalogue on this machine.
 */
public class CatalogTest
{
    @Test
    public void moreGamesIsShownAndOnlyYesHandsTheUrlToThePhone() throws Exception
    {
        final java.util.Vector requests = new java.util.Vector();
        // Every message the emulator reports is recorded here, so a platform request shows up as
        // one entry.
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> requests.addElement(text));
        Phone.start("src/test/resources/catalog.jad", null);
        Phone.toMainMenu(false);
        assertTrue(Phone.visible(33));
        Phone.focus(33);
        Phone.key(Phone.FIRE);
        Phone.tree(24);
        assertTrue(GameScreen.inputLocked);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(5);
        assertFalse(GameScreen.inputLocked);
        // Ten frames give a late request time to appear before the count is checked.
        Phone.frames(10);
        assertEquals(0, requests.size());
        Phone.focus(33);
        Phone.key(Phone.FIRE);
        Phone.tree(24);
        Phone.key(Phone.LEFT_SOFT);
        Phone.tree(5);
        assertFalse(GameScreen.inputLocked);
        Phone.until("the platform request", () -> requests.size() == 1);
        assertTrue(((String) requests.elementAt(0)).endsWith(" http://localhost:8080/games"));
    }
}
