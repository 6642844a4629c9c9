/*
 * Draws one sprite sheet as four pieces in two rows, with one piece at each screen edge per row.
 * Separate front and back frame sets let one pass go before other content and one after. load must
 * run before painting; it loads the sheet only once and sets the right-hand pieces flush with the
 * right edge.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import rer.RERMIDlet;

public final class ScrollingStrip {

	/**
	 * These values are computed at class initialization, so later changes to screenHeight do not
	 * move the rows.
	 */
	private static final int[] rowY =
	{
		RERMIDlet.screenHeight - 230,
		RERMIDlet.screenHeight - 230,
		RERMIDlet.screenHeight - 150,
		RERMIDlet.screenHeight - 150
	};
	private int[] rowX = new int[4];
	private static final byte[] frontFrames =
	{
		0x01, 0x03, 0x01, 0x03
	};
	private static final byte[] backFrames =
	{
		0x00, 0x02, 0x00, 0x02
	};
	private Animation stripImage;

	public final void load(int unusedWidth)
	{
		try
		{
			if (stripImage == null)
			{
				stripImage = new Animation("/rynna-2-2.png");
			}
		}

		catch (IOException e)
		{
			e.printStackTrace();
		}

		rowX[0] = 0;
		rowX[1] = RERMIDlet.SCREEN_WIDTH - stripImage.getFrameWidth();
		rowX[2] = 0;
		rowX[3] = RERMIDlet.SCREEN_WIDTH - stripImage.getFrameWidth();
	}

	public final void unload()
	{
		stripImage = null;
	}

	public final void paintFront(Graphics g)
	{
		for (int i = 0; i < rowY.length; i++)
		{
			stripImage.drawFrame(g, rowX[i], rowY[i], frontFrames[i]);
		}
	}

	public final void paintBack(Graphics g)
	{
		for (int i = 0; i < rowY.length; i++)
		{
			stripImage.drawFrame(g, rowX[i], rowY[i], backFrames[i]);
		}
	}
}
