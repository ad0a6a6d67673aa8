package media;

// Stand-in for the ad SDK's media controller: only its callback is used.
public interface Controller {

    interface Callback {
        void c();
    }
}
