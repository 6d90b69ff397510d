/*
 * Starts the real MIDlet in the emulator, so its own frame thread paints, then polls the canvas's
 * screenState every 10 ms and records each change until 7 appears. The byte casts box to Byte so
 * that they equal the reflected field values; the expected order is logo, warning, language.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void startAppShowsLogoThenWarningThenLanguage() throws Exception {
        CanvasDriver.startEmulator("NewComic033");
        Object canvas = CanvasDriver.get(MIDletBridge.getCurrentMIDlet(), "canvas");
        List<Object> screens = new ArrayList<Object>();
        screens.add(CanvasDriver.get(canvas, "screenState"));
        for (int i = 0; i < 1500 && !screens.contains((byte) 7); i++) {
            Object screen = CanvasDriver.get(canvas, "screenState");
            if (!screen.equals(screens.get(screens.size() - 1))) {
                screens.add(screen);
            }
            Thread.sleep(10);
        }
        assertEquals(Arrays.<Object>asList((byte) -1, (byte) 9, (byte) 7), screens);
    }
}
