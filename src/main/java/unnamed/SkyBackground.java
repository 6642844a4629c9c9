/*
 * Holds one of three background images and draws it at a stored offset. loadImage switches the
 * image by index, and setBackground also zeroes the offset. release drops the image, and reload
 * brings back the current one.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkyBackground {

	private static final String[] backgroundPaths =
	{
		"/tlo1.png",
		"/tlo2.png",
		"/tlo3.png"
	};
	private Image image;
	private int offsetX;
	private int offsetY;
	public byte backgroundIndex;

	public final void setBackground(byte index)
	{
		backgroundIndex = index;
		loadImage(backgroundIndex);
		offsetX = 0;
		offsetY = 0;
	}

	public final void reload()
	{
		loadImage(backgroundIndex);
	}

	public final void loadImage(byte index)
	{
		backgroundIndex = index;

		try
		{
			image = Image.createImage(backgroundPaths[index]);
		}

		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public final void release()
	{
		image = null;
	}

	public final void paint(Graphics g)
	{
		// Anchor 0 is treated as top-left, and an image must already be loaded.
		g.drawImage(image, offsetX, offsetY, 0);
	}

	public final void resetOffsetX(int width)
	{
		offsetX = 0;
	}

	public final void setOffsetY(int offset)
	{
		offsetY = offset;
	}

	public final int getHeight()
	{
		return image.getHeight();
	}
}
