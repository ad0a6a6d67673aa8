package player;

import util.FlagSet;

// Stand-in for the media library's player interface: a player whose listeners get its events as a
// flag set.
public interface Player {

    interface Listener {
        void onEvents(Player player, Events events);
    }

    // The events that happened since the last report, as flags.
    final class Events extends FlagSet {
    }
}
