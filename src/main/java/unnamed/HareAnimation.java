/*
 * Drives a hare sprite through nine states with a key-driven state machine. onKey turns keys into
 * commands 0 to 3, and setFinalState sets command 4. Each time the current delay has built up,
 * update moves frameState to transitionTable[frameState][inputCommand]. paint maps that state to a
 * sprite frame and its x position. load must run before update or paint, so that the sprite
 * exists, the state is 4 and no command is set (-1).
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import rer.RERMIDlet;

public final class HareAnimation {
	private static final byte[] frameMap = { 0, 8, 2, 6, 4, 1, 7, 3, 5 };
	/**
	 * The row is the current state and the column is the command. From state 4, command 0 leads to
	 * 5 and then to 0. Command 4 leads from states 0 to 3 to states 5 to 8, and from those back to
	 * 4.
	 */
	private static final byte[][] transitionTable = { 
		{ 0, 5, 5, 5, 5 }, 
		{ 6, 1, 6, 6, 6 }, 
		{ 7, 7, 2, 7, 7 }, 
		{ 8, 8, 8, 3, 8 },
		{ 5, 6, 7, 8, 4 }, 
		{ 0, 4, 7, 4, 4 }, 
		{ 4, 1, 4, 8, 4 }, 
		{ 5, 4, 2, 4, 4 }, 
		{ 4, 6, 4, 3, 4 } };
	/**
	 * Step delays chosen by setDelayIndex. A higher index gives a shorter delay, so the state
	 * changes more often.
	 */
	private static final int[] frameDelays = { 50, 43, 36, 29, 22, 15 };
	public byte frameState;
	public byte inputCommand;
	public int frameTicks;
	public int delayIndex;
	
	private static final int groundY = RERMIDlet.screenHeight - 163;
	private static final int[] frameX = { 43, 37, 41, 45, 45, 72, 80, 75, 	70 };
	
	public int spriteX;
	public int spriteY;
	private Animation sprite;
	
	
    public final void load() {
        try {
        	if (sprite == null) {
        		sprite = new Animation("/zajac-9-1.png");
        	}
		} catch (IOException e) {
			e.printStackTrace();
		}
		spriteX = frameX[frameState = 4];
		spriteY = groundY;
		
		inputCommand = -1;
		delayIndex = frameTicks = 0;
    }
    
    public final void unload() {
    	sprite = null;
    }
    
    public final void update(int dt) {
		frameTicks += dt;
		// Time left over past the delay is dropped. The command stays latched, so the state keeps
		// stepping on every later delay, not once per key press.
		if (frameTicks < frameDelays[delayIndex])
			return;
		frameTicks = 0;
		
		if (inputCommand != -1)
			frameState = transitionTable[frameState][inputCommand];
    }
    
    public final void paint(Graphics g) {
    	// The x is the mapped frame's entry in frameX, e.g. state 4 maps to frame 4, giving 45.
    	sprite.drawFrame(g, frameX[frameMap[frameState]], spriteY, frameMap[frameState]);
    }

	// negative codes are the device's direction keys
	public final void onKey(int key) {
    	// -3 and -4 act like keys 4 and 6. -1 and -2 only switch between commands 0 and 2 or
    	// between 1 and 3. They do nothing while no command, or command 4, is set.
    	if (key == Canvas.KEY_NUM1)
			inputCommand = 0;
		else if (key == Canvas.KEY_NUM3)
			inputCommand = 1;
		else if (key == Canvas.KEY_NUM4)
			inputCommand = 2;
		else if (key == Canvas.KEY_NUM6)
			inputCommand = 3;
		else if (key == -3)
			inputCommand = 2;
		else if (key == -4)
			inputCommand = 3;
		else if (key == -1 && inputCommand == 2)
			inputCommand = 0;
		else if (key == -1 && inputCommand == 3)
			inputCommand = 1;
		else if (key == -2 && inputCommand == 0)
			inputCommand = 2;
		else if (key == -2 && inputCommand == 1)
			inputCommand = 3;
    }

    public final byte getFrameState() {
        return this.frameState;
    }
    
    public final void setFinalState() {
        inputCommand = 4;
    }
    
    public final void setDelayIndex(int n) {
        delayIndex = n;
    }
}
