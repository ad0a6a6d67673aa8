package util;

// Stand-in for the media library's listener set: an event it sends to each listener with the flags
// gathered for that round.
public final class ListenerSet {

    public interface ListenerEvent {
        void invoke(Object listener, FlagSet flags);
    }
}
