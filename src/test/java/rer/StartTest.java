/*
 * Drives the RERMIDlet from launch through its start sequence and the music question. The splash
 * screen's state byte goes from 0 (logo) to 1 (advert, with a scene image loaded) and then to 2
 * (splash). A key press on the splash then brings up the music question, whose yes (-6) and no
 * (-7) answers set the volume and the music. Each test returns early when inNewJvms reports true.
 */
package rer;

import static org.junit.Assert.*;
import static rer.Phone.*;

import org.junit.Test;

import pridevio.PridevioMIDlet;
import unnamed.MainMenuScreen;
import unnamed.MessageDialog;
import unnamed.SplashScreen;

/** Jobs 1 and 2: the start sequence and the music question. */
public class StartTest {

    @Test
    public void logoAdvertSplashThenMusicQuestion() throws Exception {
        if (inNewJvms(this, "logoAdvertSplashThenMusicQuestion", 1)) return;
        start("rer.RERMIDlet");
        waitShown(SplashScreen.class, 10);
        // The splash object is captured once and then polled through its private fields.
        final Object splash = layers("video").get(0);
        assertEquals((byte) 0, field(splash, "state"));
        // the logo leaves by itself after 3 s
        waitFor("advert", 5, new Condition() {
            public boolean holds() throws Exception {
                return ((Byte) field(splash, "state")).byteValue() == 1 && field(splash, "sceneImage") != null;
            }
        });
        // Marks when the advert appeared, so that the check below can measure how long it stayed.
        long advert = System.currentTimeMillis();
        key(53); // keys do not cut the countdown short
        waitFor("splash", 8, new Condition() {
            public boolean holds() throws Exception {
                return ((Byte) field(splash, "state")).byteValue() == 2;
            }
        });
        // The advert must have lasted at least 4900 ms even though key 53 was pressed during it.
        assertTrue(System.currentTimeMillis() - advert >= 4900);
        // On the splash, in state 2, a key does move on, to the music question.
        key(53);
        waitShown(MessageDialog.class, 2);
        assertSame(PridevioMIDlet.STR_BUFF_MUSIC, field(layers("video").get(0), "message"));
    }

    @Test
    public void yesStartsTheMusic() throws Exception {
        if (inNewJvms(this, "yesStartsTheMusic", 1)) return;
        toMusicQuestion();
        key(-6);
        waitShown(MainMenuScreen.class, 2);
        // Yes sets volume 3 and starts the music. No sets volume 1, leaves musicThread null and
        // musicOn false.
        assertEquals(3, PridevioMIDlet.musicVolume);
        musicPlays();
    }

    @Test
    public void noSetsVolumeOne() throws Exception {
        if (inNewJvms(this, "noSetsVolumeOne", 1)) return;
        toMusicQuestion();
        key(-7);
        waitShown(MainMenuScreen.class, 2);
        assertEquals(1, PridevioMIDlet.musicVolume);
        assertNull(field(selmelix.JMMidlet12.class, "musicThread"));
        assertFalse(PridevioMIDlet.musicOn);
    }
}
