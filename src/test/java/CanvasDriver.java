import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Drives a ComicCanvas in the headless MicroEmulator: one paint per frame on an off-screen
 * Graphics, keys through keyPressed, private state read (never set) by reflection.
 */
class CanvasDriver {

    /**
     * Tests name keys by these codes, which are passed to keyPressed unchanged.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static boolean started = false;

    final NewComic033 app;
    final ComicCanvas canvas;
    final Image screen;
    private final Graphics graphics;

    // Starts MicroEmulator once per JVM; with a MIDlet class name it also starts that MIDlet.
    static synchronized void startEmulator(String... midlet) {
        // Only the first call in a JVM starts the emulator, so a MIDlet name given on a later call
        // has no effect.
        if (!started) {
            // The 320x240 device matches the off-screen Image below and the pixels the tests
            // sample.
            String[] args = {"--usesystemclassloader", "--resizableDevice", "320", "240"};
            String[] all = new String[args.length + midlet.length];
            System.arraycopy(args, 0, all, 0, args.length);
            System.arraycopy(midlet, 0, all, args.length, midlet.length);
            Headless.main(all);
            started = true;
        }
    }

    // The same screen that NewComic033.startApp makes.
    CanvasDriver() {
        this(false);
    }

    // With startApp true, the MIDlet is started and its own canvas is driven.
    CanvasDriver(boolean startApp) {
        startEmulator();
        this.app = new NewComic033();
        if (startApp) {
            this.app.startApp();
            this.canvas = (ComicCanvas) get(this.app, "canvas");
        } else {
            this.canvas = new ComicCanvas(this.app, Display.getDisplay(this.app));
        }
        this.screen = Image.createImage(320, 240);
        this.graphics = this.screen.getGraphics();
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            // A wrong field name fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }

    Object get(String name) {
        return get(this.canvas, name);
    }

    int num(String name) {
        return ((Number) get(name)).intValue();
    }

    boolean flag(String name) {
        return ((Boolean) get(name)).booleanValue();
    }

    /**
     * Here time advances only through these paints, never through the clock, so frame counts are
     * exact.
     */
    void frames(int count) {
        for (int i = 0; i < count; i++) {
            this.canvas.paint(this.graphics);
        }
    }

    void key(int keyCode) {
        this.canvas.keyPressed(keyCode);
        // Tests read state after the one frame that follows each key.
        frames(1);
    }

    // Runs the logo and warning screens out.
    void toLanguage() {
        // The 1000-frame bound stops a stuck screen from hanging the test. State 7 is the language
        // screen.
        for (int i = 0; i < 1000 && num("screenState") != 7; i++) {
            frames(1);
        }
    }

    // Picks a language by its row (1-4) and answers the sound question with soundKey.
    void toMenu(int row, int soundKey) {
        toLanguage();
        // Row 1 is already selected, so it needs no DOWN.
        for (int i = 1; i < row; i++) {
            key(DOWN);
        }
        key(FIRE);
        frames(1);
        key(soundKey);
        frames(1);
    }

    // Paints until the current scene is fully typed.
    void typeOut() {
        int i = 0;
        do {
            frames(1);
        } while (flag("typing") && ++i < 5000);
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        this.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}
