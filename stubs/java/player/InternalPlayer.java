package player;

// Stand-in for the ad SDK's internal video player: only its update listener is used.
public interface InternalPlayer {

    interface UpdateListener {
        void d();
    }
}
