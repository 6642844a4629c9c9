/*
 * Shows the music volume screen over the shared background, logo and title, with a volume
 * indicator and up/down buttons inside the text panel. Up, down and select keys change the
 * MIDlet's static volume (1 to 3) and music on/off state. selection records which button to draw
 * pressed until the next key release. The -7 key locks input and posts layer commands that swap
 * the music layers for the menu layers. start loads the indicator image, release drops it, and
 * onEnter unlocks input and clears feedback.
 */
package unnamed;

import pridevio.PridevioMIDlet;

import selmelix.LayerSystem;
import selmelix.ServiceLocator;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen2
    implements Screen, KeyListener {

    /** Stores height of displayable area. Updated only in start(). */
    private int screenHeight;

    /**
     * Animation whose frames 0 to 3 show the volume level; loaded in start only when null and
     * nulled in release, so start must run again after release before paint.
     */
    private Animation volumeIndicator;

    /**
     * Set when the -7 key posts its layer commands so later presses are ignored until onEnter
     * clears it, keeping those commands from being posted more than once.
     */
    private boolean menuLocked;

    /** Last selected soft buttons to draw special feedback graphics. */
    private byte selection = 0;

    // ===================================================================
    // Screen implementation
    // ===================================================================

    public void start(Object param) {
        // A load failure is printed and swallowed, leaving volumeIndicator unchanged.
        try {
            // Always assume minimum height.
            screenHeight = PridevioMIDlet.SCREEN_HEIGHT;
            if (volumeIndicator == null)
                volumeIndicator = new Animation("/pridevio/musicscore-4-1.png");
        }
        catch (Exception e) {
            System.out.println("Exception when loading graphics!");
            e.printStackTrace();
        }
    }

    public void onEnter(Object objParam) {
        menuLocked = false;
        selection = 0;
    }

    public void release() {
        volumeIndicator = null;
        System.gc();
    }

    public void paint(Graphics g) {
        // Clear screen with black color.
        g.setColor(0x000000);
        // Fills the whole incoming clip before the clip is narrowed to the screen area.
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

        g.translate(0, 0);
        g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, screenHeight);

        // Draw background.
        g.drawImage(PridevioMIDlet.imgBackground, 0, 0, 0);

        // Draw game logo.
        g.drawImage(
            PridevioMIDlet.imgLogo,
            (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.imgLogo.getWidth()) / 2, 0,
            0
        );

        // Draw text background and screen title.
        int titleY = PridevioMIDlet.imgLogo.getHeight() + (PridevioMIDlet.imgLogo.getHeight() / 8);
        int ty = titleY + PridevioMIDlet.animStateNames.getFrameHeight();
        g.drawImage(
                PridevioMIDlet.imgTextBackground,
                (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.imgTextBackground.getWidth()) / 2, ty,
                0
            );
        PridevioMIDlet.animStateNames.drawFrame(
                g, (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.animStateNames.getFrameWidth()) / 2, titleY, (byte) 1
            );

        // Draw bottom bar.
        int ax, ay, aw, ah;
        aw = PridevioMIDlet.animSoftkeys.getFrameWidth();
        ah = PridevioMIDlet.animSoftkeys.getFrameHeight();
        g.drawImage(
            PridevioMIDlet.imgBottomBar,
            (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.imgBottomBar.getWidth()) / 2,
            screenHeight - PridevioMIDlet.imgBottomBar.getHeight(),
            0
        );

        // Draw right soft key.
        ay = screenHeight - ah;
        ax = PridevioMIDlet.SCREEN_WIDTH - aw;
        PridevioMIDlet.animSoftkeys.drawFrame(g, ax, ay, (byte) 2);
        // Centres the text vertically in the softkey frame; e.g. a 20 px frame and 12 px font move
        // ay down by 4.
        ay += (ah - PridevioMIDlet.FONT_HEIGHT) / 2;
        BitmapText bt = ServiceLocator.getTextRenderer();
        bt.drawTextRightAligned(g, PridevioMIDlet.SCREEN_WIDTH, ay, PridevioMIDlet.STR_MENU_ARROWS);

        // Draw volume indicator.
        byte volumeLevel = PridevioMIDlet.musicVolume;
        // Muted music shows frame 0, and levels above 3 are clamped so only frames 0 to 3 are
        // drawn.
        if (PridevioMIDlet.musicOn == false) volumeLevel = 0;
        if (volumeLevel > 3) volumeLevel = 3;
        volumeIndicator.drawFrame(
                g, (PridevioMIDlet.SCREEN_WIDTH - volumeIndicator.getFrameWidth()) / 2,
                ty + (PridevioMIDlet.imgTextBackground.getHeight() / 2) - (volumeIndicator.getFrameHeight() / 2),
                volumeLevel
                );

        // Draw volume buttons.
        int buttonY = ty;
        // Aligns the bottom of the down button with the bottom of the text panel.
        int buttonY2 = ty + PridevioMIDlet.imgTextBackground.getHeight() - PridevioMIDlet.animSoftkeys.getFrameHeight();
        ax = (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.animSoftkeys.getFrameWidth()) / 2;
        // A pressed button is drawn 2 px outward: up moves up, down moves down.
        if (selection == 1)
            PridevioMIDlet.animSoftkeys.drawFrame(g, ax, buttonY - 2, (byte) 5);
        else
            PridevioMIDlet.animSoftkeys.drawFrame(g, ax, buttonY, (byte) 5);
        if (selection == 2)
            PridevioMIDlet.animSoftkeys.drawFrame(g, ax, buttonY2 + 2, (byte) 6);
        else 
            PridevioMIDlet.animSoftkeys.drawFrame(g, ax, buttonY2, (byte) 6);

        // Reset clipping.
        g.translate(0, 0);
        g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, PridevioMIDlet.SCREEN_HEIGHT);        
    }

    // ===================================================================
    // KeyListener implementation
    // ===================================================================

    public void onKeyReleased(int keyCode) {
        // Any key release clears the pressed-button feedback.
        selection = 0;
    }

    public void onKeyPressed(int keyCode) {
        if (menuLocked) return;

        if (keyCode == -2) {
            // Down.
        	selection = 2;
        	// At volume 1, down stops the music instead of going to 0; otherwise the static volume
        	// is decremented before being passed on.
        	if (PridevioMIDlet.musicVolume == 1) {
        		PridevioMIDlet.stopMusic();
        	}
        	else PridevioMIDlet.changeMusicVolume(--PridevioMIDlet.musicVolume);
        }
        else if (keyCode == -1) {
        	selection = 1;
        	// Up.
        	if (PridevioMIDlet.musicOn == false) {
        		PridevioMIDlet.startMusic();
        	}
        	else {
        		// Up starts muted music, else raises the volume by one and stops at 3.
        		if (PridevioMIDlet.musicVolume < 3) {
        			PridevioMIDlet.changeMusicVolume(++PridevioMIDlet.musicVolume);
        		}
        	}
        }
        else if (keyCode == -5) {
        	selection = 1;
        	// Select: raise volume, or mute after the highest level.
        	if (PridevioMIDlet.musicOn == false) {
        		PridevioMIDlet.startMusic();
        	}
        	else {
        		// Select cycles off, 1, 2, 3 and back to off, resetting the stored volume to 1
        		// before stopping so the cycle restarts at the lowest level.
        		if (PridevioMIDlet.musicVolume < 3) {
        			PridevioMIDlet.changeMusicVolume(++PridevioMIDlet.musicVolume);
        		}
            	else if (PridevioMIDlet.musicVolume == 3) {
         			PridevioMIDlet.changeMusicVolume((byte) 1);
         			PridevioMIDlet.stopMusic();
         		}
        	}
        }

        else if (keyCode == -7) {
        	// Lock menu and perform actions.
        	menuLocked = true;

        	// Setup layers.
            LayerSystem ls = ServiceLocator.getLayerSystem();
            // Remove music layers.
            ls.postCommand((byte) 2, PridevioMIDlet.idLayerMusicVideo);
            ls.postCommand((byte) 2, PridevioMIDlet.idLayerMusicInput);
            // Show menu layers.
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerMenuVideo);
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerMenuInput);
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerMenuLogic);
        }
    }
}
