package source;

import java.util.function.Consumer;

// Stand-in for the media library's loader, which hands what it loaded on to its callback once
// loading has finished.
public final class MediaLoader {
    private final Object result;
    private final Consumer<Object> callback;

    public MediaLoader(Object result, Consumer<Object> callback) {
        this.result = result;
        this.callback = callback;
    }

    public void onLoaded() {
        callback.accept(result);
    }
}
