package webplayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

// Stand-in for the YouTube library's JavaScript bridge: owner is the player side that gives the
// listeners and the player.
public final class PlayerBridge {
    public final YouTubePlayerBridge.YouTubePlayerBridgeCallbacks owner;

    public PlayerBridge(YouTubePlayerBridge.YouTubePlayerBridgeCallbacks owner) {
        this.owner = owner;
    }
}
