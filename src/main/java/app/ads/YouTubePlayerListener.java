/*
 * Receives YouTube player callbacks and writes state back into public fields of the owning
 * ListActivity. onReady stores the player and builds the custom controls, whose seek buttons read
 * activity.player, currentSecond and videoDuration. onCurrentSecond and onVideoDuration keep those
 * two values current, and onCurrentSecond also rewinds and pauses at the end. The loading view is
 * hidden through a flag that onReady shares with the first blogger load.
 */
package app.ads;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.zenlabex.recipebook.ListActivity;
import com.zenlabex.recipebook.R;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;

/**
 * Wires the custom player controls on ready and tracks the current second and the video duration.
 */
public class YouTubePlayerListener extends AbstractYouTubePlayerListener {
    public final ListActivity activity;
    public YouTubePlayerListener(ListActivity owner) {
        this.activity = owner;
    }

    @Override public void onReady(YouTubePlayer youTubePlayer) {
        // Stored first, because the seek button lambdas and onCurrentSecond call activity.player.
        activity.player = youTubePlayer;


        // Builds the library's default controls over youTubeView, then hides their built-in
        // fullscreen and YouTube buttons.
        activity.playerUiController = new DefaultPlayerUiController(activity.youTubeView, youTubePlayer);

        activity.playerUiController.showFullscreenButton(false);
        activity.playerUiController.showYouTubeButton(false);

        // Toggles full screen from the player's own state, keeping isFullscreen and a watermark
        // view in step: the watermark shows only in full screen.
        activity.playerUiController.setFullScreenButtonClickListener(view -> {
            if (activity.youTubeView.isFullScreen()) {
                activity.isFullscreen = false;

                activity.youTubeView.exitFullScreen();
                activity.playerContainer.findViewById(R.id.watermarkOlga).setVisibility(View.GONE);
            }
            else {
                activity.isFullscreen = true;

                activity.youTubeView.enterFullScreen();
                activity.playerContainer.findViewById(R.id.watermarkOlga).setVisibility(View.VISIBLE);
            }
        });

        activity.playerUiController.showCustomAction1(true);
        activity.playerUiController.setCustomAction1(activity.getResources().getDrawable(android.R.drawable.ic_media_rew), view -> {
            // Rewind goes back 15 s, clamped at 0: at 9.5 s it seeks to 0, and at 40 s to 25.
            float prevPosition = (activity.currentSecond - 15.0f >= 0) ? activity.currentSecond - 15.0f : 0.0f;
            activity.player.seekTo(prevPosition);

            view.startAnimation(AnimationUtils.loadAnimation(activity.context, R.anim.anim_player_rew));
        });
        activity.playerUiController.showCustomAction1(true);

        activity.playerUiController.showCustomAction2(true);
        activity.playerUiController.setCustomAction2(activity.getResources().getDrawable(android.R.drawable.ic_media_ff), view -> {
            // Forward jumps 15 s but requires 20 s of headroom. With a 100 s video, pressing at 79
            // s seeks to 94, while pressing at 81 s does nothing.
            float nextPosition = activity.currentSecond + 15.0f;

            if (activity.currentSecond + 20.0f <= activity.videoDuration) {
                activity.player.seekTo(nextPosition);

                view.startAnimation(AnimationUtils.loadAnimation(activity.context, R.anim.anim_player_rew));
            }
        });
        activity.playerUiController.showCustomAction2(true);


        // Replaces the player's own interface with the controller's root view, so the custom
        // actions above appear.
        activity.youTubeView.setCustomPlayerUi(activity.playerUiController.getRootView());

        // The flag is shared with the first blogger load: whichever of the two arrives second
        // hides the loading view.
        if (activity.bloggerFirstLoad) activity.loadingView.setVisibility(View.GONE);
        else activity.bloggerFirstLoad = true;
    }

    @Override
    public void onError(YouTubePlayer youTubePlayer, PlayerError error) {
        // Any player error closes the player through Player_Cancel with a null view, then shows a
        // short error toast.
        activity.Player_Cancel(null);

        Toast.makeText(activity.activity, R.string.error_loading, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, float time) {
        // Each tick writes the same time into both adIncrement and currentSecond.
        activity.adIncrement = time;
        activity.currentSecond = time;


        // Once the reported time reaches videoDuration, the player seeks to 0 and pauses, so the
        // video halts at its start.
        if (activity.currentSecond >= activity.videoDuration) {


            activity.player.seekTo(0);
            activity.player.pause();


        }
    }

    @Override
    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
        // adCounter counts every duration report, including repeats for the same video.
        activity.videoDuration = duration;
        activity.adCounter += 1;
    }

    /**
     * The remaining callbacks do nothing.
     */
    @Override
    public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlaybackQuality quality) {
    }

    @Override
    public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float fraction) {
    }

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer, PlayerState state) {
    }

    @Override
    public void onApiChange(YouTubePlayer youTubePlayer) {
    }

    @Override
    public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlaybackRate speed) {
    }

    @Override
    public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
    }
}
