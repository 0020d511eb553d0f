package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless phone, in this JVM's class loader so the
 * tests see the game's own classes, and drives it by keys the way a player does.
 */
final class Phone
{
    /**
     * Negative codes stand for the arrows, fire and softkeys; digits and '#' go as their character
     * codes.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Phone()
    {
    }

    /** Starts the MIDlet once per JVM and waits until its loop runs. */
    static GameScreen start() throws Exception
    {
        return start("src/test/resources/test.jad", null);
    }

    /** Starts the MIDlet once per JVM, its record stores in files below home or in memory, and waits until its loop runs. */
    static synchronized GameScreen start(final String jad, final String home) throws Exception
    {
        // Only the first call starts the phone; later calls in the same JVM ignore jad and home
        // and return the running canvas.
        if (AppMidlet.instance == null)
        {
            // A daemon thread lets the test go on while the phone runs and does not keep the JVM
            // alive at its end.
            Thread t = new Thread(() -> {
                if (home != null)
                {
                    // This is set before Headless.main, so the file record stores go below home.
                    System.setProperty("user.home", home);
                }
                // The system class loader puts the game in the tests' class loader, so AppMidlet's
                // static fields are the ones the tests read.
                Headless.main(new String[] { "--appclassloader", "system", "--rms", home == null ? "memory" : "file",
                        "unnamed.GameMidlet", "--propertiesjad", jad });
            });
            t.setDaemon(true);
            t.start();
            // Waits for a canvas, at least one frame painted and a current screen.
            until("the MIDlet's loop", () -> AppMidlet.canvas != null && AppMidlet.canvas.getFrames() > 0 && current() != null);
        }
        return (GameScreen) AppMidlet.canvas;
    }

    static Displayable current()
    {
        return Display.getDisplay(AppMidlet.instance).getCurrent();
    }

    /** A state of the game that a test waits for. */
    interface Check
    {
        boolean holds() throws Exception;
    }

    /** Waits up to twenty seconds for the check to hold, else fails here. */
    static void until(String what, Check check) throws Exception
    {
        // The deadline is 20 s with a check every 5 ms; an exception thrown by the check ends the
        // wait at once.
        long end = System.currentTimeMillis() + 20000;
        while (!check.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Waits until the paused loop waits to be woken. */
    static void paused() throws Exception
    {
        // Phase 2 with the loop thread in WAITING means the pause has taken hold.
        until("the waiting loop", () -> AppMidlet.canvas.phase == 2 && AppMidlet.canvas.thread.getState() == Thread.State.WAITING);
    }

    /** Waits until the loop has run n more frames. */
    static void frames(int n) throws Exception
    {
        // The target is counted from now, so exactly n new frames are waited for.
        final int target = AppMidlet.canvas.getFrames() + n;
        until(n + " frames", () -> AppMidlet.canvas.getFrames() >= target);
    }

    /** Presses and releases a key, leaving the loop a few frames to see each. */
    static void key(int code) throws Exception
    {
        // Two frames after each event give the loop time to poll both the press and the release.
        AppMidlet.canvas.keyPressed(code);
        frames(2);
        AppMidlet.canvas.keyReleased(code);
        frames(2);
    }

    /** Waits for the widget tree with this id to be shown. */
    static void tree(int id) throws Exception
    {
        until("tree " + id, () -> WidgetTree.getLoadedId() == id);
        frames(2);
    }

    /** The node array of the shown tree. */
    static short[] nodes() throws Exception
    {
        // nodes is a private static field, hence the null owner.
        Field f = WidgetTree.class.getDeclaredField("nodes");
        f.setAccessible(true);
        return (short[]) f.get(null);
    }

    /** Id of the focused item, or -1. */
    static int focused() throws Exception
    {
        int node = WidgetTree.getCurrentNode();
        // The id sits one past the node's offset.
        return node == -1 ? -1 : nodes()[node + 1];
    }

    /** Moves the focus down, then up, until the item with this id has it. */
    static void focus(int id) throws Exception
    {
        // Up to 12 presses down, then up to 24 up, which covers the 12 taken down and 12 more
        // above the start.
        for (int i = 0; i < 12 && focused() != id; i++)
        {
            key(DOWN);
        }
        for (int i = 0; i < 24 && focused() != id; i++)
        {
            key(UP);
        }
        if (focused() != id)
        {
            throw new AssertionError("item " + id + " cannot take the focus");
        }
    }

    /** Offsets of the nodes with this id in the shown tree, in tree order. */
    static java.util.Vector find(int id) throws Exception
    {
        java.util.Vector found = new java.util.Vector();
        walk(nodes(), 0, id, found);
        return found;
    }

    private static void walk(short[] d, int n, int id, java.util.Vector found)
    {
        if (d[n + 1] == id)
        {
            found.addElement(new Integer(n));
        }
        // Flag 2 marks a node with children; their count is at offset 25.
        if (AnimationLookup.hasFlag(d, n, 2))
        {
            for (int i = 0; i < d[n + 25]; i++)
            {
                walk(d, ItemLayout.readChildIndex(d, n, i), id, found);
            }
        }
    }

    /** Label of the first node with this id in the shown tree. */
    static String label(int id) throws Exception
    {
        java.util.Vector found = find(id);
        return found.isEmpty() ? null : new String(ItemRenderer.getLabel(nodes(), ((Integer) found.elementAt(0)).intValue()));
    }

    /** Whether the first node with this id in the shown tree is visible. */
    static boolean visible(int id) throws Exception
    {
        // This throws if no node has the id.
        return AnimationLookup.isVisible(nodes(), ((Integer) find(id).elementAt(0)).intValue());
    }

    /** From a first start: the first language, sound or not, the title, the main menu. */
    static void toMainMenu(boolean sound) throws Exception
    {
        tree(45);
        key(FIRE);
        tree(1);
        if (sound)
        {
            // UP picks "yes"; fire alone keeps the default, no sound.
            key(UP);
        }
        key(FIRE);
        tree(3);
        key(FIRE);
        tree(5);
    }

    /** From the main menu: a new game named "a" in timed (41) or relaxed (42) mode, up to the first chapter's intro. */
    static void newGame(int mode) throws Exception
    {
        focus(30);
        key(FIRE);
        tree(38);
        // A single press of '2' gives the name "a".
        key('2');
        key(LEFT_SOFT);
        tree(6);
        focus(mode);
        key(FIRE);
        screen(7);
    }

    /** Waits for this screen to be on top of the stack, loaded. */
    static void screen(int id) throws Exception
    {
        GameScreen game = (GameScreen) AppMidlet.canvas;
        // The screen counts as loaded only when both the top of the stack and the progress match.
        until("screen " + id, () -> game.peek() == id && PlaybackQueue.getProgress() == -4096);
        frames(2);
    }

    /** Holds the arrow keys that move the pointer by dx and dy, and lets go of the others. */
    private static void steer(int dx, int dy)
    {
        int[] keys = { RIGHT, LEFT, DOWN, UP };
        // Each held flag lines up with the key at the same index.
        boolean[] held = { dx > 0, dx < 0, dy > 0, dy < 0 };
        for (int i = 0; i < 4; i++)
        {
            if (held[i])
            {
                AppMidlet.canvas.keyPressed(keys[i]);
            }
            else
            {
                AppMidlet.canvas.keyReleased(keys[i]);
            }
        }
    }

    /** Moves the pointer with the arrow keys over scene entry e, or with e -1 into the top left corner. */
    static void pointAt(int e) throws Exception
    {
        GameScreen game = (GameScreen) AppMidlet.canvas;
        for (int i = 0; i < 100; i++)
        {
            int[] at = game.getPosition();
            // For -1, no entry may be hit and the pointer must rest at 0,0.
            if (game.findHit(at, false) == e && (e >= 0 || game.posX == 0 && game.posY == 0))
            {
                return;
            }
            // A box far off the top left keeps the pointer moving up and left until it stops in
            // the corner.
            int[] box = e < 0 ? new int[] { -999, -999, 0, 0 } : game.getCellData(game.frameTable[e]);
            // These are centre to centre distances: a box at 40,60 of 20x10 has its centre at
            // 50,65; against a 4x4 pointer at 10,10 (centre 12,12), dx is 38 and dy is 53.
            int dx = box[0] + box[2] / 2 - (at[0] + at[2] / 2);
            int dy = box[1] + box[3] / 2 - (at[1] + at[3] / 2);
            // held longer the farther it is, then let go until it rests
            steer(Math.abs(dx) > 1 ? dx : 0, Math.abs(dy) > 1 ? dy : 0);
            // Held 1 to 6 frames; for dy 53 it is 53/8 = 6.
            frames(Math.max(1, Math.min(6, Math.max(Math.abs(dx), Math.abs(dy)) / 8)));
            steer(0, 0);
            frames(2);
        }
        throw new AssertionError("the pointer does not reach entry " + e);
    }

    /** Entries of the scene in this state (top byte), special objects included or not. */
    static java.util.Vector entries(int state, boolean special)
    {
        GameScreen game = (GameScreen) AppMidlet.canvas;
        java.util.Vector found = new java.util.Vector();
        for (int e = 0; e < game.frameTable.length; e++)
        {
            if (game.frameTable[e] >> 24 == state && game.isMatchingType(game.frameTable[e]) == special)
            {
                found.addElement(new Integer(e));
            }
        }
        return found;
    }

    /** A private field of the game, read as the screen shows it. */
    static Object get(Class owner, String name) throws Exception
    {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(AppMidlet.canvas);
    }

    static int field(Class owner, String name) throws Exception
    {
        return ((Integer) get(owner, name)).intValue();
    }

    /** Types a code on the keypad: '#' and the digits. */
    static void cheat(String code) throws Exception
    {
        for (int i = 0; i < code.length(); i++)
        {
            // Each char widens to its code, the one the game gets from the keypad.
            key(code.charAt(i));
        }
        frames(3);
    }

    /** Closes the award, tip and story boxes that stop the play. */
    static void dismiss() throws Exception
    {
        GameScreen game = (GameScreen) AppMidlet.canvas;
        // At most ten presses, so a box that never closes does not loop forever.
        for (int i = 0; i < 10 && game.isActive(); i++)
        {
            key(FIRE);
        }
    }

    /** Finds, one after the other, the scene's unfound entries in these states that are no special objects. */
    static void findAll(int... states) throws Exception
    {
        GameScreen game = (GameScreen) AppMidlet.canvas;
        for (int k = 0; k < states.length; k++)
        {
            java.util.Vector listed = entries(states[k], false);
            // The search stops once the scene leaves state 1.
            for (int i = 0; i < listed.size() && game.getState() == 1; i++)
            {
                dismiss();
                pointAt(((Integer) listed.elementAt(i)).intValue());
                key(FIRE);
                frames(60);
            }
        }
        frames(5);
    }

    /** Wins the scene by the game's own code, once no award box holds the play. */
    static void win() throws Exception
    {
        GameScreen game = (GameScreen) AppMidlet.canvas;
        // The code wins the scene.
        cheat("#3738");
        until("the scene's end", () -> {
            // Boxes are dismissed inside the wait, because an award box would otherwise hold the
            // scene short of state 3.
            dismiss();
            return game.getState() == 3;
        });
    }

    /** From the scene list: the chosen scene loaded and entered. */
    static void enterScene() throws Exception
    {
        key(FIRE);
        screen(8);
        key(FIRE);
        screen(7);
    }

    /** From a chapter's intro: the scene list, then the first free scene loaded and entered. */
    static void enterFirstScene() throws Exception
    {
        key(FIRE);
        screen(7);
        enterScene();
    }

    /** The colours of a part of the screen as the game paints it now. */
    static int[] pixels(int x, int y, int w, int h)
    {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(AppMidlet.canvas.getWidth(),
                AppMidlet.canvas.getHeight());
        // The game paints into an image of the canvas size, so the colours do not depend on the
        // phone's own screen.
        AppMidlet.canvas.paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        return rgb;
    }

    /** The colours, the text's black aside, in the box around the first line of black text on the screen. */
    static java.util.Set<Integer> behindFirstLine()
    {
        int w = AppMidlet.canvas.getWidth(), h = AppMidlet.canvas.getHeight();
        int[] p = pixels(0, 0, w, h);
        int top = -1, bottom = h, left = w, right = 0;
        // Stops at the first row without black after a row with black; if the black reaches the
        // last row, bottom stays h.
        for (int y = 0; y < h && bottom == h; y++)
        {
            boolean text = false;
            for (int x = 0; x < w; x++)
            {
                if ((p[y * w + x] & 0xFFFFFF) == 0)
                {
                    text = true;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
            if (text && top < 0)
            {
                top = y;
            }
            else if (!text && top >= 0)
            {
                bottom = y;
            }
        }
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        // With no black on the screen, left stays w and right 0, so nothing is read and the set
        // stays empty.
        for (int y = top; y < bottom; y++)
        {
            for (int x = left; x <= right; x++)
            {
                if ((p[y * w + x] & 0xFFFFFF) != 0)
                {
                    colours.add(p[y * w + x] & 0xFFFFFF);
                }
            }
        }
        return colours;
    }

    /** Turns the phone's screen to w x h and lets the game see it. */
    static void rotate(int w, int h) throws Exception
    {
        org.microemu.device.j2se.J2SEDeviceDisplay display = (org.microemu.device.j2se.J2SEDeviceDisplay)
                org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new org.microemu.device.impl.Rectangle(0, 0, w, h));
        display.setDisplayPaintable(new org.microemu.device.impl.Rectangle(0, 0, w, h));
        // Both rectangles are set before sizeChanged, and 12 frames let the game lay out again.
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        frames(12);
    }
}
