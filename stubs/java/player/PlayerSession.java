package player;

// Stand-in for the media library's player session, which a posted task tells to update itself.
public class PlayerSession {
    public int updates;

    public void update() {
        updates++;
    }
}
