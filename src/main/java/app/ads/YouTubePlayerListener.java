package app.ads;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.zenlabex.recipebook.ListActivity;
import com.zenlabex.recipebook.R;

import player.PlaybackError;
import player.PlaybackSpeed;
import player.PlaybackState;
import player.VideoPlayer;
import player.VideoQuality;
import playerlistener.PlayerListenerBase;
import playerui.AdController;

/**
 * Wires the custom player controls on ready, using touchY as the current second and touchStartY as
 * the video duration.
 */
public class YouTubePlayerListener extends PlayerListenerBase {
    public final ListActivity activity;
    public YouTubePlayerListener(ListActivity owner) {
        this.activity = owner;
    }

    @Override public void onReady(VideoPlayer youTubePlayer) {
        activity.player = youTubePlayer;


        // A new controller is built on every onReady, replacing the previous one and its
        // listeners.
        activity.adController = new AdController(activity.youTubeView, youTubePlayer);

        activity.adController.fullscreenButton.setVisibility(View.GONE);
        activity.adController.youTubeButton.setVisibility(View.GONE);

        activity.adController.fullscreenButtonListener = view -> {
            if (activity.youTubeView.d.fullscreen) {
                activity.isFullscreen = false;

                activity.youTubeView.d.exitFullscreen();
                activity.playerContainer.findViewById(R.id.watermarkOlga).setVisibility(View.GONE);
            }
            else {
                activity.isFullscreen = true;

                activity.youTubeView.d.enterFullscreen();
                activity.playerContainer.findViewById(R.id.watermarkOlga).setVisibility(View.VISIBLE);
            }
        };

        activity.adController.showRewind = true;
        activity.adController.rewindButton.setVisibility(View.VISIBLE);
        activity.adController.rewindButton.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.ic_media_rew));
        activity.adController.rewindButton.setOnClickListener(view -> {
            // Steps back 15 s, clamped at 0; for example 9.0 seeks to 0.0.
            float prevPosition = (float) ((activity.touchY - 15.0f >= 0) ? activity.touchY - 15.0f : 0.0f);
            activity.player.seekTo(prevPosition);

            view.startAnimation(AnimationUtils.loadAnimation(activity.context, R.anim.anim_player_rew));
        });
        activity.adController.showRewind = true;
        activity.adController.rewindButton.setVisibility(View.VISIBLE);

        activity.adController.showForward = true;
        activity.adController.forwardButton.setVisibility(View.VISIBLE);
        activity.adController.forwardButton.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.ic_media_ff));
        activity.adController.forwardButton.setOnClickListener(view -> {
            // Steps forward 15 s, but only when at least 20 s remain, so the jump never reaches
            // the end.
            float nextPosition = (float) (activity.touchY + 15.0f);

            if (activity.touchY + 20.0f <= activity.touchStartY) {
                activity.player.seekTo(nextPosition);

                view.startAnimation(AnimationUtils.loadAnimation(activity.context, R.anim.anim_player_rew));
            }
        });
        activity.adController.showForward = true;
        activity.adController.forwardButton.setVisibility(View.VISIBLE);


        activity.youTubeView.setCustomPlayerUi(activity.adController.rootView);

        // The first onReady only sets the flag; the loading view is hidden from the second call
        // onward.
        if (activity.playerFirstLoad) activity.loadingView.setVisibility(View.GONE);
        else activity.playerFirstLoad = true;
    }

    @Override
    public void onError(VideoPlayer youTubePlayer, PlaybackError error) {
        activity.Player_Cancel(null);

        Toast.makeText(activity.activity, R.string.error_loading, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCurrentSecond(VideoPlayer youTubePlayer, float time) {
        activity.adIncrement = time;
        activity.touchY = time;


        // When the current second reaches the duration, playback rewinds to 0 and pauses rather
        // than ending.
        if (activity.touchY >= activity.touchStartY) {


            activity.player.seekTo(0);
            activity.player.pause();


        }
    }

    @Override
    public void onVideoDuration(VideoPlayer youTubePlayer, float duration) {
        // touchStartY holds the duration; adCounter counts every duration report, including
        // repeats for the same video.
        activity.touchStartY = duration;
        activity.adCounter += 1;
    }

    @Override
    public void onPlaybackQualityChange(VideoPlayer youTubePlayer, VideoQuality quality) {
    }

    @Override
    public void onVideoLoadedFraction(VideoPlayer youTubePlayer, float fraction) {
    }

    @Override
    public void onStateChange(VideoPlayer youTubePlayer, PlaybackState state) {
    }

    @Override
    public void onApiChange(VideoPlayer youTubePlayer) {
    }

    @Override
    public void onPlaybackSpeedChange(VideoPlayer youTubePlayer, PlaybackSpeed speed) {
    }

    @Override
    public void onVideoId(VideoPlayer youTubePlayer, String videoId) {
    }
}
