/*
 * Runs another JVM whose life saves a won first scene and then cuts record "a" to five bytes. It
 * then starts the phone on the same file stores and checks that the name survives while the rest
 * holds defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class DamagedSaveTest
{
    @Test
    public void aRecordCutOffAfterTheNameKeepsTheNameAndLeavesTheDefaultsForTheRest() throws Exception
    {
        File home = java.nio.file.Files.createTempDirectory("damaged").toFile();
        assertEquals(0, Life.run(home.getAbsolutePath(), "damage"));

        GameScreen game = Phone.start("src/test/resources/test.jad", home.getAbsolutePath());
        // The earlier life already stored the language choice, so the boot starts at tree 1 and
        // not at the language list.
        Phone.tree(1);
        Phone.key(Phone.FIRE);
        Phone.tree(3);
        Phone.key(Phone.FIRE);
        Phone.tree(5);
        assertEquals("a", new String(game.getPlayerName()));
        assertTrue(Phone.visible(28));
        // ALF is the first of the default high scores, as MenuTest shows.
        assertEquals("ALF", new String(game.values[0]));
        assertEquals(10, game.keys.length);
        assertEquals(0, game.states[0][0]);
    }
}
