/*
 * Walks the reading screen: paging through every scene in the first language, stepping back and
 * scrolling, wrapping text in each language, and the in-comic menu. Each case reaches scene 1 by
 * picking a language, answering no to music and pressing FIRE on Start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ReadingTest {

    // The reading screen at scene 1, in the language of the given row, without music.
    private static CanvasDriver reading(int row) {
        CanvasDriver d = new CanvasDriver();
        d.toMenu(row, CanvasDriver.SOFT_RIGHT);
        d.key(CanvasDriver.FIRE);
        return d;
    }

    @Test
    public void readsEveryScenePageByPageBackToTheMenuAndStartsAgainAtSceneOne() {
        CanvasDriver d = reading(1);
        d.frames(3);
        d.key(CanvasDriver.RIGHT);
        assertEquals("RIGHT is ignored while typing", 1, d.num("sceneIndex"));

        // colour holds the pixel sampled on the previous scene; 0 marks a scene on the same page,
        // where the image may repeat.
        int page = 1;
        int colour = 0;
        // Scenes 1 to 52 each lead on to the next; scene 53 is the last and sits on page 13, so
        // twelve of these steps turn a page.
        for (int scene = 1; scene < 53; scene++) {
            d.typeOut();
            assertEquals(scene, d.num("sceneIndex"));
            assertEquals(page, d.num("pageIndex"));
            assertNotEquals("each page shows its own image", colour, d.pixel(300, 100));
            colour = d.pixel(300, 100);
            // advancePending marks a scene that closes its page: RIGHT starts a crawl that must
            // run over 100 frames before the next scene appears, capped at 1000.
            if (d.flag("advancePending")) {
                d.key(CanvasDriver.RIGHT);
                int frames = 0;
                do {
                    d.frames(1);
                    frames++;
                } while (d.num("sceneIndex") == scene && frames < 1000);
                assertTrue("the crawl plays before the next scene", frames > 100);
                page++;
            } else {
                d.key(CanvasDriver.RIGHT);
                assertEquals(scene + 1, d.num("sceneIndex"));
                colour = 0;
            }
        }
        d.typeOut();
        assertEquals(13, d.num("pageIndex"));
        // RIGHT after the last scene returns to the main menu rather than wrapping.
        d.key(CanvasDriver.RIGHT);
        assertEquals(0, d.num("screenState"));

        d.frames(1);
        // Starting again resets scene and page to 1 and rebuilds the lines from scene 1's text.
        d.key(CanvasDriver.FIRE);
        d.frames(1);
        assertEquals(1, d.num("sceneIndex"));
        assertEquals(1, d.num("pageIndex"));
        assertTrue(((String[]) d.get("lines"))[0].startsWith("Page 1, scene 1."));
    }

    @Test
    public void leftStepsBackAcrossPagesAndUpDownScrollOnlyATypedLongScene() {
        CanvasDriver d = reading(1);
        d.typeOut();
        d.key(CanvasDriver.LEFT);
        assertEquals("LEFT at scene 1 stays there", 1, d.num("sceneIndex"));

        d.typeOut();
        d.key(CanvasDriver.RIGHT);
        // Scene 2 is long: wait until typing pushes the text past the bottom and scrollLine leaves
        // 0 while typing goes on.
        for (int i = 0; i < 2000 && d.num("scrollLine") == 0; i++) {
            d.frames(1);
        }
        assertTrue(d.flag("typing"));
        d.key(CanvasDriver.UP);
        assertTrue("UP does not scroll while typing", d.num("scrollLine") > 0);
        d.typeOut();
        int bottom = d.num("scrollLine");
        d.key(CanvasDriver.DOWN);
        assertEquals("DOWN stops at the last line", bottom, d.num("scrollLine"));
        // bottom + 1 UPs are one more than needed, so the last one checks the stop at 0.
        for (int i = 0; i <= bottom; i++) {
            d.key(CanvasDriver.UP);
        }
        assertEquals("UP stops at the first line", 0, d.num("scrollLine"));
        d.key(CanvasDriver.DOWN);
        assertEquals(1, d.num("scrollLine"));

        // Scene 4 closes page 1, so its RIGHT starts the crawl, and the loop waits for scene 5 on
        // page 2.
        for (int scene = 2; scene <= 4; scene++) {
            d.typeOut();
            d.key(CanvasDriver.RIGHT);
        }
        for (int i = 0; i < 1000 && d.num("sceneIndex") < 5; i++) {
            d.frames(1);
        }
        d.typeOut();
        assertEquals(2, d.num("pageIndex"));
        d.key(CanvasDriver.LEFT);
        // LEFT from scene 5 goes back to scene 4 and page 1, and advancePending is set again.
        d.frames(1);
        assertEquals(4, d.num("sceneIndex"));
        assertEquals("LEFT over a '>' scene steps the page back", 1, d.num("pageIndex"));
        assertTrue(d.flag("advancePending"));
    }

    @Test
    public void latinTextBreaksAtSpacesWithinTheScreenAndChineseBetweenCharacters() {
        // System face, plain style, small size; each wrapped line plus a 7 pixel margin must fit
        // the canvas width.
        Font font = Font.getFont(0, 0, 8);
        for (int row = 1; row <= 4; row++) {
            CanvasDriver d = reading(row);
            d.typeOut();
            d.key(CanvasDriver.RIGHT);
            d.frames(1);
            String text = ((String) d.get("script")).split("\r\n")[1];
            String[] lines = (String[]) d.get("lines");
            assertTrue("the long scene runs past the bottom", lines.length >= 4);
            StringBuffer whole = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                assertTrue(7 + font.stringWidth(lines[i]) <= d.canvas.getWidth());
                // Rows 1 and 4 wrap at spaces, each space staying at the start of the next line;
                // the other rows may break between any characters.
                boolean latin = row == 1 || row == 4;
                if (i > 0 && latin) {
                    assertTrue("breaks at a space", lines[i].startsWith(" "));
                }
                whole.append(lines[i]);
            }
            // Joining the lines must give back the scene text exactly, so wrapping neither drops
            // nor adds characters.
            assertEquals(text, whole.toString());
        }
    }

    @Test
    public void inComicMenuPausesTypingContinuesOrGoesToTheMainMenu() {
        CanvasDriver d = reading(1);
        for (int scene = 1; scene < 4; scene++) {
            d.typeOut();
            d.key(CanvasDriver.RIGHT);
        }
        d.frames(3);
        // The right soft key opens the in-comic menu, subState 8, while scene 4 is still typing;
        // ten more frames must add no characters.
        d.key(CanvasDriver.SOFT_RIGHT);
        assertEquals(8, d.num("subState"));
        int typed = d.num("charCount");
        d.frames(10);
        assertEquals("typing pauses under the menu", typed, d.num("charCount"));
        d.key(CanvasDriver.LEFT);
        d.key(CanvasDriver.FIRE);
        assertEquals(0, d.num("subState"));
        d.frames(10);
        assertEquals(4, d.num("sceneIndex"));
        assertTrue("Cont resumes typing", d.num("charCount") > typed);

        d.typeOut();
        assertTrue(d.flag("advancePending"));
        d.key(CanvasDriver.SOFT_RIGHT);
        d.key(CanvasDriver.RIGHT);
        d.key(CanvasDriver.FIRE);
        assertEquals(0, d.num("screenState"));
        d.key(CanvasDriver.FIRE);
        d.frames(1);
        assertEquals(1, d.num("sceneIndex"));
        assertEquals(1, d.num("pageIndex"));
        assertTrue("scene 1 types from its first character", d.flag("typing"));
        assertTrue(((String[]) d.get("lines"))[0].startsWith("Page 1, scene 1."));
        d.typeOut();
        // A crawl would hold sceneIndex at 1 for many frames, so reaching 2 at once shows that no
        // page turn carried over from scene 4.
        d.key(CanvasDriver.RIGHT);
        assertEquals("RIGHT goes on to scene 2, with no crawl", 2, d.num("sceneIndex"));
    }
}
