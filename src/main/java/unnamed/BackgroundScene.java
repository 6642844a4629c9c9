/*
 * Builds a backdrop from a sky image, a mountain layer and clouds, and swaps all three to another
 * asset set as the score rises. init must run first: it sets level 0, aligns the sky's bottom edge
 * with the scene's, gives the mountains two-thirds of the scene height and gives the clouds the
 * top third as their vertical range. updateLevel maps a score to a level and reloads the layers
 * only when the level changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import rer.RERMIDlet;

public final class BackgroundScene {

	private static final int[] thresholds =
	{
		80, 190, 300, 450
	};
	private static final byte[] skyIds =
	{
		0, 0, 1, 1, 2
	};
	private static final byte[] cloudTypes =
	{
		0, 0, 1, 1, 2
	};
	private static final byte[] cloudVariants =
	{
		0, 1, 0, 1, 0
	};
	private static final short[] cloudCounts =
	{
		1, 1, 2, 2, 3
	};
	private static final short[] cloudWindSpeeds =
	{
		1, 1, 2, 2, -3
	};
	private static final byte[] mountainIds =
	{
		0, 1, 2, 3, 4
	};
	public byte level;
	public SkyBackground skyLayer = new SkyBackground();
	public ColorAnimator mountainLayer = new ColorAnimator();
	public CloudLayer cloudLayer = new CloudLayer();
	private int sceneWidth;
	private int sceneHeight;

	public final void init(int width, int height)
	{
		sceneWidth = RERMIDlet.SCREEN_WIDTH;
		sceneHeight = height;
		level = 0;
		skyLayer.setBackground(skyIds[level]);
		skyLayer.resetOffsetX(0);
		skyLayer.setOffsetY(sceneHeight - skyLayer.getHeight());
		int horizonY = sceneHeight * 2 / 3;
		mountainLayer.setup(
			mountainIds[level],
			0,
			0,
			sceneWidth,
			horizonY);
		cloudLayer.configure(
			cloudTypes[level],
			cloudVariants[level],
			cloudCounts[level],
			cloudWindSpeeds[level],
			sceneHeight / 3,
			sceneWidth);
	}

	public final void updateLevel(int score)
	{
		// Level 4 applies from score 450 up; e.g. score 200 is not below 80 or 190 but is below
		// 300, so the loop gives level 2.
		byte val = 4;

		for (byte i = 0; i < thresholds.length; i++)
		{
			if (score < thresholds[i])
			{
				val = i;
				break;
			}
		}

		if (level != val)
		{
			level = val;
			skyLayer.loadImage(skyIds[level]);
			mountainLayer.setPalette(mountainIds[level]);
			cloudLayer.configureSimple(
				cloudTypes[level],
				cloudVariants[level],
				cloudCounts[level],
				cloudWindSpeeds[level]);
		}
	}

	public final void release()
	{
		skyLayer.release();
		cloudLayer.release();
	}

	public final void paint(Graphics g)
	{
		// The sky is painted last, over the mountains and clouds.
		mountainLayer.paint(g);
		cloudLayer.paint(g);
		skyLayer.paint(g);
	}

	public final void update(int deltaTime)
	{
		mountainLayer.update(deltaTime);
		cloudLayer.update(deltaTime);
	}
}
