package com.google.android.exoplayer2.drm;

// Stand-in for ExoPlayer's obfuscated DRM session (a_2): c releases one reference to it.
public class a_2 {
    public int referenceCount;

    public void c(Object eventDispatcher) {
        referenceCount--;
    }
}
