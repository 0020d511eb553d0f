/*
 * Menu layer that loads splash and menu-part assets, reads application properties and turns widget
 * callbacks into menu transitions. onLoad for stage 5 fills the static images, the menu parts
 * painter and the property text that applyState draws later. handleEvent, handleCommand,
 * handleSelect and applyState each take a short array and a node offset and branch on the id at
 * node + 1. pendingState carries a loaded tree id from savePending to onStateEnter and to the
 * node-14 setup in applyState, which then resets it to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class MenuScreen2 extends SortedKeyTable
{
	private static Image splashImage;
	public static Image splashImage2;

	static
	{
		String[] playerNames = new String[]
		{
			"Player",		// en
			"Jouer",		// fr
			"Giocatore",	// it
			"Spieler",		// de
			"Jugador",		// es
		};
	}

	// Application properties
	private char[] version;
	private char[] vendor;
	private char[] appName;
	/**
	 * Set in onLoad when the catalog URL property exists; applyState hides node 33 when it is
	 * false.
	 */
	private boolean hasCatalogUrl;

	/**
	 * Static, so every instance shares it; onLoad loads it and wraps it in menuPartsPainter, which
	 * applyState registers on each node it prepares.
	 */
	private static TileLayer menuParts;
	private static Animation menuPartsPainter;
	/**
	 * Tree id remembered by savePending; onStateEnter compares the entered state with it, and
	 * applyState node 14 hands it to the node and resets it to 0.
	 */
	private int pendingState;

	/**
	 * Builds a flat short table: fixed items at offsets 0, 31, 60, 91 and 120, then one 29-entry
	 * block per stored player. With two players tableSize is 31, the length is 31 + 120 + 58 = 209
	 * and the player blocks start at 151 and 180, so the last block ends exactly at the array's
	 * end.
	 */
	protected static short [] buildMenu(boolean addPlayerItems)
	{
		int numPlayers = Storage.count();
		int tableSize = numPlayers + 29;

		int iter;
		short menu[] = new short[tableSize + 120 + numPlayers * 29];

		menu[8] = -1;

		ItemLayout.initItem(menu, 0, 2, 239, 3, 1, 2);
		FrameRenderer.initWidget(menu, 31, 4, 1, 1);

		ItemLayout.initItem(menu, 60, 2, 240, 35, 3, 2);
		// Item 0 gets two children, the blocks at 31 and 60.
		ItemLayout.setChildIndex(menu, 0, 0, 31);
		ItemLayout.setChildIndex(menu, 0, 1, 60);

		ItemRenderer.resetState(menu, 91, 3, 241, 33);
		ItemRenderer.setLabel(menu, 91, Storage.getString(65670));

		// Item 120 gets one child slot per stored player, which the loop below fills.
		ItemLayout.initItem(menu, 120, 2, 242, 67, 2, numPlayers);
		AnimationLookup.setAttr(menu, 120, Storage.getString(10), -2);
		// handleCommand 135 passes true, so the player list it loads carries the extra auxiliary
		// label.
		if(addPlayerItems)
		{
			AnimationLookup.setAux(menu, 120, Storage.getString(8), 22);
		}

		ItemLayout.setChildIndex(menu, 60, 0, 91);
		ItemLayout.setChildIndex(menu, 60, 1, 120);

		// One entry per stored player
		int startOffset = tableSize + 120;

		for(iter = 0; iter < numPlayers; iter++)
		{
			int offset = startOffset + iter * 29;

			// Widget id iter + 243 lets handleCommand recover the player index by subtracting 243;
			// the third player gets id 245 and index 2.
			ItemRenderer.resetState(menu, offset, 3, iter + 243, 11);
			ItemRenderer.setLabel(menu, offset, Storage.getName(iter));
			ItemLayout.setChildIndex(menu, 120, iter, offset);
			AnimationLookup.setIndex(menu, offset, -1);
		}

		return menu;
	}

	/**
	 * Only stage 5 loads anything and returns true; any other stage returns false. Missing MIDlet
	 * properties fall back to placeholder text, so the toCharArray calls never see null.
	 */
	public final boolean onLoad(int s) 
	{
		boolean cont = true;

		switch(s)
		{
		case 5:
			{
				// Both splash images stay referenced until runEvent handles event 5.
				splashImage = ResourceLoader.loadImage("/splash.png");
				splashImage2 = ResourceLoader.loadImage("/splash2.png");
				
				menuParts = TileMap.loadLayout("/menuparts.uspac", "/menuparts.png");
				menuPartsPainter = new Animation(menuParts, -1, false);
				
				// Only whether the property exists is kept; UrlOpenThread reads it again when
				// opening the catalog.
				String freemium = ((MIDlet)AppMidlet.instance).getAppProperty("UNITYGAMECATALOGURL");
				hasCatalogUrl = (freemium != null);
				
				String v = ((MIDlet)AppMidlet.instance).getAppProperty("MIDlet-Version");
				if(v == null)
				{
					v = "?.?.?";
				}
				version = v.toCharArray();
				
				String vndr = ((MIDlet)AppMidlet.instance).getAppProperty("MIDlet-Vendor");
				if(vndr == null)
				{
					vndr = "??";
				}
				vendor = vndr.toCharArray();
				
				String name = ((MIDlet)AppMidlet.instance).getAppProperty("MIDlet-Name");
				if(name == null)
				{
					name = "??";
				}
				appName = name.toCharArray();
				
				// Registers this object in three roles with the widget tree, using the medium
				// font.
				WidgetTree.init(this, this, this, getMediumFont(), 1);

				break;
			}
		default:
			{
				cont = false;
				break;
			}
		}

		return cont;
	}

	/**
	 * True only when more than one player is stored; applyState shows node 135 from this.
	 */
	public final boolean isMultiItem()
	{
		if(Storage.count() > 1) {
			return true;
		}
		return false;
	}

	public final TileLayer getMenuParts() {
		return menuParts;
	}

	/**
	 * Acts only while tree 3 is loaded: it remembers 3 in pendingState and switches to tree 2.
	 */
	public final void savePending()
	{
		int currentLoadedStateId = WidgetTree.getLoadedId();
		
		if(currentLoadedStateId == 3) {
			pendingState = currentLoadedStateId;
			WidgetTree.loadCopy(2);
		}
	}
	
	/**
	 * Leaving state 3 starts clock 0, which handleSelect node 15 reads to time its 10 second wait.
	 */
	public final void onStateExit(final int s)
	{
		if(s == 3)
		{
			Clock.start(0);
		}
	}

	/**
	 * Only state 1 reacts, and only when it differs from pendingState. If saveSlotB(-1) returns
	 * false, tree 39 is loaded and the method returns; otherwise tree 3 is loaded.
	 */
	public final void onStateEnter(final int s)
	{
		final boolean changed = (s != pendingState);

		switch(s)
		{
		case 1:
			{
				if(changed)
				{
					if(!saveSlotB(-1))
					{
						WidgetTree.loadCopy(39);
						return;
					}
					WidgetTree.loadCopy(3);
				}
				break;
			}
		}
	}

	/**
	 * Calls Clock.allocate(2) before loading the graph, then starts clock 1; clock 0 is started
	 * later by onStateExit.
	 */
	public static void loadMainMenu() {	
		Clock.allocate(2);
		ObjectTable.load("/MainMenuGraph.twe");
		Clock.start(1);
	}
	
	/**
	 * Releases the loaded object table and text block 1, then clears hints.
	 */
	public final void closeAndStart() {
		ObjectTable.unload();

		Storage.unloadText(1);

		clearHints();
	}

	/**
	 * Event 1 chooses the focus from the lowest flag bit; every other event looks the focus up in
	 * context, and event 5 also drops both splash images first.
	 */
	public final void runEvent(final int eventId, final short [] context)
	{
		int nextState;
		switch(eventId)
		{
		case 1:
			{
				// handleCommand 7 sets the flag exactly when node 178 has focus, so this restores
				// focus to the matching choice.
				nextState = isFlagSet(1) ? 178 : 207;
				break;
			}
		default:
			{
				// The splash images are no longer needed once loading is done
				if(eventId == 5)
				{
					splashImage = null;
					splashImage2 = null;
				}

				nextState = AnimationLookup.findIndex(context, 0, -1, 1, 3);

				break;
			}
		}

		WidgetTree.setFocus(nextState);
	}
	
	/**
	 * -1 means there is no current node, in which case nothing is reset.
	 */
	public final void runScript(final short [] scriptRom, final int currentNode)
	{
		if(currentNode != -1)
		{
			AnimationLookup.setOffset(scriptRom, currentNode, 0);
		}
	}

	/**
	 * Ids 216, 222 and 143 are tested first and the rest go through a switch; ids not listed do
	 * nothing.
	 */
	public final void handleEvent(final short [] context, final int node, final int modifiers, final char [] altView) 
	{
		short idx = context[node + 1];
		
		if(idx == 216)
		{
			pop(true);
		}
		else if(idx == 222)
		{
			// 222 acts only with modifiers 0, and then pops without the flag, enters mode 7,
			// replaces the top with 2 and clears the puzzle choice.
			if(modifiers == 0)
			{
				pop(false);
				setMode(7);
				replaceTop(2);
				PuzzleBoard.resetChoice();
			}
		}
		else if(idx == 143)
		{
			switch(modifiers)
			{
			case 0:
				{		
					// Lock input while the catalog request is started
					GameScreen.inputLocked = true;
					
					// start returns without waiting for the request, so input is unlocked and tree
					// 5 loads while the thread may still be running.
					new UrlOpenThread(this).start();
					
					GameScreen.inputLocked = false;
					WidgetTree.loadCopy(5);
					break;
				}		
			// Modifier 2 skips the request and only unlocks input and loads tree 5; other
			// modifiers do nothing.
			case 2:
				{
					GameScreen.inputLocked = false;
					WidgetTree.loadCopy(5);
					break;
				}
			}
		}
		else
		{
			switch(idx)
			{
			case 11:
				{
					WidgetTree.handleKey(16);
					break;
				}
			case 15:
			case 212:
				{
					stop(false);
					break;
				}
			case 7:
				{
					setFlag(false);
					WidgetTree.unload();
					break;
				}
			case 201:
				{
					stop(false);
					break;
				}
			case 209:
				{
					// This compares references, so it is true only when altView is the same array
					// that string 10 returns; otherwise the key goes to multi-tap text entry with
					// 12.
					if(altView == Storage.getString(10))
					{
						setPlayerName(ItemRenderer.getLabel(context, node));
						WidgetTree.loadCopy(6);
					}
					else
					{
						MultiTapInput.handleKey(context, node, 12);
					}
					break;
				}
			case 204:
				{
					onExit();
					saveSlotA(-1);
					WidgetTree.loadCopy(38);
					break;
				}
			// The cast throws ClassCastException if this object is not a GameScreen.
			case 141:
				{
					((GameScreen) this).loadDefaults();
					saveSlotA(-1);
					WidgetTree.loadCopy(5);
					break;
				}
			default:
				{
					break;
				}	
			}
		}
	}
	
	protected abstract void setPlayerName(final char [] text);
	
	/**
	 * Dispatches menu commands on the node's id; ids not listed fall to the player selection in
	 * the default branch.
	 */
	public final void handleCommand(final short [] context, final int node) 
	{	
		short idx = context[node + 1];
		
		switch(idx)
		{
		case 17:
			{
				replaceTop(8);
				break;
			}
		case -31:
			{
				WidgetTree.loadCopy(22);
				break;
			}
		case 7:
			{
				// The flag is set when node 178 has focus and cleared otherwise, matching the
				// focus choice in runEvent.
				setFlag(WidgetTree.getCurrentNode() == 178);
				WidgetTree.unload();
				break;
			}
		case 22:
		case 23:
			{
				// 22 starts level 0 and 23 starts level 1.
				startLevel(idx == 22 ? 0 : 1);
				break;
			}
		case 28: 
			{
				showStatusMessage();
				break;
			}
		case 30:
			{
				// A non-empty player name leads to tree 37; an empty one exits and shows tree 38.
				if(getPlayerName().length != 0)
				{
					WidgetTree.loadCopy(37);
				}
				else
				{
					onExit();
					WidgetTree.loadCopy(38);
				}
				break;
			}
		case 33:
			{
				GameScreen.inputLocked = true;
				WidgetTree.loadCopy(24);
				break;
			}
		case 41:
		case 42:
			{
				// 42 selects phase 2 and 41 phase 1, then the level is reset.
				setPhase(idx == 42 ? 2 : 1);
				resetLevel();
				break;
			}
		case 135:
			{
				// The player menu is rebuilt from storage each time, so its entries follow the
				// current stored count.
				WidgetTree.loadTree(46, buildMenu(true));
				break;
			}
		// Audio toggle
		case 136:
		case 219:
			{
				// Toggles the lowest flag bit and saves slot B; when the bit ends up set, id 219
				// shows hint 10 and id 136 shows hint 0.
				boolean toggleAudio = !isFlagSet(1);
				setFlag(toggleAudio);
				
				saveSlotB(-1);
				
				if(isFlagSet(1))
				{
					showHint(idx == 219 ? 10 : 0);
				}
				
				// Relabels this node for the new flag state, then re-measures the tree from node 0
				// with the screen size, passing height twice.
				applyState(context, node);
				
				WidgetTree.measureNode(context, 0, ((ScreenSizeBase) this).width, ((ScreenSizeBase) this).height, ((ScreenSizeBase) this).height);
				
				break;
			}
		case 212:
			{
				WidgetTree.loadCopy(3);
				break;
			}
		case 217:
			{
				pop(true);
				break;
			}
		case 218:
			{
				pop(false);
				setMode(1);
				replaceTop(11);
				break;
			}
		default:
			{
				// Player entries carry ids starting at 243
				if(WidgetTree.getLoadedId() == 45)
				{
					// Id 244 on tree 45 selects player 1, saves slot B and replaces the top with
					// 10; tree 46 does the same but replaces with 9, and any other tree ignores
					// the id.
					final int playerIdx = idx - 243;
					
					Storage.setStatus(playerIdx);
					saveSlotB(-1);
					replaceTop(10);
				}
				else if(WidgetTree.getLoadedId() == 46)
				{
					final int playerIdx = idx - 243;
					
					Storage.setStatus(playerIdx);
					saveSlotB(-1);
					replaceTop(9);
				}
				break;
			}
		}
	}

	/**
	 * Several branches return early; for node 47 and in the default branch, a flagged node gets
	 * the large font only when it is selectable and has current focus.
	 */
	public final void handleSelect(final short [] context, final int node) 
	{
		short idx = context[node + 1];

		switch(idx)
		{
		case 8:
			{
				return;
			}
		case 15:
			{
				long clock = Clock.elapsed(0);
				// Within the first 10000 ms only node 87 blinks: at 1250 ms, 1250 % 1000 = 250 <
				// 500 so it shows, and at 1700 ms it hides. After that an available upgrade
				// replaces the top with 8, otherwise key 16 is sent.
				if(clock >= 10000L)
				{
					if(isUpgradeAvailable())
					{
						replaceTop(8);
					}
					else
					{
						WidgetTree.handleKey(16);
					}
				}
				else
				{
					// Blink every half second
					AnimationLookup.setVisible(context, 87, (clock % 1000L) < 500L);
					return;
				}
				break;
			}
		case 47:
		case 149:
		case 173:
		case 197:
		case 238:
			{
				// Of the five grouped ids only 47 gets the font change; the others just break.
				if(idx == 47 && AnimationLookup.hasFlag(context, node, 3))
				{
					if(AnimationLookup.isSelectable(context, node) && node == WidgetTree.getCurrentNode())
					{
						ItemRenderer.setFont(context, node, getLargeFont());
						return;
					}
					ItemRenderer.setFont(context, node, getMediumFont());
					return;
				}
				break;
			}
		case 209:
			{
				// An empty label clears both soft labels with null and 0; a non-empty one shows
				// strings 10 and 9, and string 10 is the array that handleEvent 209 checks before
				// accepting the name.
				final char [] label = ItemRenderer.getLabel(context, node);
				final boolean visible = (label.length != 0);
				
				AnimationLookup.setAttr(context, node, visible ? Storage.getString(10) : null, visible ? -1 : 0);
				AnimationLookup.setAux(context, node, visible ? Storage.getString(9) : null, visible ? -1 : 0);
				
				WidgetTree.updateSoftkeyLabels();
				return;
			}
		case 213:
			{
				// Hides node 180, which applyState id 218 may show again.
				AnimationLookup.setVisible(context, 180, false);
				return;
			}
		default:
			{
				if(AnimationLookup.hasFlag(context, node, 3))
				{
					if(AnimationLookup.isSelectable(context, node) && node == WidgetTree.getCurrentNode())
					{
						ItemRenderer.setFont(context, node, getLargeFont());
						return;
					}
					ItemRenderer.setFont(context, node, getMediumFont());
				}
				break;
			}
		}
	}

	/**
	 * Only keyDown 3 with keyCode 5 does anything, by showing hint 0.
	 */
	public final void onKeyPressed(final int keyDown, int keyCode)
	{
		if(keyDown == 3)
		{
			if(keyCode == 5)
			{
				showHint(0);
			}
		}
	}
	
	/**
	 * Prepares a node for display: it registers the menu parts painter, sets fonts and colours on
	 * flagged nodes, then fills labels or visibility by id.
	 */
	public final void applyState(final short [] context, final int node) 
	{
		short idx = context[node + 1];
		
		context[node + 7] = WidgetTree.registerObject(menuPartsPainter, context[node + 7]);

		if(AnimationLookup.hasFlag(context, node, 3))
		{
			// Listed ids get the large font and 20 added to the entry at node + 4; other flagged
			// nodes get the medium font.
			boolean shifted;
			switch(idx)
			{
			case -39:
			case -4:
			case 6:
			case 13:
			case 20:
			case 26:
			case 39:
			case 45:
			case 63:
			case 68:
			case 73:
			case 78:
			case 83:
			case 88:
			case 93:
			case 98:
			case 103:
			case 108:
			case 113:
			case 118:
			case 123:
			case 128:
			case 133:
			case 140:
			case 144:
			case 148:
			case 152:
			case 156:
			case 168:
			case 172:
			case 176:
			case 180:
			case 184:
			case 188:
			case 192:
			case 196:
			case 200:
			case 207:
			case 215:
			case 227:
			case 233:
			case 241:
				shifted = true;
				break;
			default:
				shifted = false;
				break;
			}

			if(shifted)
			{
				ItemRenderer.setFont(context, node, getLargeFont());
				context[node + 4] = (short) (context[node + 4] + 20);
			}
			else
			{
				ItemRenderer.setFont(context, node, getMediumFont());
			}

			AnimationLookup.setColor(context, node, -531796, 4);
			AnimationLookup.setColor(context, node, 0, 2);
		}

		switch(idx)
		{
		// These ids, with 32 and 34, need nothing beyond the shared setup above.
		case -109:
		case -26:
			return;
		case -35:
		case 209:
			{
				// Shows the current player name and sets up multi-tap entry with 8.
				ItemRenderer.setLabel(context, node, getPlayerName());
				MultiTapInput.initDefaults(context, node, 8);
				break;
			}
		case -27:
			{
				AnimationLookup.setVisible(context, node, false);
				return;
			}
		case 0:
			{
				// The splash image goes in its own slot at node + 24; once runEvent 5 has cleared
				// it, null is passed here.
				context[node + 24] = WidgetTree.registerObject(splashImage, context[node + 24]);
				return;
			}
		case 2:
			{
				// Ranked entry: position, key and value
				short entry = context[node + 9];
				// The entry index comes from node + 9 and is shown one-based: entry 0 prints
				// position 1 with values[0] and keys[0] as text.
				char[][] parts = new char[3][];
				parts[0] = Integer.toString(entry + 1).toCharArray();
				parts[1] = super.values[entry];
				parts[2] = Integer.toString(super.keys[entry]).toCharArray();
				char[] text = Storage.format(Storage.getString(65707), parts);
				// On tree 26 the row equal to lastIndex gets a different colour in slot 0.
				if(WidgetTree.getLoadedId() == 26 && super.lastIndex == entry)
				{
					AnimationLookup.setColor(context, node, -531796, 0);
				}
				ItemRenderer.setLabel(context, node, text);
				return;
			}
		case 8:
			{
				ItemRenderer.setLabel(context, node, Storage.getString(65664));
				return;
			}
		case 14:
			{
				// Hands the remembered state to the node and clears it, so a later setup gets 0
				// unless savePending runs again.
				AnimationLookup.setIndex(context, node, pendingState);
				pendingState = 0;
				ItemRenderer.setLabel(context, node, Storage.format(Storage.getString(1), getPlayerName()));
				return;
			}
		case 17:
			{
				ItemRenderer.setLabel(context, node, Storage.format(Storage.getString(1), getPlayerName()));
				if(isUpgradeAvailable())
				{
					// With an upgrade available the node's index is set to -1.
					AnimationLookup.setIndex(context, node, -1);
					return;
				}
				break;
			}
		case 28:
			{
				// Hidden when no player name is set.
				AnimationLookup.setVisible(context, node, getPlayerName().length != 0);
				return;
			}
		case 32:
			return;
		case 33:
			{
				if(!hasCatalogUrl)
				{
					AnimationLookup.setVisible(context, node, false);
				}
				return;
			}
		case 34:
			return;
		case 55:
			{
				// Nodes 55, 58 and 59 show only when the game has target type 8, 11 or 12
				// respectively.
				AnimationLookup.setVisible(context, node, GameScreen.hasTargetType(8));
				return;
			}
		case 58:
			{
				AnimationLookup.setVisible(context, node, GameScreen.hasTargetType(11));
				return;
			}
		case 59:
			{
				AnimationLookup.setVisible(context, node, GameScreen.hasTargetType(12));
				return;
			}
		case 135:
			{
				AnimationLookup.setVisible(context, node, isMultiItem());
				return;
			}
		case 136:
		case 219:
			{
				// String 21 when the lowest flag bit is set and 22 when it is clear; handleCommand
				// 136 and 219 call this after toggling.
				ItemRenderer.setLabel(context, node, Storage.getString(isFlagSet(1) ? 21 : 22));
				return;
			}
		case 137:
			{
				if(isUpgradeAvailable())
				{
					// Node 137 is hidden when an upgrade is available.
					AnimationLookup.setVisible(context, node, false);
				}
				return;
			}
		case 163:
			{
				AnimationLookup.setVisible(context, node, true);
				return;
			}
		case 173:
		case 238:
			{
				ItemRenderer.setLabel(context, node, Storage.format(Storage.getString(32), getPlayerName()));
				return;
			}
		case 197:
			{
				char[][] parts = new char[3][];
				parts[0] = appName;
				parts[1] = version;
				parts[2] = vendor;
				// The about text fills string 65671 with name, version and vendor, all set in
				// onLoad.
				ItemRenderer.setLabel(context, node, Storage.format(Storage.getString(65671), parts));
				return;
			}
		case 218:
			{
				final GameScreen game = (GameScreen) this;
				boolean visible = true;
				// Hides node 180 when the game is unlocked and the current cell has state 1 or 2,
				// or state 0 and is not an unlocked cell; an unlocked game on a state 2 cell hides
				// it, and a locked game always shows it.
				if(!game.isLocked() && (game.getCellState(game.getRow(), game.getCol()) == 1
						|| game.getCellState(game.getRow(), game.getCol()) == 2
						|| game.getCellState(game.getRow(), game.getCol()) == 0 && !GameScreen.isUnlockedCell(game.getRow(), game.getCol())))
				{
					visible = false;
				}
				AnimationLookup.setVisible(context, 180, visible);
				return;
			}
		case 224:
			{
				final GameScreen game = (GameScreen) this;
				// Cell state 1 gives string 38, any other state string 37.
				if(game.getCellState(game.getRow(), game.getCol()) == 1)
				{
					ItemRenderer.setLabel(context, node, Storage.getString(38));
					return;
				}
				ItemRenderer.setLabel(context, node, Storage.getString(37));
				return;
			}
		default:
			break;
		}
	}

	public abstract void paintItem(final short [] context, final int item, final Graphics g, final boolean clipStart, final boolean clipEnd);
	
	public abstract int drawItem(final short [] context, final int item, final int alpha, final int width, final int height);
}
