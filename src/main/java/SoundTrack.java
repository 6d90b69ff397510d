import javax.microedition.media.Player;

/**
 * SoundTrack - musik latar belakang aplikasi komik
 */
public final class SoundTrack {

    // Pemutar MIDI; tetap null bila pemutar tidak bisa dibuat
    public Player player = null;

    // Mainkan musik dari awal; tanpa pemutar tidak melakukan apa-apa
    public void restart() {
        if (this.player == null) {
            return;
        }
        // Rewinding first makes every restart play from the beginning. Any player failure is
        // ignored and the music stays off.
        try {
            this.player.setMediaTime(0);
            this.player.start();
        } catch (Exception e) {
        }
    }
}
