/*
 * Exercises the language list, the sound question and the main menu of a ComicCanvas through
 * CanvasDriver, which paints frames by hand and reads private fields by reflection. Each case
 * builds a fresh driver, so it starts again from the logo screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest {

    @Test
    public void languageRowsWrapAndEachPickLoadsItsOwnScript() {
        CanvasDriver d = new CanvasDriver();
        d.toLanguage();
        // Expected rows after each key, from row 1: three DOWNs reach 4, RIGHT wraps 4 to 1 as
        // DOWN would, UP wraps 1 back to 4, then LEFT gives 3 and RIGHT 4.
        int[] keys = {CanvasDriver.DOWN, CanvasDriver.DOWN, CanvasDriver.DOWN, CanvasDriver.RIGHT,
            CanvasDriver.UP, CanvasDriver.LEFT, CanvasDriver.RIGHT};
        int[] rows = {2, 3, 4, 1, 4, 3, 4};
        for (int i = 0; i < keys.length; i++) {
            d.key(keys[i]);
            assertEquals(rows[i], d.num("selectedItem"));
        }

        Set<String> firstScenes = new HashSet<String>();
        // One driver per row; four different first script lines show that each row loaded its own
        // script.
        for (int row = 1; row <= 4; row++) {
            d = new CanvasDriver();
            d.toMenu(row, CanvasDriver.SOFT_RIGHT);
            assertEquals(0, d.num("screenState"));
            firstScenes.add(((String) d.get("script")).split("\r\n")[0]);
        }
        assertEquals(4, firstScenes.size());
    }

    @Test
    public void musicStartsOnYesAndNotOnNoAndBothReachTheMenu() {
        // FIRE and the left soft key both answer yes to music; the right soft key answers no.
        int[] keys = {CanvasDriver.FIRE, CanvasDriver.SOFT_LEFT, CanvasDriver.SOFT_RIGHT};
        for (int i = 0; i < keys.length; i++) {
            CanvasDriver d = new CanvasDriver();
            d.toMenu(1, keys[i]);
            assertEquals(0, d.num("screenState"));
            // The player is read from the canvas's SoundTrack and stays null when no MIDI player
            // could be made.
            Player player = (Player) CanvasDriver.get(d.get("music"), "player");
            assertNotNull("no MIDI player: does this machine have an audio line (see .ci/run)?", player);
            if (keys[i] == CanvasDriver.SOFT_RIGHT) {
                assertNotEquals(Player.STARTED, player.getState());
            } else {
                assertEquals(Player.STARTED, player.getState());
            }
        }
    }

    @Test
    public void mainMenuTogglesStartsTheComicAndExits() {
        // This driver starts the MIDlet, so its frame thread exists and Exit can be checked
        // against it.
        CanvasDriver d = new CanvasDriver(true);
        assertNotNull(CanvasDriver.get(d.app, "frames"));
        d.toMenu(1, CanvasDriver.SOFT_RIGHT);
        // LEFT from Start gives selection 1 and RIGHT brings it back to 0; a second RIGHT moves
        // off Start, and FIRE there must clear the MIDlet's frame thread.
        d.key(CanvasDriver.LEFT);
        assertEquals(1, d.num("menuSelection"));
        d.key(CanvasDriver.RIGHT);
        assertEquals(0, d.num("menuSelection"));
        d.key(CanvasDriver.RIGHT);
        d.key(CanvasDriver.FIRE);
        assertNull("Exit ends the MIDlet's frames", CanvasDriver.get(d.app, "frames"));

        d = new CanvasDriver();
        d.toMenu(1, CanvasDriver.SOFT_RIGHT);
        d.key(CanvasDriver.FIRE);
        d.frames(1);
        assertEquals(1, d.num("screenState"));
        assertEquals(1, d.num("sceneIndex"));
        assertEquals(1, d.num("pageIndex"));

        d = new CanvasDriver();
        d.toMenu(1, CanvasDriver.SOFT_RIGHT);
        d.key(CanvasDriver.SOFT_LEFT);
        assertEquals("the left soft key picks Start as FIRE does", 1, d.num("screenState"));
    }
}
