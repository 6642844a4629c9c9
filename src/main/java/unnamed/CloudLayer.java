/*
 * Animates up to three cloud slots, each cycling through idle, waiting and moving. Idle picks a
 * wait time, start side, height and frame. Waiting counts elapsed time. Moving shifts the cloud by
 * the wind speed until it is fully off screen, then the slot returns to idle. configure or
 * configureSimple must run before update or paint; both load the cloud sheet for the type and
 * reset every slot to idle, and the count sets how many slots are used. Only moving clouds are
 * drawn.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import rer.RERMIDlet;

public final class CloudLayer {

	private static final String[] cloudImagePaths =
	{
		"/chmury1-3-2.png",
		"/chmury2-3-2.png",
		"/chmury3-3-2.png"
	};
	public static final byte CLOUD_STATE_IDLE = 0;
	public static final byte CLOUD_STATE_WAITING = 1;
	public static final byte CLOUD_STATE_MOVING = 2;
	public byte cloudType;
	public byte cloudVariant;
	private Animation cloudImage;
	/**
	 * Per-slot arrays are sized three, so cloudCount must not exceed that.
	 */
	public byte[] cloudStates = new byte[3];
	public int[] cloudLifetimes = new int[3];
	public int[] cloudAges = new int[3];
	public int[] cloudOffsetX = new int[3];
	public int[] cloudY = new int[3];
	private int cloudYRange;
	public int[] cloudFrames = new int[3];
	private int cloudMaxX;
	private short cloudCount;
	private int cloudSpeed;

	public final void configure(
		byte type,
		byte variant,
		short count,
		int speed,
		int yRange,
		int maxX)
	{
		cloudMaxX = maxX;
		cloudYRange = yRange;
		loadImage(type, variant);
		cloudCount = count;
		cloudSpeed = speed;
	}

	private void loadImage(byte type, byte variant)
	{
		cloudType = type;
		cloudVariant = variant;

		for (short i = 0; i < cloudStates.length; i++)
		{
			cloudStates[i] = CLOUD_STATE_IDLE;
		}

		try
		{
			cloudImage = new Animation(cloudImagePaths[cloudType]);
		}

		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public final void configureSimple(
		byte type,
		byte variant,
		short count,
		int speed)
	{
		loadImage(type, variant);
		cloudSpeed = speed;
		cloudCount = count;
	}

	public final void release()
	{
		cloudImage = null;
	}

	public final void update(int deltaTime)
	{
		for (short i = 0; i < cloudCount; i++)
		{
			switch (cloudStates[i])
			{
				case CLOUD_STATE_IDLE:
					cloudLifetimes[i] = RERMIDlet.rand(3000) + 1000;

					// A positive speed starts the cloud just off the left edge and a negative one
					// at the right edge. A moving cloud returns to idle only once it passes the
					// far edge, which a zero speed never reaches.
					if (cloudSpeed > 0)
					{
						cloudOffsetX[i] = -cloudImage.getFrameWidth();
					}

					else if (cloudSpeed < 0)
					{
						cloudOffsetX[i] = cloudMaxX;
					}

					cloudY[i] = RERMIDlet.rand(cloudYRange);
					cloudFrames[i] = RERMIDlet.rand(3);
					cloudStates[i] = CLOUD_STATE_WAITING;
					break;

				case CLOUD_STATE_WAITING:
					cloudAges[i] += deltaTime;

					if (cloudAges[i] >= cloudLifetimes[i])
					{
						cloudAges[i] = 0;
						cloudStates[i] = CLOUD_STATE_MOVING;
					}

					break;

				case CLOUD_STATE_MOVING:
					// Moves by cloudSpeed pixels per call whatever deltaTime is; e.g. speed -3
					// moves three pixels left on each update.
					cloudOffsetX[i] += cloudSpeed;

					if ((cloudSpeed > 0 && cloudOffsetX[i] > cloudMaxX)
						|| (cloudSpeed < 0
						&& cloudOffsetX[i] < -cloudImage.getFrameWidth()))
					{
						cloudStates[i] = CLOUD_STATE_IDLE;
					}

					break;
			}
		}
	}

	public final void paint(Graphics g)
	{
		for (short i = 0; i < cloudCount; i++)
		{
			if (cloudStates[i] == CLOUD_STATE_MOVING)
			{
				// each variant holds three cloud frames
				cloudImage.drawFrame(
					g,
					cloudOffsetX[i],
					cloudY[i],
					(byte) (cloudVariant * 3
					+ cloudFrames[i]));
			}
		}
	}
}
