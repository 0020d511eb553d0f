/*
 * Drives one tree of widget nodes packed into a short array: loads it (as given, or cloned from
 * ObjectTable), applies state and measures it, sends keys from the focused node up its parent
 * chain each frame, paints it, and keeps two softkey labels that follow the focus. All state is
 * static and shared, so init must run before any other call, and most methods need a loaded tree.
 * Text and other objects that nodes refer to live in a Vector addressed by short indices through
 * registerObject and getObject. Each focus change recomputes the visible window of scrollable
 * ancestors and the softkey labels.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Manages a tree of UI widget nodes stored in a short array, handling
 * loading, focus navigation, layout, rendering, softkey labels and key
 * dispatch for all widget items.
 */
public final class WidgetTree {

   /**
    * Node records are read at fixed offsets from their start: type at +0, flags at +2, x/y at
    * +3/+4, width/height at +5/+6, parent at +8 (-1 for the root at offset 0), child count at +25,
    * and child offsets from +29.
    */
   private static short[] nodes;
   /**
    * Id of the attached tree; unload sets it back to 0.
    */
   private static int loadedId;
   /**
    * Slots referenced by short indices in node data; null slots are reused by registerObject
    * before the Vector grows.
    */
   private static Vector objects;
   private static TextHolder screen;
   private static MenuScreen2 cursorListener;
   private static MenuScreen2 renderer;
   private static GraphicalFont measurer;
   /**
    * Taken from measurer.getCellWidth(); used as the softkey row height and as the space a
    * container reserves for that row.
    */
   private static int lineHeight;
   /**
    * Bit 1 puts softkeys on the bottom row, bit 2 on the top row, and bits 4 and 8 place one label
    * on one side instead of both; init sets 1 and setWideMode switches between 1 and 11.
    */
   private static int layoutFlags = 0;
   /**
    * While false, update advances the root animation and paint draws it; it becomes true again
    * when advance returns true.
    */
   public static boolean needsRedraw = true;
   private static int marginX = 0;
   private static int marginY = 0;
   private static char[] leftLabel;
   /**
    * One-node records of 29 shorts, laid out like tree nodes so ItemRenderer can lay out and paint
    * them.
    */
   private static short[] leftSoftkey;
   private static short[] rightSoftkey;
   private static char[] rightLabel;
   /**
    * Offset of the focused node, or -1 when nothing has focus.
    */
   private static int currentNode = 0;
   /**
    * -1 means nothing is pending; takePendingId resets it to -1 after reading it.
    */
   private static int pendingId;

   /**
    * The layoutFlags argument is not stored: layoutFlags becomes 1 (bottom softkey row). The
    * measurer must be set before reset, because reset gives the softkey records its font.
    */
   public static void init(TextHolder screen, MenuScreen2 renderer, MenuScreen2 cursorListener, GraphicalFont measurer, int layoutFlags) {
      WidgetTree.screen = screen;
      WidgetTree.renderer = renderer;
      WidgetTree.cursorListener = cursorListener;
      WidgetTree.measurer = measurer;
      WidgetTree.lineHeight = measurer.getCellWidth();
      WidgetTree.layoutFlags = 1;
      reset();
      pendingId = -1;
   }
   public static MenuScreen2 getRenderer(){return renderer;}

   public static void setFocus(int index) {
      // MultiTapInput is handed the old and the new focus before currentNode is overwritten.
      MultiTapInput.updateFocus(nodes, index, currentNode);
      renderer.runScript(nodes, index);
      currentNode = index;
      // Bit 4 in the flags word is what updateNodes checks to call handleSelect on this node every
      // frame.
      nodes[index + 2] |= 4;
      // Windows are recomputed before the labels because findLabel reads the offset and extent
      // that this sets on scrollable ancestors.
      updateVisibleRange();
      updateSoftkeyLabels();
   }

   public static void updateSoftkeyLabels() {
      // Slot 0 feeds the left label (primaryChars) and slot 2 the right one; updateSoftkeys copies
      // them into the softkey records later.
      screen.primaryChars = findLabel(0);
      screen.secondaryChars = findLabel(2);
   }

   /**
    * Walks from the focused node to the root; w is the child on the path through each scrollable
    * ancestor p. Around w's index (+9) it grows a window of children whose total span fits in p's
    * height, then stores the span height at +28 and the first index, count and total on p. A
    * focused node that is not a container (flag 2) starts the walk at its parent.
    */
   private static void updateVisibleRange() {
      int p = currentNode;
      if (p != -1) {
         short[] nodes = WidgetTree.nodes;
         int w = 0;
         if (!AnimationLookup.hasFlag(nodes, p, 2)) {
            w = p;
            p = nodes[p + 8];
         }

         for (; p != -1; p = nodes[p + 8]) {
            if (AnimationLookup.isScrollable(nodes, p)) {
               int startIndex = nodes[w + 9];
               int count = nodes[p + 25];
               int scroll = nodes[p + 6];
               // The window can reach at most this far either way. Example: start index 2 of 5
               // children gives max(3, 2) = 3, so steps 1, -1, 2, -2, 3, -3 test indices 3, 1, 4,
               // 0, then 5 and -1 are out of range, and step 4 ends the loop.
               int requiredExtent = Math.max(count - startIndex, startIndex);
               int top = nodes[w + 4];
               int bottom = top + nodes[w + 6];
               int min = startIndex;
               int max = startIndex;

               // step runs 1, -1, 2, -2, ... to widen the window around the start index
               for (int step = 1; step <= requiredExtent; step = -step + (step >>> 31)) {
                  int index = startIndex + step;
                  if (index >= 0 && index < count) {
                     int childNode = ItemLayout.readChildIndex(nodes, p, index);
                     int childY = nodes[childNode + 4];
                     if (step > 0) {
                        // A child below joins if the span from the current top to its bottom fits
                        // in the container height; accepting it moves the bottom edge, which then
                        // limits children above.
                        if (childY + nodes[childNode + 6] - top <= scroll) {
                           max = index;
                           bottom = childY + nodes[childNode + 6];
                        }
                     } else if (bottom - childY <= scroll) {
                        min = index;
                        top = childY;
                     }
                  }
               }

               // The span in pixels is stored for the scroll drawing, and the window start, length
               // and child total go into the offset, count and range fields.
               nodes[p + 28] = (short)(bottom - top);
               AnimationLookup.setOffset(nodes, p, min);
               AnimationLookup.setCount(nodes, p, max - min + 1);
               AnimationLookup.setRange(nodes, p, count);
            }

            w = p;
         }

      }
   }

   /**
    * Searches from the focused node to the root for the first node whose event code for this slot
    * (at slot + 20) is non-zero and returns the text object at slot + 19. Code -5 means "scroll on
    * press": it counts only while a scrollable node still has items past the window (offset +
    * radius < extent), otherwise it is treated as 0 and the search goes on to the parent. Returns
    * null if no node qualifies.
    */
   private static char[] findLabel(int slot) {
      char[] result = null;
      int node = currentNode;
      short[] data = nodes;

      while (node != -1) {
         short labelIndex = data[node + (slot + 20)];
         if (labelIndex == -5) {
            if (AnimationLookup.isScrollable(data, node)) {
               int offset = data[node + 16];
               int radius = data[node + 17];
               int extent = data[node + 18];
               if (offset + radius >= extent) {
                  labelIndex = 0;
               }
            } else {
               labelIndex = 0;
            }
         }

         if (labelIndex != 0) {
            result = (char[])getObject(data[node + (slot + 19)]);
            break;
         }

         node = data[node + 8];
      }

      return result;
   }

   public static int getCurrentNode() {
      return currentNode;
   }

   public static int getLoadedId() {
      return loadedId;
   }

   /**
    * The caller's array becomes the live tree, so layout and focus updates write straight into it.
    */
   public static void loadTree(int id, short[] data) {
      unload();
      attach(id, data);
   }

   public static void loadCopy(int id) {
      // The renderer is told the old and new ids before unload sets loadedId to 0.
      renderer.onKeyPressed(loadedId, id);
      unload();
      // ids are stored offset by ObjectTable.version. Cloning keeps the focus bits and layout
      // values written into the live tree out of the table entry, so reopening the same id starts
      // fresh.
      short[] source = ObjectTable.table[id - ObjectTable.version];
      short[] clone = new short[source.length];
      System.arraycopy(source, 0, clone, 0, source.length);
      attach(id, clone);
   }

   /**
    * Applies state to every node, measures the root at the screen size, then runs the renderer's
    * event for the id. Focus is cleared to -1 here, so nothing gets keys until setFocus is called.
    */
   private static void attach(int id, short[] data) {
      renderer.onStateExit(id);
      nodes = data;
      loadedId = id;
      applyStateRecursive(data, 0);
      currentNode = -1;
      // Screen height is passed as both the available and the maximum height, so only a
      // container's reserved softkey row reduces it.
      measureNode(data, 0, ((ScreenSizeBase) screen).width, ((ScreenSizeBase) screen).height, ((ScreenSizeBase) screen).height);
      renderer.runEvent(id, data);
   }

   public static void unload() {
      if (nodes != null) {
         // Focus is dropped while nodes is still set, so the focus hooks run against the old tree;
         // the renderer is told the old id only after the tree is gone.
         setFocus(-1);
         int prevId = loadedId;
         loadedId = 0;
         nodes = null;
         renderer.onStateEnter(prevId);
      }
   }

   /**
    * Pre-order walk: the renderer sees each node before its children. Only containers (flag 2) are
    * entered, and they list count children starting at +29.
    */
   private static void applyStateRecursive(short[] data, int node) {
      renderer.applyState(data, node);
      if (AnimationLookup.hasFlag(data, node, 2)) {
         int count = data[node + 25];
         int offset = node + 29;

         for (int end = offset + count; offset < end; ++offset) {
            int childNode = data[offset];
            applyStateRecursive(data, childNode);
         }
      }
   }

   /**
    * Runs every frame. An invisible node skips its whole subtree, and only nodes with focus bit 4
    * get handleSelect.
    */
   private static void updateNodes(short[] data, int node) {
      if (AnimationLookup.isVisible(data, node)) {
         if ((data[node + 2] & 4) != 0) {
            if (AnimationLookup.hasFlag(data, node, 25)) {
               MultiTapInput.getFont(data, node);
            }

            renderer.handleSelect(data, node);
         }

         if (AnimationLookup.hasFlag(data, node, 2)) {
            int count = data[node + 25];
            int offset = node + 29;

            for (int end = offset + count; offset < end; ++offset) {
               int childNode = data[offset];
               updateNodes(data, childNode);
            }
         }

      }
   }

   /**
    * Lays out one node in the given space and returns the height it uses. Type 2 is a container,
    * types 3 and 25 are laid out by ItemRenderer and MultiTapInput, type 4 by its own tile or set
    * height, and any other type takes no space.
    */
   public static int measureNode(short[] data, int node, int availWidth, int availHeight, int maxHeight) {
      short type = data[node];

      switch (type) {
         case 2:
            int w = 0;
            int h = 0;
            // A container with flag 32 reserves the softkey row. Example: height 320, lineHeight
            // 16, flags 11 (bits 1 and 2 both set): maxHeight drops to 288, the container is
            // placed at y 16, and availHeight is clamped to 288.
            if (layoutFlags != 0 && (data[node + 2] & 32) != 0) {
               int lineH = lineHeight;
               if ((layoutFlags & 1) != 0) {
                  maxHeight -= lineH;
               }

               if ((layoutFlags & 2) != 0) {
                  h += lineH;
                  maxHeight -= lineH;
               }

               AnimationLookup.setPosition(data, node, w, h);
               if (maxHeight < availHeight) {
                  availHeight = maxHeight;
               }
            }

            int result = renderer.drawItem(data, node, availWidth, availHeight, maxHeight);
            int count = data[node + 25];

            // After layout the indices of the first and last visible children are stored at +26
            // and +27; if no child is visible both keep their previous values.
            for (int i = 0; i < count; ++i) {
               int childNode = ItemLayout.readChildIndex(data, node, i);
               if (AnimationLookup.isVisible(data, childNode)) {
                  data[node + 26] = (short)i;
                  break;
               }
            }

            for (int last = count - 1; last >= 0; --last) {
               int lastChild = ItemLayout.readChildIndex(data, node, last);
               if (AnimationLookup.isVisible(data, lastChild)) {
                  data[node + 27] = (short)last;
                  break;
               }
            }

            return result;
         case 3:
            return ItemRenderer.layoutItems(data, node, availWidth, availHeight, maxHeight);
         case 4:
            int height;
            // When +1 is 1 the node's own stored height is used, otherwise the tile image's
            // height; the result is raised to at least availHeight and the width is forced to
            // availWidth.
            if (data[node + 1] == 1) {
               height = data[node + 5];
            } else {
               height = FrameRenderer.getTileImage(data, node).getHeight();
            }

            if (height < availHeight) {
               height = availHeight;
            }

            AnimationLookup.setSize(data, node, availWidth, height);
            return height;
         case 25:
            return MultiTapInput.layoutItems(data, node, availWidth, availHeight, maxHeight);
         default:
            return 0;
      }
   }

   /**
    * Returns false without changes when delta is 0, the node is not scrollable, or its type has no
    * scroll handler. Labels are refreshed only after a real move, because the -5 labels depend on
    * the remaining range.
    */
   public static boolean scroll(short[] data, int node, int delta) {
      boolean result = false;
      if (delta != 0 && AnimationLookup.isScrollable(data, node)) {
         short type = data[node];
         switch (type) {
            case 2:
               result = AnimationLookup.moveFocus(data, node, delta);
               break;
            case 3:
               result = ItemRenderer.scrollBy(data, node, delta);
               break;
            case 4:
               result = AnimationLookup.moveFocus(data, node, delta);
         }

         if (result) {
            updateSoftkeyLabels();
         }
      }

      return result;
   }

   /**
    * Translates to the node's x and y so child coordinates are relative to the parent. The clip is
    * saved first and restored afterwards, because type painters may narrow it and siblings would
    * otherwise be clipped.
    */
   static void paintNode(short[] data, int node, Graphics graphics) {
      if (AnimationLookup.isVisible(data, node)) {
         int x = data[node + 3];
         int y = data[node + 4];
         graphics.translate(x, y);
         int width = data[node + 5];
         int height = data[node + 6];
         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         boolean focused = AnimationLookup.isFocusable(data, node);
         if (AnimationLookup.isScrollable(data, node)) {
            // Scroll indicators are centred horizontally. The first flag (more above) is set when
            // offset > 0, the second (more below) when offset + radius < limit, and both are
            // forced on for focusable nodes.
            graphics.translate(width / 2, 0);
            int offset = data[node + 16];
            int radius = data[node + 17];
            int limit = data[node + 18];
            cursorListener.paintItem(data, node, graphics, offset > 0 || focused, offset + radius < limit || focused);
            graphics.translate(-width / 2, 0);
         }

         short type = data[node];
         switch (type) {
            case 2:
               ItemLayout.paintChildren(data, node, graphics, width, height);
               break;
            case 3:
               ItemRenderer.paintItem(data, node, graphics, width, height);
               break;
            case 4:
               FrameRenderer.paintWidget(data, node, graphics, width, height);
               break;
            case 25:
               ItemRenderer.paintItem(data, node, graphics, width, height);
         }

         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         graphics.translate(-x, -y);
      }
   }

   /**
    * -1 is the "no object" index; any other index must be in range or Vector.elementAt throws.
    */
   public static Object getObject(int index) {
      return index == -1 ? null : objects.elementAt(index);
   }

   /**
    * With index -1 a new slot is taken: a null item gets -1 and nothing is stored, otherwise the
    * first null slot is reused or the item is appended. Example: slots [a, null, c] put x at 1.
    * With a given index the slot is overwritten, and storing null frees it and returns -1.
    */
   public static short registerObject(Object item, short index) {
      if (index == -1) {
         if (item == null) {
            return -1;
         }

         index = (short)objects.indexOf(null);
         if (index == -1) {
            short next = (short)objects.size();
            objects.addElement(item);
            return next;
         }
      }

      objects.setElementAt(item, index);
      return item == null?-1:index;
   }

   static void reset() {
      // A new Vector drops every registered object, so indices handed out earlier no longer refer
      // to them.
      objects = new Vector();
      leftLabel = null;
      rightLabel = null;
      leftSoftkey = new short[29];
      ItemRenderer.resetState(leftSoftkey, 0, 3, 0, 3);
      ItemRenderer.setFont(leftSoftkey, 0, measurer);
      rightSoftkey = new short[29];
      ItemRenderer.resetState(rightSoftkey, 0, 3, 0, 3);
      ItemRenderer.setFont(rightSoftkey, 0, measurer);
      // This runs layoutSoftkeys, which does nothing until screen is set.
      setPadding(2, 2);
   }

   /**
    * The first argument is not used; the horizontal margin is fixed at 2.
    */
   public static void setPadding(int ignored, int top) {
      marginX = 2;
      marginY = top;
      layoutSoftkeys();
   }

   /**
    * Places the two softkey records from the label text widths, margins and layoutFlags; the
    * top-row block runs second and can overwrite positions set for the bottom row. Example with
    * flags 11 (1|2|8), width 240, height 320, margins 2, lineHeight 16 and both widths 40: the
    * left label goes bottom-right at (198, 302) and the right label top-right at (198, 2).
    */
   private static void layoutSoftkeys() {
      if (screen != null) {
         int height = ((ScreenSizeBase) screen).height;
         int width = ((ScreenSizeBase) screen).width;
         int lineH = lineHeight;
         int leftX = 0;
         int leftY = 0;
         int rightX = 0;
         int rightY = 0;
         short leftWidth = (short) (leftLabel != null ? measurer.stringWidth(leftLabel, 0, leftLabel.length) : 0);
         short rightWidth = (short) (rightLabel != null ? measurer.stringWidth(rightLabel, 0, rightLabel.length) : 0);
         if ((layoutFlags & 1) != 0) {
            if ((layoutFlags & 4) != 0) {
               rightX = marginX;
               rightY = height - marginY - lineH;
            } else if ((layoutFlags & 8) != 0) {
               leftX = width - marginX - leftWidth;
               leftY = height - marginY - lineH;
            } else {
               leftX = marginX;
               leftY = height - marginY - lineH;
               rightX = width - marginX - rightWidth;
               rightY = height - marginY - lineH;
            }
         }

         if ((layoutFlags & 2) != 0) {
            if ((layoutFlags & 4) != 0) {
               leftX = marginX;
               leftY = marginY;
            } else if ((layoutFlags & 8) != 0) {
               rightX = width - marginX - rightWidth;
               rightY = marginY;
            } else {
               leftX = marginX;
               leftY = marginY;
               rightX = width - marginX - rightWidth;
               rightY = marginY;
            }
         }

         AnimationLookup.setBounds(leftSoftkey, 0, leftX, leftY, leftWidth, lineH);
         ItemRenderer.setAlignment(leftSoftkey, 0, 36);
         AnimationLookup.setBounds(rightSoftkey, 0, rightX, rightY, rightWidth, lineH);
         ItemRenderer.setAlignment(rightSoftkey, 0, 36);
      }
   }

   /**
    * Needs a loaded tree; remeasures it at the current screen size, for example after the screen
    * size changes.
    */
   public static void relayout() {
      measureNode(nodes, 0, ((ScreenSizeBase) screen).width, ((ScreenSizeBase) screen).height, ((ScreenSizeBase) screen).height);
      updateVisibleRange();
      updateSoftkeys();
   }

   public static final void setWideMode(boolean wide) {
      // 11 sets bits 1, 2 and 8, so one label sits on each row, both at the right edge; 1 keeps
      // both on the bottom row.
      layoutFlags = wide ? 11 : 1;
      setPadding(2, 2);
   }

   /**
    * Key handlers return true while no node has taken the key, so each check below runs only if
    * every earlier key went unhandled, and at most one key is acted on per frame. Codes 0 to 11
    * pass through unchanged; confirm, cancel, left, up and menu become 16, 12, 14, 13 and 15.
    */
   public static void update(int elapsed) {
      if (nodes != null && currentNode != -1) {
         boolean consumed = true;

         for (int key = 0; consumed && key <= 9; ++key) {
            if (((KeyState) screen).isKeyJustPressed(key)) {
               consumed = handleKey(key);
            }
         }

         if (consumed && ((KeyState) screen).isKeyJustPressed(10)) {
            consumed = handleKey(10);
         }

         if (consumed && ((KeyState) screen).isKeyJustPressed(11)) {
            consumed = handleKey(11);
         }

         if (consumed && ((KeyInput) screen).anyPressed(KeyInput.confirmKeys)) {
            consumed = handleKey(16);
         }

         if (consumed && ((KeyInput) screen).anyPressed(KeyInput.cancelKeys)) {
            consumed = handleKey(12);
         }

         if (consumed && ((KeyInput) screen).anyPressed(KeyInput.leftKeys)) {
            consumed = handleKey(14);
         }

         if (consumed && ((KeyInput) screen).anyPressed(KeyInput.upKeys)) {
            consumed = handleKey(13);
         }

         if (consumed && ((KeyInput) screen).anyPressed(KeyInput.menuKeys)) {
            consumed = handleKey(15);
         }

         // Key 21 triggers the left slot, and keys 20 and 22 both trigger the right slot.
         if (consumed && ((KeyState) screen).isKeyJustPressed(21)) {
            consumed = handleSoftkey(0);
         }

         if (consumed && ((KeyState) screen).isKeyJustPressed(20)) {
            consumed = handleSoftkey(2);
         }

         if (consumed) {
            ((KeyState) screen).isKeyJustPressed(19);
         }

         if (consumed && ((KeyState) screen).isKeyJustPressed(22)) {
            handleSoftkey(2);
         }
      }

      // Node updates run for any loaded tree, even with no focus.
      if (nodes != null) {
         updateNodes(nodes, 0);
         if (!needsRedraw) {
            needsRedraw = AnimationLookup.getAnimation(nodes, 0).advance(elapsed);
         }
      }

      // Runs even with no tree loaded, so the softkeys follow the screen's label fields.
      updateSoftkeys();
   }

   /**
    * Labels are compared by reference: a new array with the same text rebuilds the record, while
    * an array changed in place does not. Layout runs every time because text widths set the
    * positions.
    */
   public static void updateSoftkeys() {
      char[] left = (char[])screen.primaryChars;
      if (left != leftLabel) {
         leftLabel = left;
         ItemRenderer.setItems(leftSoftkey, 0, new char[][]{left});
      }

      char[] right = (char[])screen.secondaryChars;
      if (right != rightLabel) {
         rightLabel = right;
         ItemRenderer.setItems(rightSoftkey, 0, new char[][]{right});
      }

      layoutSoftkeys();
   }

   private static boolean handleSoftkey(int key) {
      short[] data = nodes;
      int node = currentNode;
      // Pressing a slot that has a label restarts the current node's animation, and clearing
      // needsRedraw makes paint draw the root animation over the tree.
      if (key == 0 && screen.primaryChars != null || key == 2 && screen.secondaryChars != null) {
         Animation animation = AnimationLookup.getAnimation(data, node);
         animation.resume(true);
         animation.playSequence(0, 0, 0, true);
         needsRedraw = false;
      }

      // Follows the slot's event code from the focused node upward and returns true only if no
      // node handled it.
      boolean result = true;
      do {
         short event = data[node + (key + 20)];
         switch (event) {
            case -5:
               if (scroll(data, node, 1)) {
                  // After a successful scroll the key counts as handled.
                  updateSoftkeyLabels();
                  result = false;
                  break;
               }
               // nothing left to scroll: continue with the parent node
            case 0:
               node = data[node + 8];
               break;
            case -3:
               // -3 ends the walk without handling, so the method returns true.
               node = -1;
               break;
            case -2:
               result = false;
               // -2 behaves like a confirm key press from the focused node.
               handleKey(16);
               break;
            case -1:
               result = false;
               // -1 passes the slot and its label text (+19 or +21) to the renderer.
               renderer.handleEvent(data, node, key, key == 0 ? (char[])getObject(data[node + 19]) : (char[])getObject(data[node + 21]));
               break;
            // Any other positive value is a screen id to open, offset by ObjectTable.version in
            // loadCopy.
            default:
               result = false;
               loadCopy(event);
               break;
         }
      } while(node != -1 && result);

      return result;
   }

   /**
    * Offers the key to the focused node and then to each ancestor until one takes it; returns true
    * if none did. A type word can name several handlers in 3-bit groups: type 25 first goes to
    * MultiTapInput, then 25 >>> 3 = 3 goes to ItemRenderer.
    */
   public static boolean handleKey(int key) {
      short[] data = nodes;
      int node = currentNode;
      int previous = -1;

      boolean consumed;
      do {
         int nodeType = data[node];

         do {
            switch (nodeType) {
               case 2: {
                  boolean pass = AnimationLookup.handleKey(data, node, key);
                  if (pass && (key == 15 || key == 13)) {
                     // Key 13 gives delta -1 (up) and key 15 gives +1 (down).
                     int delta = key - 14;
                     if (AnimationLookup.isGroup(data, node)) {
                        if (AnimationLookup.isScrollable(data, node)) {
                           int offset = data[node + 16];
                           int radius = data[node + 17];
                           int min = data[node + 26];
                           int max = data[node + 27];
                           int count = max - min + 1;
                           // The window may move only while it stays within the visible child
                           // range (+26 to +27): offset + delta must be at least 0 and offset +
                           // delta + radius at most count.
                           if (offset + delta >= 0 && offset + delta + radius <= count) {
                              int first = offset + min;
                              int visibleHeight = 0;
                              int limit = data[node + 6];
                              int newCount;
                              if (delta == 1) {
                                 // Finds the next visible child past the window end, then scans
                                 // back from its bottom until a child's top no longer fits the
                                 // height; the child after that one becomes the first in the
                                 // window.
                                 int last = first + radius - 1;

                                 int lastChild;
                                 do {
                                    ++last;
                                    lastChild = ItemLayout.readChildIndex(data, node, last);
                                 } while(!AnimationLookup.isVisible(data, lastChild));

                                 int bottom = data[lastChild + 4] + data[lastChild + 6];
                                 int scanPos = last;

                                 while (true) {
                                    int childIdx = ItemLayout.readChildIndex(data, node, scanPos);
                                    int childY = data[childIdx + 4];
                                    if (bottom - childY > limit) {
                                       first = scanPos + 1;
                                       newCount = last - first + 1;
                                       break;
                                    }

                                    visibleHeight = bottom - childY;
                                    --scanPos;
                                 }
                              } else {
                                 // Finds the previous visible child before the window, then scans
                                 // forward from its top until a child's bottom no longer fits; the
                                 // children before that one form the window.
                                 int firstChild;
                                 do {
                                    --first;
                                    firstChild = ItemLayout.readChildIndex(data, node, first);
                                 } while(!AnimationLookup.isVisible(data, firstChild));

                                 int top = data[firstChild + 4];
                                 int scanPos = first;

                                 while (true) {
                                    int childIdx = ItemLayout.readChildIndex(data, node, scanPos);
                                    int childBottom = data[childIdx + 4] + data[childIdx + 6];
                                    if (childBottom - top > limit) {
                                       newCount = scanPos - first;
                                       break;
                                    }

                                    visibleHeight = childBottom - top;
                                    ++scanPos;
                                 }
                              }

                              data[node + 28] = (short)visibleHeight;
                              AnimationLookup.setOffset(data, node, first - min);
                              AnimationLookup.setCount(data, node, newCount);
                              pass = false;
                           }
                        }
                     } else {
                        // A non-group container moves focus from the child the key came from (its
                        // index at +9) in the direction of delta; if nothing is found and the
                        // container is focusable, the search starts again from -1.
                        int target = AnimationLookup.findIndex(data, node, data[previous + 9], delta, 9);
                        if (target == -1 && AnimationLookup.isFocusable(data, node)) {
                           target = AnimationLookup.findIndex(data, node, -1, delta, 9);
                        }

                        if (target != -1) {
                           setFocus(target);
                           pass = false;
                        }
                     }
                  }

                  consumed = pass;
                  break;
               }
               case 3:
                  consumed = ItemRenderer.handleKeyPress(data, node, key);
                  break;
               case 4:
                  consumed = FrameRenderer.isActive(data, node, key);
                  break;
               case 25:
                  consumed = MultiTapInput.handleKey(data, node, key);
                  break;
               default:
                  consumed = false;
            }
         } while((nodeType >>>= 3) != 0 && consumed);

         // The node just tried becomes previous, so the parent can search from it for the next
         // focus.
         previous = node;
         node = data[node + 8];
      } while(consumed && node != -1);

      return consumed;
   }

   /**
    * The root animation is drawn at the centre of the root node (root width and height at 5 and
    * 6), with alpha from MathUtil.lerp going from 255 toward 0. Softkeys are painted last so they
    * stay on top.
    */
   public static void paint(Graphics g) {
      paintNode(nodes, 0, g);
      if (!FullScreenCanvas.fullScreen) {
         Animation animation = AnimationLookup.getAnimation(nodes, 0);
         TileMap layout = animation.getLayout();
         if (!needsRedraw) {
            int frameTime = layout.getFrameDuration(animation.ints[4]);
            int alpha = MathUtil.lerp(255, 0, 0, animation.ints[6], frameTime);
            animation.paintAt(g, nodes[5] / 2, nodes[6] / 2, 0, alpha);
         }
      }

      paintSoftkeys(g);
   }

   public static void paintSoftkeys(Graphics g) {
      if (leftLabel != null) {
         paintSoftkey(g, leftSoftkey);
      }

      if (rightLabel != null) {
         paintSoftkey(g, rightSoftkey);
      }

   }

   /**
    * Softkey records keep x, y, width and height at 3 to 6 like tree nodes, and are painted at
    * their own translated origin.
    */
   private static void paintSoftkey(Graphics g, short[] data) {
      int x = data[3];
      int y = data[4];
      g.translate(x, y);
      ItemRenderer.paintItem(data, 0, g, data[5], data[6]);
      g.translate(-x, -y);
   }

   public static int getFlags() {
      return layoutFlags;
   }

   /**
    * Each pending value is returned once, then reset to -1.
    */
   public static int takePendingId() {
      int result = pendingId;
      pendingId = -1;
      return result;
   }

   public static boolean isPending(int id) {
      return pendingId == id;
   }

   /**
    * Returns the x that layoutSoftkeys last gave the right softkey; the argument is not used.
    */
   public static final int getRightSoftkeyX(int unused) {
      return rightSoftkey[3];
   }
}
