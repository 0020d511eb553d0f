package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏界面类
 */
public abstract class MenuScreen extends SelectionCanvas
{
	public static int currentIndex = 0;

	private boolean needsRedraw = true;

	public final int getSelectedIndex()
	{
		// The index is static, so every MenuScreen instance shares and moves the same cursor
		// position.
		return MenuScreen.currentIndex;
	}

	/**
	 * 处理输入
	 * 游戏逻辑
	 */
	public final void updateBoard(int delta)
	{
		switch (this.state)
		{
			case 0: // Init state
				this.resetMessages();
				
				if ((this.getSelection() == null) || this.isFrozen())
				{
					this.arrangeItems(2, 2); // enabled, locked
				}
				else
					this.refreshSelection();
				this.centerView();
				this.setLabelsWithCount();
				
				// 按键管理器
				WidgetTree.updateSoftkeys();

				this.setState(1);
				this.reset();
				this.needsRedraw = true;
				this.clearCombo();
				return;

			case 1:
				this.showNextMessage();
				
				// If message is displaying
				if (this.isActive())
				{
					this.updateMessage(delta);
					return;
				}
				
				this.updateCamera(delta);
				this.update(delta, 0, 0);
				this.advanceStatus(17);
				
				// 不是一阶段
				if (!this.isPhaseTwo())
				{
					this.tickTimers();
				}
				
				if (this.isKeyJustPressed(21) || WidgetTree.isPending(0))
				{
					// The ready value is 2 only when the screen is neither frozen nor in phase
					// two.
					int ready = (!this.isFrozen() && !this.isPhaseTwo())?2:1;

					if (!this.hasSelection() && this.pickRandomIndex() != -1 && this.useLife())
					{
						this.select(this.pickRandomIndex(), ready);
											
						// Show message and softkeys
						if (this.getLives() > 0)
							this.primaryChars = PuzzleBoard.getText(103);
						else
							this.primaryChars = null;
												
						WidgetTree.updateSoftkeys();
					}
					else if (this.hasSelection() && this.getLives() > 0)
					{
						this.select(this.selected, ready);
					}
				}
				this.updateText(delta);
				
				if(PuzzleBoard.vibrateEnabled)
				{
					if (this.anyPressed(KeyInput.cancelKeys))
					{
						// The cancel keys step forward through frameTable and wrap to 0 after the
						// last entry; the left keys step back and wrap to the last entry.
						if(++MenuScreen.currentIndex >= this.frameTable.length)
						{
							MenuScreen.currentIndex = 0;
						}
						
						this.select(MenuScreen.currentIndex, 1);
						int iid = MenuScreen.currentIndex;
						// The label is read from frameTable at the new index, so this has to run
						// after the wrap so the index stays in range.
						this.showText(PuzzleBoard.getText(this.lookupIndex(this.frameTable[iid])), 3, false, true, 1);
					}

					if (this.anyPressed(KeyInput.leftKeys))
					{
						if(--MenuScreen.currentIndex < 0)
							MenuScreen.currentIndex = this.frameTable.length-1;
						
						this.select(MenuScreen.currentIndex, 1);
						int iid = MenuScreen.currentIndex;
						this.showText(PuzzleBoard.getText(this.lookupIndex(this.frameTable[iid])), 3, false, true, 1);
					}
				}

				// 文本分页
				if (PuzzleBoard.saved)
				{
					if (this.anyPressed(KeyInput.cancelKeys))
					{
						MenuScreen.currentIndex++;
						// This paging wraps at its own fixed bound, not at frameTable's length,
						// and it shares currentIndex with the frame cycling above.
						if (MenuScreen.currentIndex >= 131623)
						{
							MenuScreen.currentIndex = 0;
						}
						this.showText(PuzzleBoard.getText(0 + currentIndex), 17, false, false, 1);
					}
					if (this.anyPressed(KeyInput.leftKeys))
					{
						MenuScreen.currentIndex--;
						if (MenuScreen.currentIndex < 0)
						{
							MenuScreen.currentIndex = 131622;
						}
						this.showText(PuzzleBoard.getText(0 + currentIndex), 17, false, false, 1);
					}
				}

				// 提示功能
				if (PuzzleBoard.hintShown && this.anyPressed(KeyInput.confirmKeys))
				{
					currentIndex++;
					// This cycles currentIndex through 0..20 and passes each value to
					// advanceStatus.
					if (MenuScreen.currentIndex >= 21)
					{
						MenuScreen.currentIndex = 0;
					}
					this.advanceStatus(MenuScreen.currentIndex);
				}
								
				if (this.anyPressed(KeyInput.confirmKeys))
				{
					int topicId;
					// A miss (negative hit) and a repeat hit on pickedIndex are handled the same
					// way, as an invalid selection.
					if (((topicId = this.findHit(this.getPosition(), false)) < 0) || (topicId == this.currentFrame))
					{
						// NOT SELECTED CELL
						this.decrementCombo();// Set combo count
						this.resetCell(13);

						// Show invalid selection message
						if (!PuzzleBoard.isLevelUnlocked(15))
						{
							this.advanceStatus(15);
						}
						else
							this.advanceStatus(16);

						// Apply a time penalty
						if (!this.isPhaseTwo() && ((this.getCombo() + 4) < 0))
						{
							this.subtractTimer(5000L*Math.abs(this.getCombo() + 4));
							this.advanceStatus(14);
						}
						this.showHint(8);
					}
					else
					{
						this.setFrame(topicId);
						this.setText(new String(PuzzleBoard.getText(117)) + " " + this.describe(this.frameTable[topicId]), 3, true, false, 0);
						this.needsRedraw = true;
						this.select(topicId, 1);
						
						// SELECTED-CELL
						if (this.isMatchingType(this.frameTable[topicId]))
						{
							// ITEM MATCH SELECTED
							this.advanceStatus(20);
							this.onMove();
							this.addPendingSteps(0);
						}
						else
						{
							// SELECTED ITEM DOESN'T MATCH WITH TOP-ITEM
							this.incrementCombo();
							if (this.getCombo() >= 3)
							{
								if (!PuzzleBoard.isLevelUnlocked(1))
								{
									this.advanceStatus(1);
								}
							}
							int xp = 5;

							// Only combos of 1 to 5 add a bonus, so the step award ranges from 5
							// up to 5 + 25 = 30; a combo of 3 gives 20.
							if ((this.getCombo() > 0) && (this.getCombo() <= 5))
							{
								xp += 5*(this.getCombo());
							}
							
							this.addPendingSteps(xp);
						}
						this.showHint(7);
					}
				}
				this.update(delta);
				// needsRedraw makes the list of missed names be set once per change instead of on
				// every frame.
				if (!this.isPlaying() && this.needsRedraw)
				{
					this.needsRedraw = false;
					this.setText(this.getMissedNames(), 20, false, false, 0);
				}
				
				// Test if level completed.
				if (this.isFinished() || this.isDepleted())
				{
					this.clearSelection();
					// isFinished is checked again because the block is entered on either outcome;
					// a finish takes priority over a depleted timer.
					if (this.isFinished())
					{
						this.setCurrentState(1);
						this.addPendingSteps(100*this.getCellRank());

						if (!this.isReady())
							this.setState(3);
					}
					else
					{
						if (!this.isCurrentSelected())
						{
							this.resetCurrentCell();
							this.clearHit();
						}
						this.setState(3);
					}
				}
				this.handleInput();
				break;
				
			case 3: // Completed state

				if (this.isKeyJustPressed(21) || this.isKeyJustPressed(14) || WidgetTree.isPending(0) || this.anyPressed(KeyInput.confirmKeys))
				{
					this.clearSelection();
					this.setMode(3);
					this.reset();
					PuzzleBoard.resetChoice();
				}

				if (this.isKeyJustPressed(22) || WidgetTree.isPending(2))
				{
					this.clearSelection();
					this.reset();
					this.autoFillRow();
					this.replaceTop(2);
				}

				break;
		}

	}
	
	/**
	 * 绘画场面
	 * @param g 绘图工具
	 */
	public final void paintBoard(Graphics g)
	{
		switch (this.state) 
		{
		case 0:
			break;
		case 1:
			this.paint(g, 0, 49);
			this.paintStatus(g, true, true);
			this.paintContent(g, true);
			this.paintMessage(g);
			break;
		case 3:
			this.drawMenu(g, this.isCurrentSelected(), 0);
			break;
		}
	}

	/**
	 * Place items onto the canvas based on the type of stage.
	 * Item orders: normal-mode, enabled[mix], skipped[fill]
	 * 
	 * @param enabledState state given to items at even positions
	 * @param lockedState state given to items at odd positions
	 */
	protected final void arrangeItems(int enabledState, int lockedState)
	{
		// There is room for only ten matching cells; an eleventh would overflow this array.
		int[] locked = new int[10];
		int lCount = 0;
		int i, j;
		int ix;
		int count;
		int[] available;

		if (this.frameTable != null && this.frameTable.length > 0)
		{
			for (i = 0; i < this.frameTable.length; i++)
			{
				this.setState(i, 1);
			}
		}

		// Unlike the loop above, this one dereferences frameTable without a null check, so
		// frameTable must be set before arrangeItems runs.
		for (i = 0; i < this.frameTable.length; i++)
		{
			if (this.isMatchingType(this.frameTable[i]))
			{
				this.setState(i, 0);
				locked[lCount++] = i; // Store locked cells' index for later use
			}
			else if(this.hasMatch(this.frameTable[i]))
			{
				this.setState(i, 0);
			}
		}
		
		this.indices = new int[this.getCurrentCost() + lCount];
		this.clearHit(); // Set hits to zero

		i = 0;
		// When too few items are free, the ones that remain go in first with alternating states,
		// and then the lock list for currentAnim is cleared so the later draw has a full pool.
		if ((count = this.countAvailable(this.currentAnim)) < this.getCurrentCost())
		{
			if (count > 0)
			{
				// Must mix all available items [odd-even]
				available = this.getAvailableIndices(this.currentAnim);
				for (; i < count; i++)
				{
					this.setState(available[i], (i % 2 == 0) ? enabledState : lockedState);
					this.indices[i] = available[i];
				}
			}
			// Reset locked cells.
			PuzzleBoard.locked[this.currentAnim] = new boolean[this.frameTable.length];
		}
		
		count = this.countAvailable(this.currentAnim);
		available = this.getAvailableIndices(this.currentAnim);

		// This can return before indices is filled, which leaves zero entries at the end of the
		// array.
		if (this.getCurrentCost() > count) // Not possible to arrange items!!!
			return;

		// Select randomly from available items [odd-even]
		while (i < this.getCurrentCost())
		{
			// Picks repeat until they land on an entry whose top byte is 1, so the loop depends on
			// enough such entries being among the available indices.
			j = MathUtil.randomInt(count - 1);
			ix = available[j];

			if ((this.frameTable[ix] >> 24) == 1)
			{
				this.setState(available[j],(i % 2 == 0) ? enabledState : lockedState);
				this.indices[i] = available[j]; // Store index
				PuzzleBoard.markLocked(this.currentAnim, available[j]); // Update lock list
				i++;
			}
		}

		// Update remaining items [move to list]
		for (j = i; j < (i + lCount); j++)
			this.indices[j] = locked[j - i];

		// Convert locked items to skipped, based on getCurrentField()
		if (lCount > 0)
		{
			if (lCount >= this.getCurrentField())
			{
				// This retries random locked cells until getCurrentField() of them with top byte 0
				// have been set to state 2.
				for (i = 0; i < this.getCurrentField();)
				{
					j = MathUtil.randomInt(lCount - 1);
					ix = locked[j];

					if ((this.frameTable[ix] >> 24) == 0)
					{
						i++;
						this.setState(locked[j], 2);
					}
				}
			}
		}
	}

	/**
	 * Restores the items from the stored selection list and records the index of each selected item.
	 */
	public final void refreshSelection()
	{
		int i, j;
		this.indices = new int[this.getSelection().length];

		for (i = 0; i < this.frameTable.length; i++)
		{
			// Locked item
			if(this.hasMatch(this.frameTable[i]))
			{
				this.setState(i, 0);
			}
			
			// If found then update cell state
			for (j = 0; j < this.getSelection().length; j++)
			{
				// Compare item index AND type
				if (((this.frameTable[i] & 0xFFF) == (this.getSelection()[j] & 0xFFF)) && (((this.frameTable[i] & 0xF000) >> 12) == ((this.getSelection()[j] & 0xF000) >> 12)))
				{
					this.frameTable[i] = this.getSelection()[j]; // Store
					this.indices[j] = i; //Store index value as well [j]
				}
			}
		}
	}

	public final void applyDefault()
	{
		this.setCurrentHits(this.getCurrentType());
	}

	/**
	 * Condition for reaching target score!
	 */
	protected final boolean isFinished()
	{
		// The level is won once the count of found listed items reaches getCurrentType().
		if (this.getCurrentHitsByte() >= this.getCurrentType())
			return true;

		return false;
	}

	/**
	 * Condition for losing level
	 */
	protected final boolean isDepleted()
	{
		if (this.getCurrentTimer() <= 0)
			return true;

		return false;
	}

	/**
	 * Builds a comma-separated list with the names of the selected items in state 2 that were not found.
	 */
	private final String getMissedNames()
	{
		String items = "";

		for (int i = 0; i < this.indices.length; i++)
		{
			// Use index values as item-id
			int j = this.indices[i];

			if ((this.frameTable[j] >> 24) == 2)
			{
				if (!this.isMatchingType(this.frameTable[j])) // Item not found
				{
					items += this.describe(this.frameTable[j]) + ", ";
				}
			}
		}

		// An empty list returns "" here; otherwise the trailing ", " is removed, so "A, B, "
		// becomes "A, B".
		if (items.length() < ", ".length())
			return "";

		// Return items
		return items.substring(0, items.length() - ", ".length());
	}
}
