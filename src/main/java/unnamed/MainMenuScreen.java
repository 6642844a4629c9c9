/*
 * Shows a 2×2 grid of menu icons under the logo, with an animated selector frame that glides
 * between cells. start loads the selector sprite. setup computes the four cell corners.
 * onKeyPressed sets a target cell and a direction sign and locks input. tick moves the selector in
 * sine-scaled steps until it reaches the target, then commits the selection and unlocks. The
 * select keys post layer commands that hide the menu and open the chosen screen.
 */
package unnamed;

import pridevio.PridevioMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import selmelix.LayerSystem;
import selmelix.ServiceLocator;

public final class MainMenuScreen implements Screen, ScreenLogic, KeyListener {
	/**
	 * The minimum time that must build up in moveTimer between two selector steps.
	 */
	private int moveDelay;
	private static int[] frameTimes = { 150 };
	
	private Animation iconSprite;
	private boolean inputLocked;
	private byte selected;
	private int animFrame;
	private int selectorX;
	private int selectorY;
	/**
	 * The magnitude of velocityX and velocityY. These hold only the sign of a move, and are 0 on
	 * the axis that is not moving.
	 */
	private int moveStep;
	private int velocityX;
	private int velocityY;
	private int travelX;
	private int travelY;
	/**
	 * Index into PridevioMIDlet.FP12_SIN_TABLE. It counts down from 21 on each step, wraps to 10
	 * below 0, and goes back to 21 when a move finishes.
	 */
	private int sinIndex;
	private int moveTimer;
	private int screenHeight;
	
	/**
	 * Top-left corner of each cell: 0 is top left, 1 top right, 2 bottom left and 3 bottom right.
	 */
	private int[] targetX, targetY;
	/**
	 * While this differs from selected, a glide is in progress.
	 */
	private int targetIndex;
	
	public final void start(Object o) {
		screenHeight = PridevioMIDlet.SCREEN_HEIGHT;
		try {
			if (iconSprite == null)
				iconSprite = new Animation("/pridevio/iconsframe-5-1.png");
			iconSprite.setFrameTimes(frameTimes, null);
			animFrame = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setup(Object o) {
		sinIndex = 21;
		moveDelay = 17;
		inputLocked = false;
		velocityY = velocityX = 0;
		moveStep = 1;
		targetX = new int[4];
		targetY = new int[4];
		// The two columns together are centered. For example, a 176-pixel screen with 40-pixel
		// frames gives x = 48 and x = 88.
		targetX[0] = (PridevioMIDlet.SCREEN_WIDTH - (iconSprite.getFrameWidth()<<1))/2;
		targetX[1] = (PridevioMIDlet.SCREEN_WIDTH - (iconSprite.getFrameWidth()<<1))/2+ iconSprite.getFrameWidth();
		targetX[2] = (PridevioMIDlet.SCREEN_WIDTH - (iconSprite.getFrameWidth()<<1))/2;
		targetY[0] = targetY[1] = PridevioMIDlet.imgLogo.getHeight();
		targetY[2] = PridevioMIDlet.imgLogo.getHeight() + iconSprite.getFrameHeight();
		
		targetX[3] = (PridevioMIDlet.SCREEN_WIDTH - (iconSprite.getFrameWidth()<<1))/2 + iconSprite.getFrameWidth();
		targetY[3] = PridevioMIDlet.imgLogo.getHeight() + iconSprite.getFrameHeight();
		// The distance between neighbouring cells, which tick uses to size each step.
		travelX = targetX[1] - targetX[0];
		travelY = targetY[2] - targetY[0];
		// selected is not reset here, so coming back to the menu puts the selector on the last
		// choice.
		selectorX = targetX[selected];
		selectorY = targetY[selected];
	}

	public final void onEnter(Object o) {
	}
	
	public final void teardown() {
	}
	
	public final void release() {
		iconSprite = null;
		System.gc();
	}
	
	public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.translate(0, 0);
        g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, screenHeight);
        g.drawImage(PridevioMIDlet.imgBackground, 0, 0, 0);
        g.drawImage(PridevioMIDlet.imgLogo, (PridevioMIDlet.SCREEN_WIDTH-PridevioMIDlet.imgLogo.getWidth()) / 2, 0, 0);

        final int softkeyWidth = PridevioMIDlet.animSoftkeys.getFrameWidth();
    	final int softkeyHeight = PridevioMIDlet.animSoftkeys.getFrameHeight();

    	// paint background for soft keys
        g.drawImage(PridevioMIDlet.imgBottomBar, (PridevioMIDlet.SCREEN_WIDTH-PridevioMIDlet.imgBottomBar.getWidth()) / 2, screenHeight - PridevioMIDlet.imgBottomBar.getHeight(), 0);
        
        // paint soft keys
        PridevioMIDlet.animSoftkeys.drawFrame(g, 0, screenHeight - softkeyHeight, (byte)0);
        PridevioMIDlet.animSoftkeys.drawFrame(g, PridevioMIDlet.SCREEN_WIDTH - softkeyWidth, screenHeight - softkeyHeight, (byte)1);
        
        final int destX = (PridevioMIDlet.SCREEN_WIDTH - (iconSprite.getFrameWidth()<<1))/2;
        final int destY = PridevioMIDlet.imgLogo.getHeight();
        // Centers each icon inside its cell using half the width difference. The same offset is
        // applied vertically.
        final int offset = (iconSprite.getFrameWidth() - PridevioMIDlet.animIcons.getFrameWidth()) / 2;
        int frame1 = 0;
        int frame2 = 2;
        int frame3 = 4;
        int frame4 = 6;
        // Icons use frames 0, 2, 4 and 6. The selected entry is drawn with the next odd frame, and
        // its label goes in the bottom bar.
        if (selected == 0) {
        	frame1 = 1;
        	BitmapText tx = ServiceLocator.getTextRenderer();
            // The label is centered vertically in the soft-key bar: bar top + (bar height − font
            // height) / 2.
            tx.drawTextCentered(g, PridevioMIDlet.SCREEN_WIDTH, screenHeight - softkeyHeight + (softkeyHeight - PridevioMIDlet.FONT_HEIGHT)/2, PridevioMIDlet.STR_MENU_PLAY);
        } else if (selected == 1) {
        	frame2 = 3;
        	BitmapText tx = ServiceLocator.getTextRenderer();
            tx.drawTextCentered(g, PridevioMIDlet.SCREEN_WIDTH, screenHeight - softkeyHeight + (softkeyHeight - PridevioMIDlet.FONT_HEIGHT)/2, PridevioMIDlet.STR_MENU_HELP);
        } else if (selected == 2) {
        	BitmapText tx = ServiceLocator.getTextRenderer();
            tx.drawTextCentered(g, PridevioMIDlet.SCREEN_WIDTH, screenHeight - softkeyHeight + (softkeyHeight - PridevioMIDlet.FONT_HEIGHT)/2, PridevioMIDlet.STR_MENU_MUSIC);
        	frame3 = 5;
        }
        if (selected == 3) {
        	frame4 = 7;
        	BitmapText tx = ServiceLocator.getTextRenderer();
            tx.drawTextCentered(g, PridevioMIDlet.SCREEN_WIDTH, screenHeight - softkeyHeight + (softkeyHeight - PridevioMIDlet.FONT_HEIGHT)/2, PridevioMIDlet.STR_MENU_HIGHSCORES);
        }
        PridevioMIDlet.animIcons.drawFrame(g, destX+offset, destY+offset, (byte)frame1);
        PridevioMIDlet.animIcons.drawFrame(g, destX+offset+iconSprite.getFrameWidth(), destY+offset, (byte)frame2);
        PridevioMIDlet.animIcons.drawFrame(g, destX+offset, destY+offset+iconSprite.getFrameHeight(), (byte)frame3);
        PridevioMIDlet.animIcons.drawFrame(g, destX+offset +iconSprite.getFrameWidth(), destY+offset+iconSprite.getFrameHeight(), (byte)frame4);
        // Drawn last, so the selector frame sits over the icons.
        iconSprite.paintAt(g, selectorX, selectorY, animFrame);
        
        g.translate(0, 0);
        g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, PridevioMIDlet.SCREEN_HEIGHT);
    }
	
	public final void tick(int dt) {
		moveTimer += dt;
		animFrame += dt;
		if (animFrame >= iconSprite.getTotalTime())
			animFrame = 0;

		if (targetIndex != selected) {
			if (moveTimer > moveDelay) {
				// The step is a third of the cell distance scaled by the table entry, then shifted
				// right 12 bits. For example, travelX 40 gives 13, and an entry of 2048 then gives
				// (13*2048)>>12 = 6 pixels. The zero velocity on the other axis keeps that axis
				// still.
				selectorX += velocityX * ((travelX/3 * PridevioMIDlet.FP12_SIN_TABLE[sinIndex])>>12);
				selectorY += velocityY * ((travelY/3 * PridevioMIDlet.FP12_SIN_TABLE[sinIndex])>>12);
				sinIndex--;
				if (sinIndex < 0)
					sinIndex = 10;
				moveTimer = 0;
			}
		} else {
			selectorX = targetX[targetIndex];
			selectorY = targetY[targetIndex];
			inputLocked = false;
			return;
		}

		
		// Rightward glides (0→1, 2→3) end once x reaches or passes the target. The selection is
		// then committed, the position clamped and the table index reset for the next move.
		if (((selected == 0 && targetIndex == 1) || (selected == 2 && targetIndex == 3)) && selectorX >= targetX[targetIndex]) {
			selected = (byte)targetIndex;
			selectorX = targetX[targetIndex];
			velocityX = 0;
			inputLocked = false;
			sinIndex = 21;
		} else if (((selected == 1 && targetIndex == 0) || (selected == 3 && targetIndex == 2)) && selectorX <= targetX[targetIndex]) {
			selected = (byte)targetIndex;
			selectorX = targetX[targetIndex];
			velocityX = 0;
			inputLocked = false;
			sinIndex = 21;
		} if (((selected == 0 && targetIndex == 2) || (selected == 1 && targetIndex == 3)) && selectorY >= targetY[targetIndex]) {
			selected = (byte)targetIndex;
			selectorY = targetY[targetIndex];
			velocityY = 0;
			inputLocked = false;
			sinIndex = 21;
		} else if (((selected == 2 && targetIndex == 0) || (selected == 3 && targetIndex == 1)) && selectorY <= targetY[targetIndex]) {
			selected = (byte)targetIndex;
			selectorY = targetY[targetIndex];
			velocityY = 0;
			inputLocked = false;
			sinIndex = 21;
		}
	}
	
	public final void onKeyReleased(int key) {
	}

	/**
	 * Posts command 2 to the menu's video, input and logic layers. Every screen switch below does
	 * this before posting command 1 to the next screen's layers.
	 */
	private static void hideMenuLayers() {
		final LayerSystem ls = ServiceLocator.getLayerSystem();
		ls.postCommand((byte)2, PridevioMIDlet.idLayerMenuVideo);
		ls.postCommand((byte)2, PridevioMIDlet.idLayerMenuInput);
		ls.postCommand((byte)2, PridevioMIDlet.idLayerMenuLogic);
	}
	
	// negative codes are the device's soft, select and direction keys
	public final void onKeyPressed(int key) {
		// Keys are ignored during a glide or after a screen switch. tick unlocks input when a move
		// completes.
		if (inputLocked)
			return;
		final LayerSystem ls = ServiceLocator.getLayerSystem();
		if (key == -7) {	// right soft key: ask to exit
			inputLocked = true;
			hideMenuLayers();
			ls.postCommand((byte)1, PridevioMIDlet.idLayerQuestionInput);
			ls.postCommand((byte)1, PridevioMIDlet.idLayerQuestionVideo, PridevioMIDlet.STR_BUFF_EXIT);
		} else if (key == -6 || key == -5 || key == Canvas.KEY_NUM5) {	// selection key pressed
			inputLocked = true;
			switch (selected) {
				case 0:	// play game
					// With a game running or saved, the restart question is shown instead.
					// Otherwise a new game starts and any saved state is deleted.
					if (PridevioMIDlet.gameOn || PridevioMIDlet.gameInRMS) {
						hideMenuLayers();
						ls.postCommand((byte)1, PridevioMIDlet.idLayerQuestionInput);
						ls.postCommand((byte)1, PridevioMIDlet.idLayerQuestionVideo, PridevioMIDlet.STR_BUFF_RESTART);
					} else {
				        hideMenuLayers();
				        PridevioMIDlet.gamePaused = false;
				        ls.postCommand((byte)1, PridevioMIDlet.idLayerNewGameInput);
				        ls.postCommand((byte)1, PridevioMIDlet.idLayerNewGameVideo);
				        ls.postCommand((byte)1, PridevioMIDlet.idLayerNewGameLogic, "New game");
				        PridevioMIDlet.gameOn = true;
				        PridevioMIDlet.deleteStateFromRMS();
					}
					break;
				case 1:	// help
					hideMenuLayers();
					ls.postCommand((byte)1, PridevioMIDlet.idLayerTextInput);
			        ls.postCommand((byte)1, PridevioMIDlet.idLayerTextVideo, PridevioMIDlet.helpText);
					break;
				case 2:	// music
					hideMenuLayers();
					ls.postCommand((byte)1, PridevioMIDlet.idLayerMusicInput);
			        ls.postCommand((byte)1, PridevioMIDlet.idLayerMusicVideo);
					break;
				case 3:	// highscores
					hideMenuLayers();
					ls.postCommand((byte)1, PridevioMIDlet.idLayerTextInput);
			        ls.postCommand((byte)1, PridevioMIDlet.idLayerTextVideo, PridevioMIDlet.highscoresText);
					break;
			}
		} else if (key == -1 || key == Canvas.KEY_NUM2) {
			// From the top row this jumps at once to the cell below, since selected changes
			// together with targetIndex. From the bottom row it glides upward.
			if (selected == 0) {
				selected = 2;
				targetIndex = 2;
			} else if (selected == 1) {
				selected = 3;
				targetIndex = 3;
			} else if (selected == 2) {
				targetIndex = 0;
				velocityY = -moveStep;
			} else if (selected == 3) {
				targetIndex = 1;
				velocityY = -moveStep;
			}
			inputLocked = true;
		} else if (key == -4 || key == Canvas.KEY_NUM6) {
			// 0→1 and 2→3 glide. From the right column it jumps at once to the left cell of the
			// same row.
			if (selected == 0) {
				targetIndex = 1;
				velocityX = moveStep;
			} else if (selected == 1) {
				selected = 0;
				targetIndex = 0;
			} else if (selected == 2) {
				targetIndex = 3;
				velocityX = moveStep;
			} else if (selected == 3) {
				selected = 2;
				targetIndex = 2;
			}
			inputLocked = true;
		} else if (key == -3 || key == Canvas.KEY_NUM4) {
			// 1→0 and 3→2 glide left. From the left column it jumps at once to the right cell.
			if (selected == 0) {
				selected = 1;
				targetIndex = 1;
			} else if (selected == 1) {
				targetIndex = 0;
				velocityX = -moveStep;
			} else if (selected == 2) {
				selected = 3;
				targetIndex = 3;
			} else if (selected == 3) {
				targetIndex = 2;
				velocityX = -moveStep;
			}
			inputLocked = true;
		} else if (key == -2 || key == Canvas.KEY_NUM8) {
			// The top row glides down. From the bottom row it jumps at once to the cell above.
			if (selected == 0) {
				targetIndex = 2;
				velocityY = moveStep;
			} else if (selected == 1) {
				targetIndex = 3;
				velocityY = moveStep;
			} else if (selected == 2) {
				selected = 0;
				targetIndex = 0;
			} else if (selected == 3) {
				selected = 1;
				targetIndex = 1;
			}
			inputLocked = true;
		}
	}
}
