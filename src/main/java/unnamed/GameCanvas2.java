/*
 * Runs the game at a fixed 50 ms step and paints debug rows over it. While running is set, run
 * applies any code matched on the keypad, refreshes the key snapshot, calls onFrame under the
 * monitor that paint also holds, flushes, handles the GameLoop pause phases under its lock, then
 * sleeps out the frame. handleCheatKey runs on the key thread and passes a match to the loop only
 * as pendingCommand, an index into codes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameCanvas2
extends KeyStateBase {
    private int frames;
    private long lastFrameTime;
    /**
     * Three overlay rows: row 0 frames per second, row 1 free memory, row 2 total memory; a null
     * row is hidden.
     */
    private char[][] statusLines;
    /**
     * Index of a matched code, or -1 when none waits; set by handleCheatKey and cleared by run
     * after acting on it.
     */
    private int pendingCommand = -1;
    /**
     * Length of the longest registered code; digits stop being accepted once the buffer reaches
     * it.
     */
    private int maxCodeLength = 0;
    private StringBuffer codeBuffer;
    private Vector codes = new Vector();
    private GraphicalFont textRenderer;
    public static boolean showDebug = false;

    public GameCanvas2() {
        this.statusLines = new char[3][];
        this.initKeyState();
        // Registration order fixes the indices: run handles 0 and 2 itself and passes any other
        // index to onCommand.
        this.addCode("#7377");
        this.addCode("#3767");
        this.addCode("#2006");
        this.running = true;
    }

    public final void addCode(String command) {
        this.codes.addElement(command);
        this.maxCodeLength = Math.max(command.length(), this.maxCodeLength);
    }

    public abstract void onCommand(String command);

    /**
     * '#' (35) always starts a fresh buffer. Digits (48 to 57) are appended only while the buffer
     * is shorter than maxCodeLength, '*' and '#' at any length, and any other key drops the entry.
     * Example: #, 7, 3, 7, 7 builds "#7377", index 0, so pendingCommand becomes 0. indexOf returns
     * the first equal entry, so a duplicate code is never reached.
     */
    final void handleCheatKey(int keyCode) {
        int index;
        if (keyCode == 35) {
            this.codeBuffer = new StringBuffer();
        }
        if (this.codeBuffer != null) {
            if (this.codeBuffer.length() < this.maxCodeLength && keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
                this.codeBuffer.append((char)keyCode);
                if ((index = this.codes.indexOf(this.codeBuffer.toString())) != -1) {
                    this.codeBuffer = null;
                    this.pendingCommand = index;
                }
                return;
            }
            this.codeBuffer = null;
            return;
        }
    }

    public final synchronized void paint(Graphics g) {
        if (FullScreenCanvas.fullScreen) {
            Font font = Font.getFont(0, 0, 8);
            Font oldFont = g.getFont();
            g.setFont(font);
            String[] messages = new String[]{"Press 5 to Continue", "Appuie sur 5 pour continuer", "Premi 5 per continuare", "Dr\u00fccke 5 zum Fortfahren", "Pulsa 5 para continuar"};
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0xFFFFFF);
            // Starting row, e.g. height 320 and font height 16 give 320 / 80 + 32 = 36.
            int y = this.getHeight() / (g.getFont().getHeight() * messages.length) + (g.getFont().getHeight() << 1);
            for (int i = 0; i < messages.length; ++i) {
                g.drawString(messages[i], (this.getWidth() >> 1) - (g.getFont().stringWidth(messages[1]) >> 1), y, 20);
                y += 5 + Font.getDefaultFont().getHeight();
            }
            g.setFont(oldFont);
            return;
        }
        this.drawStatus(g);
        // Rows 1 and 2 are toggled together, so testing rows 0 and 2 covers every case in which
        // something is shown.
        if (this.textRenderer == null || this.statusLines[0] == null && this.statusLines[2] == null) {
            return;
        }
        g.setClip(0, 0, this.width, this.height);
        // Rows are the renderer's getCellWidth plus 1 tall; y advances past null rows too, so each
        // row keeps its place.
        int height = this.textRenderer.getCellWidth() + 1;
        int y = 0;
        for (int i = 0; i < 3; ++i) {
            int width;
            char[] line = this.statusLines[i];
            if (line != null) {
                width = this.textRenderer.stringWidth(line, 0, line.length);
                g.setColor(0xFF00FF);
                g.fillRect(0, y, width, height);
                g.setColor(0);
                this.textRenderer.drawChars(g, line, 0, line.length, 0, y, 20);
            }
            y += height;
        }
    }

    public abstract void drawStatus(Graphics graphics);

    public final int getFrames() {
        return this.frames;
    }

    public final void run() {
        this.initKeyState();
        this.lastFrameTime = System.currentTimeMillis();
        long lastSecond = System.currentTimeMillis();
        int framesThisSecond = 0;
        while (this.running) {
            if (this.pendingCommand != -1) {
                if (this.pendingCommand == 0) {
                    // A hidden row shows "N/A" until the next once-a-second update fills it; a
                    // shown row is hidden.
                    this.statusLines[0] = this.statusLines[0] == null ? "N/A".toCharArray() : null;
                } else if (this.pendingCommand == 2) {
                    // Rows 1 and 2 share one toggle driven by row 2; the memory refresh below
                    // overwrites both in the same iteration.
                    this.statusLines[2] = this.statusLines[1] = this.statusLines[2] == null ? "N/A".toCharArray() : null;
                } else {
                    this.onCommand((String)this.codes.elementAt(this.pendingCommand));
                }
                this.pendingCommand = -1;
            }
            this.updateKeyStates();
            this.runFrame(50);
            this.flush();
            ++framesThisSecond;
            ++this.frames;
            GameLoop loop = this;
            synchronized (loop.lock) {
                // Phase 1 marks keys still down as released, sets phase 2, onInit runs and the
                // thread waits on lock until notified; the span from pausedAt to now then goes to
                // tick and pausedAt returns to -1. Phase 3 does the same without waiting and ends
                // in phase 0.
                if (loop.phase == 1) {
                    loop.markKeysHeld();
                    loop.phase = 2;
                    loop.onInit();
                    try {
                        loop.lock.wait();
                    }
                    catch (Exception exception) {}
                    loop.tick(loop.pausedAt, System.currentTimeMillis() - loop.pausedAt);
                    loop.pausedAt = -1L;
                    loop.onStop();
                } else if (loop.phase == 3) {
                    loop.markKeysHeld();
                    loop.onInit();
                    loop.tick(loop.pausedAt, System.currentTimeMillis() - loop.pausedAt);
                    loop.pausedAt = -1L;
                    loop.onStop();
                    loop.phase = 0;
                }
            }
            // sleep out the rest of the 50 ms frame, at least 1 ms
            boolean firstWait = true;
            long now;
            while (true) {
                // Example: a 30 ms frame sleeps 20; a 70 ms frame still sleeps 1 ms on the first
                // pass, then the negative value ends the loop. An early wake-up loops again.
                int sleepTime = (int)(50 - ((now = System.currentTimeMillis()) - this.lastFrameTime));
                if (firstWait) {
                    sleepTime = Math.max(1, sleepTime);
                    firstWait = false;
                }
                if (sleepTime <= 0) {
                    break;
                }
                try {
                    Thread.sleep(sleepTime);
                }
                catch (Exception exception) {}
            }
            // Taking the time of the final check means an overrun is not carried into the next
            // frame.
            this.lastFrameTime = now;
            char[][] lines = this.statusLines;
            if (now - lastSecond > 1000L) {
                lastSecond = now;
                if (lines[0] != null) {
                    lines[0] = Integer.toString(framesThisSecond).toCharArray();
                }
                framesThisSecond = 0;
            }
            if (lines[2] == null) continue;
            lines[2] = Integer.toString((int)Runtime.getRuntime().totalMemory()).toCharArray();
            lines[1] = Integer.toString((int)Runtime.getRuntime().freeMemory()).toCharArray();
        }
        ((GameLoop)this).onReset();
        if (AppMidlet.instance != null) {
            ((MIDlet)AppMidlet.instance).notifyDestroyed();
        }
    }

    private synchronized void runFrame(int deltaMs) {
        this.onFrame(deltaMs);
    }

    public abstract void onFrame(int deltaMs);

    public final void setRenderer(GraphicalFont graphicalFont) {
        this.textRenderer = graphicalFont;
    }
}
