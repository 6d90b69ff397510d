import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * NewComic033 - MIDlet utama aplikasi komik GIR
 * Membuat ComicCanvas dan menggerakkan frame-nya dari luar
 */
public final class NewComic033 extends MIDlet implements Runnable {

    // Kanvas komik, dibuat sekali
    private ComicCanvas canvas = null;

    // Thread frame yang aktif; null saat dijeda atau dihentikan
    private Thread frames = null;

    // Waktu tunggu antara frame (ms)
    private static int frameTime = 50;

    /**
     * The canvas is made only once, so a resume after pauseApp keeps the comic's state.
     */
    public void startApp() {
        if (this.canvas == null) {
            this.canvas = new ComicCanvas(this, Display.getDisplay(this));
        }
        // Each start makes a new thread. Any earlier thread sees that frames is no longer itself
        // and leaves its loop.
        this.frames = new Thread(this);
        this.frames.start();
    }

    public void pauseApp() {
        // Thread frame berhenti sendiri saat tidak lagi menjadi thread aktif
        this.frames = null;
    }

    public void destroyApp(boolean unconditional) {
        this.frames = null;
        notifyDestroyed();
    }

    public void run() {
        // ComicCanvas has no loop of its own: each paint advances the current screen one step.
        Thread self = Thread.currentThread();
        // The loop ends once pauseApp, destroyApp or another startApp replaces frames.
        while (this.frames == self) {
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            try {
                Thread.sleep(frameTime);
            } catch (InterruptedException e) {
            }
        }
    }
}
