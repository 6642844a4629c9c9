/*
 * Lets the user type a nickname, or a login and then a password, with a phone keypad, drawing the
 * text and a blinking cursor over the app's background and soft-key bar. setup needs a Byte edit
 * type, and onEnter needs the StringBuffer to edit. That buffer is changed in place at a fixed
 * length, with '-' marking an empty cell. Number keys do multi-tap entry in a one-second window
 * timed by tick. Keys -1 and -2 step the letter, -3 and -4 move the cursor, -6 confirms, and -7
 * erases, with a 1.5-second hold backing out.
 */
package unnamed;

import pridevio.PridevioMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import selmelix.ServiceLocator;
import selmelix.LayerSystem;

public final class TextEditScreen
implements Screen, ScreenLogic, KeyListener {

	/**
	 * Multi-tap letters for keys 1 to 9; the first press writes the first character and repeated
	 * presses cycle through the rest.
	 */
	private static String[] keyLetters = new String[] {
		"1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
	};
	/**
	 * True while a typed letter is still open; when the window closes, tick or the next letter key
	 * steps the cursor past it.
	 */
	private boolean cursorAdvancePending = false;
	private StringBuffer text;
	private StringBuffer prompt;
	private StringBuffer displayBuffer = new StringBuffer(" ");
	private byte upArrowFrame;
	private byte downArrowFrame;
	private byte cursorPos;
	private byte letterIndex;
	private int lastKey;
	private String currentLetters = null;
	/**
	 * Milliseconds since the last letter or step, capped at 1000. Below 1000, a repeat of lastKey
	 * cycles letters instead of starting a new one.
	 */
	private int cursorTimer;
	/**
	 * Bit 8 decides cursor visibility, so the cursor shows for 256 ms and then hides for 256 ms.
	 */
	private int blinkTick;
	private byte editType;
	private Byte iconInputValue = null;
	private boolean textReplaced;
	private int screenBottom;
	private boolean passwordMode = false;
	private int holdTimer = 0;
	private boolean holdActive = false;

	public void start(Object param)
	{
		screenBottom = PridevioMIDlet.SCREEN_HEIGHT;
		// Frames 7 and 8 are the idle arrow buttons, and 5 and 6 are their pressed look.
		upArrowFrame = 7;
		downArrowFrame = 8;
	}

	public void onEnter(Object param)
	{
		textReplaced = false;
		text = (StringBuffer)param;
	}

	public void setup(Object param)
	{
		cursorAdvancePending = false;
		
		if (param == null)
		{
			throw new RuntimeException(
			"Text Edit type parameter is null! This param is obligatory!");
		}

		// Type 3 asks for a nickname, while 1 and 0 ask for a login and pass their own type on as
		// iconInputValue. Other values keep the previous prompt, mode and icon value.
		editType = ((Byte)param).byteValue();

		if (editType == 3)
		{
			prompt = PridevioMIDlet.STR_BUFF_ENTER_NICK;
			passwordMode = false;
			iconInputValue = null;
		}

		else if (editType == 1)
		{
			passwordMode = false;
			prompt = PridevioMIDlet.STR_BUFF_ENTER_LOGIN;
			iconInputValue = new Byte((byte) 1);
		}

		else if (editType == 0)
		{
			passwordMode = false;
			prompt = PridevioMIDlet.STR_BUFF_ENTER_LOGIN;
			iconInputValue = new Byte((byte) 0);
		}

		cursorTimer = 1000;
		cursorPos = 0;
		letterIndex = 0;
	}

	public void teardown()
	{
	}

	public void release()
	{
	}

	public void paint(Graphics g)
	{
        // The clear uses the incoming clip, and only then is the clip reset to the full width down
        // to screenBottom.
        g.setColor(0x000000);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.translate(0, 0);
        g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, screenBottom);

        g.drawImage(PridevioMIDlet.imgBackground, 0, 0, 0);
		g.drawImage(
			PridevioMIDlet.imgLogo,
			(PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.imgLogo.getWidth()) / 2,
			0,
			0);

        int buttonW = PridevioMIDlet.animSoftkeys.getFrameWidth();
        int buttonH = PridevioMIDlet.animSoftkeys.getFrameHeight();

        g.drawImage(
            PridevioMIDlet.imgBottomBar,
            (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.imgBottomBar.getWidth()) / 2,
			screenBottom - PridevioMIDlet.imgBottomBar.getHeight(),
            0);

        // bottom bar draw buttons
		PridevioMIDlet.animSoftkeys.drawFrame(g, 0, screenBottom - buttonH, (byte) 3);
		PridevioMIDlet.animSoftkeys.drawFrame(g, PridevioMIDlet.SCREEN_WIDTH - buttonW, screenBottom - buttonH, (byte) 2);
        PridevioMIDlet.animSoftkeys.drawFrame(
			g, 
			(PridevioMIDlet.SCREEN_WIDTH - buttonW - buttonW) / 2,
			screenBottom - buttonH,
			upArrowFrame);
        PridevioMIDlet.animSoftkeys.drawFrame(g, (PridevioMIDlet.SCREEN_WIDTH - buttonW) / 2, screenBottom - buttonH, downArrowFrame);

		if (prompt != null)
		{
			BitmapText font = ServiceLocator.getTextRenderer();
			// The prompt sits four line heights above the text row at y 160.
			font.drawTextCentered(g, PridevioMIDlet.SCREEN_WIDTH, 160 - (font.getLineHeight() << 2), prompt);
		}

		if (text != null)
		{
			BitmapText font = ServiceLocator.getTextRenderer();
			// Centring assumes equal character widths; e.g. a width of 240, char width 8 and 10
			// characters start at x 80.
			int xCord = (PridevioMIDlet.SCREEN_WIDTH - (font.getCharWidth() * text.length())) / 2;

			for (int i = 0; i < text.length(); i++)
			{
				// in password mode every filled character except the cursor one is masked
				if (passwordMode && text.charAt(i) != '-' && i != cursorPos)
				{
					displayBuffer.setCharAt(0, '*');
					font.drawText(g, xCord, 160, displayBuffer);
				}

				else
				{
					// the character under the cursor blinks
					if (i != cursorPos ||
						(i == cursorPos && (blinkTick >> 8) % 2 == 0))
					{
						displayBuffer.setCharAt(0, text.charAt(i));
						font.drawText(g, xCord, 160, displayBuffer);
					}
				}

				xCord += font.getCharWidth();
			}
		}

		g.translate(0, 0);
		g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, PridevioMIDlet.SCREEN_HEIGHT);
	}

	public void tick(int duration)
	{
		if (cursorTimer < 1000)
		{
			cursorTimer += duration;
			blinkTick = 0;
			cursorAdvancePending = true;
		}

		else
		{
			// Example: after a press, 400 ms ticks raise cursorTimer to 400, 800 and 1200, and the
			// fourth tick advances the cursor and caps the timer at 1000.
			if (cursorAdvancePending)
			{
				advanceCursor();
				cursorAdvancePending = false;
			}

			cursorTimer = 1000;
			blinkTick += duration;
		}

		if (holdActive)
		{
			holdTimer += duration;

			// After 1.5 s of holding -7, password mode returns to the login buffer. Otherwise the
			// screen closes: types 3 and 1 post the menu layers, and type 0 ends the application.
			if (holdTimer >= 1500)
			{
				holdTimer = 0;
				holdActive = false;

				LayerSystem layerSystem = ServiceLocator.getLayerSystem();

				if (passwordMode)
				{
					text = PridevioMIDlet.userLogin;
					prompt = PridevioMIDlet.STR_BUFF_ENTER_LOGIN;
					passwordMode = false;
					cursorTimer = 1000;
					cursorPos = 0;
					letterIndex = 0;
					upArrowFrame = 7;
					downArrowFrame = 8;
				}

				else
				{
					if (editType == 3)
					{
						hideTextEditLayers(layerSystem);
						showMenuLayers(layerSystem);
					}

					else if (editType == 1)
					{
						hideTextEditLayers(layerSystem);
						showMenuLayers(layerSystem);
					}

					else if (editType == 0)
					{
						hideTextEditLayers(layerSystem);
						PridevioMIDlet.finishApplication();
					}
				}
			}
		}
	}

	public void onKeyReleased(int keyCode)
	{
		upArrowFrame = 7;
		downArrowFrame = 8;

		// Releasing -7 early cancels the hold, so a short press only erases.
		if (keyCode == -7 && holdTimer < 1500)
		{ 
			holdActive = false;
			holdTimer = 0;
		}
	}

	private void advanceCursor()
	{
		cursorPos++;

		if (cursorPos == text.length())
		{
			cursorPos = 0;
		}
	}

	private void retreatCursor()
	{
		cursorPos--;

		if (cursorPos < 0)
		{
			cursorPos = (byte) (text.length() - 1);
		} 
	}

	public void onKeyPressed(int keyCode)
	{
		// A cursor key closes an open letter where it is, so tick does not move the cursor again.
		if (!passwordMode && keyCode == -4)
		{
			advanceCursor();
			cursorTimer = 1000;
			blinkTick = 0;
			cursorAdvancePending = false;
		}

		else if (!passwordMode && keyCode == -3)
		{
			retreatCursor();
			cursorTimer = 1000;
			blinkTick = 0;
			cursorAdvancePending = false;
		}

		// repeated press of the same key cycles through its letters; zero has none
		if (cursorTimer < 1000 && keyCode == lastKey && keyCode != Canvas.KEY_NUM0)
		{
			// Example: pressing 2 repeatedly within the window gives 'a', 'b', 'c', '2', then 'a'
			// again at the same cell.
			letterIndex = (byte) ((letterIndex + 1) % currentLetters.length());
			cursorTimer = 0;
			blinkTick = 0;
			text.setCharAt(cursorPos, currentLetters.charAt(letterIndex));
			return;
		}

		char letterToSet = ' ';

		switch (keyCode)
		{
			// Key 0 writes '-' and sets cursorTimer to 1000 below, so no letter window opens for
			// it.
			case Canvas.KEY_NUM0:
				letterToSet = '-';
				break;

			case Canvas.KEY_NUM1:
				letterToSet = keyLetters[0].charAt(0);
				currentLetters = keyLetters[0];
				break;

			case Canvas.KEY_NUM2:
				letterToSet = keyLetters[1].charAt(0);
				currentLetters = keyLetters[1];
				break;

			case Canvas.KEY_NUM3:
				letterToSet = keyLetters[2].charAt(0);
				currentLetters = keyLetters[2];
				break;

			case Canvas.KEY_NUM4:
				letterToSet = keyLetters[3].charAt(0);
				currentLetters = keyLetters[3];
				break;

			case Canvas.KEY_NUM5:
				letterToSet = keyLetters[4].charAt(0);
				currentLetters = keyLetters[4];
				break;

			case Canvas.KEY_NUM6:
				letterToSet = keyLetters[5].charAt(0);
				currentLetters = keyLetters[5];
				break;

			case Canvas.KEY_NUM7:
				letterToSet = keyLetters[6].charAt(0);
				currentLetters = keyLetters[6];
				break;

			case Canvas.KEY_NUM8:
				letterToSet = keyLetters[7].charAt(0);
				currentLetters = keyLetters[7];
				break;

			case Canvas.KEY_NUM9:
				letterToSet = keyLetters[8].charAt(0);
				currentLetters = keyLetters[8];
				break;
		}

		if (letterToSet != ' ')
		{
			cursorTimer = 0;
			blinkTick = 0;
			letterIndex = 0;

			// A letter or step still pending from before is closed by stepping past it before the
			// new letter is written.
			if (cursorAdvancePending)
			{
				advanceCursor();
			}
			text.setCharAt(cursorPos, letterToSet);

			if (letterToSet == '-')
			{
				cursorTimer = 1000;
				blinkTick = 0;
			} 

			lastKey = keyCode;
		}

		// Steps from a to z, then 0 to 9, and round again, with '-' starting at 'a'; e.g. 'z'+1 is
		// '{' and becomes '0', and '9'+1 is ':' and becomes 'a'.
		if (keyCode == -1)
		{
			char letter;

			if ((letter = text.charAt(cursorPos)) == '-')
			{
				letter = 'a';
			}

			else if (++letter == '{')
			{
				letter = '0';
			}

			else if (letter == ':')
			{
				letter = 'a';
			}

			text.setCharAt(cursorPos, letter);
			blinkTick = 0;
			upArrowFrame = 5;
			// Resetting cursorTimer to 0 makes tick move the cursor on about a second after the
			// last step.
			cursorTimer = 0;
		}

		else if (keyCode == -2)
		{
			// Runs the same cycle backwards, with '-' starting at '9'; 'a'-1 is '`' and becomes
			// '9', and '0'-1 is '/' and becomes 'z'.
			char letter;

			if ((letter = text.charAt(cursorPos)) == '-')
			{
				letter = '9';
			}

			else if (--letter == '`')
			{
				letter = '9';
			}

			else if (letter == '/')
			{
				letter = 'z';
			}

			text.setCharAt(cursorPos, letter);
			blinkTick = 0;
			downArrowFrame = 6;
			cursorTimer = 0;
		}

		else if (keyCode == -7)
		{
			// Clears the cell and steps back like a backspace, while starting the hold that tick
			// checks.
			holdActive = true;
			cursorTimer = 1000;
			blinkTick = 0;
			text.setCharAt(cursorPos, '-');
			retreatCursor();
		}

		else if (keyCode == -6)
		{
			// Type 3 stores the nickname, updates high scores and posts the score layers. For
			// login types, the first press switches to the password buffer and the second sends
			// both for validation.
			LayerSystem layerSystem = ServiceLocator.getLayerSystem();

			if (editType == 3)
			{
				PridevioMIDlet.currentNickname = text.toString();
				PridevioMIDlet.updateHighscores(
					text, 
					PridevioMIDlet.currentScore);
				hideTextEditLayers(layerSystem);
				layerSystem.postCommand(
					(byte) 1, 
					PridevioMIDlet.idLayerQuestionVideo,
					PridevioMIDlet.STR_BUFF_SCORE
				);
				layerSystem.postCommand(
					(byte) 1, 
					PridevioMIDlet.idLayerQuestionInput
				);
			}

			else
			{
				if (!passwordMode)
				{
					PridevioMIDlet.clearPassword();
					text = PridevioMIDlet.userPasswd;
					prompt = PridevioMIDlet.STR_BUFF_ENTER_PASSWD;
					passwordMode = true;
					// Cleared so that a letter still open on the login does not move the password
					// cursor.
					cursorAdvancePending = false;
					cursorTimer = 1000;
					cursorPos = 0;
					letterIndex = 0;
					upArrowFrame = 7;
					downArrowFrame = 8;
				}

				else if (passwordMode)
				{
					// Stored before validateCredentials reads userPasswd.
					PridevioMIDlet.userPasswd = text;
					PridevioMIDlet.pridevioMgr.validateCredentials(
						PridevioMIDlet.validationServerAddress,
						PridevioMIDlet.userLogin.toString(),
						PridevioMIDlet.userPasswd.toString());
					hideTextEditLayers(layerSystem);
					layerSystem.postCommand(
						(byte) 1,
						PridevioMIDlet.idLayerIconVideo,
						PridevioMIDlet.STR_BUFF_CONN_WAIT
					);
					layerSystem.postCommand(
						(byte) 1,
						PridevioMIDlet.idLayerIconInput,
						iconInputValue
					);
					layerSystem.postCommand(
						(byte) 1,
						PridevioMIDlet.idLayerIconLogic,
						new Byte((byte) 0)
					);
				}
			}
		}
	}

	private static void hideTextEditLayers(LayerSystem layerSystem)
	{
		// Posts command 2 for this screen's video, input and logic layers; every path that closes
		// the screen calls this.
		layerSystem.postCommand(
			(byte) 2,
			PridevioMIDlet.idLayerTextEditVideo
		);
		layerSystem.postCommand(
			(byte) 2,
			PridevioMIDlet.idLayerTextEditInput
		);
		layerSystem.postCommand(
			(byte) 2,
			PridevioMIDlet.idLayerTextEditLogic
		);
	}

	private static void showMenuLayers(LayerSystem layerSystem)
	{
		layerSystem.postCommand(
			(byte) 1,
			PridevioMIDlet.idLayerMenuVideo
		);
		layerSystem.postCommand(
			(byte) 1,
			PridevioMIDlet.idLayerMenuInput
		);
		layerSystem.postCommand(
			(byte) 1,
			PridevioMIDlet.idLayerMenuLogic
		);
	}
}
