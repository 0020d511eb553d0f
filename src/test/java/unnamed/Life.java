package unnamed;

/**
 * An earlier life of the phone, run in a JVM of its own so that the next start begins with
 * nothing but the record stores: java unnamed.Life home scenario.
 */
public class Life
{
    public static void main(String[] args) throws Exception
    {
        GameScreen game = Phone.start("src/test/resources/test.jad", args[0]);
        Phone.tree(45);
        if (args[1].equals("play"))
        {
            // French, sound on, a new timed game whose first scene is won, back to the menu
            Phone.key(Phone.DOWN);
            Phone.key(Phone.FIRE);
            Phone.tree(1);
            Phone.key(Phone.UP);
            Phone.key(Phone.FIRE);
            Phone.tree(3);
            Phone.key(Phone.FIRE);
            Phone.tree(5);
            Phone.newGame(41);
            Phone.enterFirstScene();
            Phone.findAll(2);
            Phone.key(Phone.RIGHT_SOFT);
            Phone.screen(4);
            Phone.tree(5);
            // the high-score insert of a finished story, which saves at once
            game.showMessage("ZED".toCharArray(), 20000);
        }
        AppMidlet.instance.destroyApp(true);
        Thread.sleep(1000);
        if (args[1].equals("damage"))
        {
            // after the game's last save: a record "a" that ends inside the player's name
            try
            {
                javax.microedition.rms.RecordStore.deleteRecordStore("a");
            }
            catch (javax.microedition.rms.RecordStoreNotFoundException e)
            {
            }
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("a", true);
            store.addRecord(new byte[] { 0, 5, 'Z' }, 0, 3);
            store.closeRecordStore();
        }
        System.exit(game.states == null ? 1 : 0);
    }

    /** Runs a life in another JVM and waits for it to end. */
    static int run(String home, String scenario) throws Exception
    {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "unnamed.Life", home, scenario);
        pb.redirectErrorStream(true);
        pb.redirectOutput(new java.io.File(home, scenario + ".log"));
        return pb.start().waitFor();
    }
}
