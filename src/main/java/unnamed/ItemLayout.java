/*
 * Paints and links the children of a container node held in a flat short array, where each node's
 * fields sit at fixed offsets from its start index. Child references start at slot 29.
 * setChildIndex writes one there and points the child's slots 8 and 9 back at the parent and
 * position. paintChildren walks either a scrolled window of children or the first N[offset+25].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Container base
 *
 */
public abstract class ItemLayout extends AnimationLookup
{	
	public static int readChildIndex(short[] N, int offset, int index)
	{
		return N[offset+29+index];
	}
	
	/**
	 * 绘制容器及其子节点
	 */
	public static void paintChildren(short[] N, int offset,Graphics G,int width,int height)
	{
		AnimationLookup.paint(N, offset, G, width, height);
		int ng, nc, y = 0;
		if(isScrollable(N, offset))
		{
			TileMap env = getAnimation(N, offset).getLayout();
			int H = N[offset+28];
			// 得到焦点子节点id？
			ng = N[offset+16]+N[offset+26];
			// 得到子节点个数？
			nc = N[offset+17];
			
			// Centres a band of height H. For example, height 100 and H 40 give Y 30, so a focused
			// child at N[focId+4]=50 with cell height 10 yields y = -10.
			int Y = (height-H)/2;
			int focId = readChildIndex(N, offset, ng);
			y = Y-N[focId+4] + env.getCellHeight(42);
		} else
		{
			ng = 0;
			// 如果没有焦点节点的话就把所有子节点draw完
			nc = N[offset+25];
		}
		G.translate(0, y);
		for(int ci=ng;ci<ng+nc;ci++)
		{
			int cid = readChildIndex(N, offset, ci);
			WidgetTree.paintNode(N, cid, G);
		}
		// Undoes the earlier translate so the caller's origin is restored.
		G.translate(0, -y);
		
	}
	
	/**
	 * Stores a child reference and links the child back to its parent.
	 */
	public static void setChildIndex(short[] N, int offset, int index, int value)
	{
		N[offset+29+index] = (short)value;
		// The back-links let a child find its parent and its own slot.
		N[value+8] = (short)offset;
		N[value+9] = (short)index;
	}
	
	/**
	 * layout container
	 */
	public static void initItem(short[] N, int offset, int flag, int ow, int oh, int focusId,int flagMsg)
	{
		AnimationLookup.initNode(N, offset, 2, ow, oh);
		N[offset+24] = (short)focusId;
		N[offset+25] = (short)flagMsg;
	}
}
