package source;

import com.google.android.exoplayer2.C;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

// Stand-in for the media library's loader, which hands what it loaded on to its callback once
// loading has finished.
public final class MediaLoader {
    // The track types the loader maps.
    public static final Set<Integer> TRACK_TYPES = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList(C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_METADATA)));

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
