/*
 * Loads ads from the Yandex mobile ads SDK for a placement string. loadAd requests an interstitial
 * with a time limit, and loadBanner adds a banner to parentView. Substrings of placement pick the
 * ad unit, the timeout and the banner size. loadAd arms a TimeLimitTask on handler, and the SDK
 * callbacks and that task then race on the shared adType field: whichever acts on "i" first wins,
 * so a late load is destroyed unshown and a cancelled timeout never reports. The "AD STATUS" entry
 * in the "SETTINGS" preferences limits showing and records failures. For "rolikstart" placements,
 * resumeVideo restarts the video passed to the ten-argument constructor once the interstitial
 * closes or fails.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public class AdManager extends androidx.appcompat.app.AppCompatActivity {
    public Context context;
    public View parentView = null;
    public View loadingView = null;
    /**
     * Matched by substring everywhere except the timeout switch in loadAd. Tokens such as "daily",
     * "rolikstart", "donor", "app", "small", "large", "false" and the banner sizes steer loadAd,
     * loadBanner and reportResult.
     */
    public String placement = "";
    public Handler handler = null;
    /**
     * Holds the one pending time-limit task, or null; cancelTimeout removes it and sets it back to
     * null.
     */
    public Runnable timeoutTask = null;
    /**
     * Set to "i" while an interstitial is waiting and to "b" after loadBanner, and cleared to ""
     * once a load callback or the timeout has claimed the request. TimeLimitTask also handles "r",
     * which nothing in this class sets.
     */
    public String adType = "";
    public String logTag = "ml";
    /**
     * Holds "AD STATUS": "shown" after an interstitial is displayed and "failed" after a failure
     * report.
     */
    public SharedPreferences prefs;


    public String videoId = "";
    public YouTubePlayer player;
    public YouTubePlayerView youTubeView;
    public View playerContainer;
    public boolean fullScreen = true;

    /**
     * Sets only context. handler stays null, so loadAd arms no time limit, and every other field
     * keeps its default.
     */
    public AdManager(Context context) {
        this.context = context;
    }

    @SuppressWarnings("DataFlowIssue")
    public AdManager(Activity ctx, Context context, View parentView,
                     View loadingView, String placement)
    {
        Log.d(logTag, "YA AD " + placement);

        this.context = context;
        this.parentView = parentView;
        this.loadingView = loadingView;
        this.placement = placement;

        // A Handler built without a Looper binds to the calling thread's looper, so this
        // constructor must run on a thread that has one. The time-limit task later runs on that
        // same thread.
        this.handler = new Handler();

        this.prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("DataFlowIssue")
    public AdManager(Activity ctx, Context context, View view,
                     View loadingView, String placement,
                     View playerContainer, YouTubePlayer player,
                     YouTubePlayerView youTubeView, String videoId,
                     boolean fullScreen) {
        Log.d(logTag, "YA AD " + placement);

        this.context = context;
        // parentView stays null here, so loadBanner on this instance fails at addView, after the
        // banner's load has started, and lands in its catch.
        this.parentView = null;
        this.loadingView = loadingView;
        this.placement = placement;
        this.playerContainer = playerContainer;
        this.player = player;
        this.youTubeView = youTubeView;
        this.videoId = videoId;
        this.fullScreen = fullScreen;

        this.handler = new Handler();

        this.prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * Does nothing when handler is null or no task is pending. After a removal timeoutTask is
     * null, so a second call is a no-op.
     */
    public final void cancelTimeout() {
        if (handler != null && timeoutTask != null) {
            Log.d(logTag, "ad runnable stop");
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /**
     * Both outcomes hide loadingView only for placements containing "rolikstart" and not "daily".
     * A failure also stores "failed", writing only when the stored value differs. Example:
     * "app_rolikstart" with false stores "failed" and hides the view, while "app_daily" with false
     * only stores "failed".
     */
    public final void reportResult(boolean succeeded) {
        Log.d(logTag, "result " + Boolean.toString(succeeded));
        if (succeeded) {
            if (!placement.contains("daily")) {
                if (placement.contains("rolikstart")) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        } else {
            if (!prefs.getString("AD STATUS", "").equals("failed")) {
                prefs.edit().putString("AD STATUS", "failed").apply();
            }

            if (!placement.contains("daily")) {
                if (placement.contains("rolikstart")) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Overwritten by loadAd for "daily" and "rolikstart" placements; any other placement loads
     * with whatever value the field holds.
     */
    public String interstitialUnitId = "R-M-DEMO-interstitial";

    public void loadAd() {
        final boolean isTest = false;

        // "daily" is tested before "rolikstart", so "app_daily_rolikstart" takes the app daily
        // unit, and "donor" is tested before "app". Either branch returns before adType or the
        // timeout is touched unless the placement also contains "donor" or "app".
        if (placement.contains("daily")) {
            if (placement.contains("donor"))
                interstitialUnitId = "YOUR_DONOR_DAILY_INTERSTITIAL_ID";
            else if (placement.contains("app"))
                interstitialUnitId = "YOUR_APP_DAILY_INTERSTITIAL_ID";
            else
                return;
        }
        else if (placement.contains("rolikstart")) {
            if (placement.contains("donor"))
                interstitialUnitId = "YOUR_DONOR_ROLIKSTART_INTERSTITIAL_ID";
            else if (placement.contains("app"))
                interstitialUnitId = "YOUR_APP_ROLIKSTART_INTERSTITIAL_ID";
            else
                return;
        }

        Log.d(logTag, "Interstitial START (test " + Boolean.toString(isTest).toUpperCase() + ") " + interstitialUnitId);

        // Must be set before the timeout is posted and the load starts, because onAdLoaded,
        // onAdFailedToLoad and TimeLimitTask act on the interstitial only while it is "i".
        adType = "i";
        // Drops any task left by an earlier call, so only one time limit is pending.
        cancelTimeout();

        // Gives up on the interstitial if it has not loaded in time
        if (handler != null) {
            Log.d(logTag, "ad runnable start");
            timeoutTask = new TimeLimitTask(this);

            // Default wait is 10 s; only a placement exactly "skin" gets 15 s, since switch compares
            // whole strings, not substrings (one exactly "daily" has returned above).
            long timeout = 10000;
            switch (placement) {
                case "skin":
                case "daily":
                    timeout = 15000;
                    break;

                case "finish":
                default:
                    break;
            }

            // The task runs on handler's thread after the chosen delay unless cancelTimeout
            // removes it first.
            handler.postDelayed(timeoutTask, timeout);
        }

        try {
            // A new InterstitialAd is built on each call, and the listener below captures this
            // local, so each callback acts on its own ad.
            InterstitialAd interstitialAd = new InterstitialAd(this.context);
            interstitialAd.setAdUnitId(interstitialUnitId);

            final AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {
                    // For "rolikstart", a failure only resumes the video. adType stays "i" and the
                    // time limit stays armed, so TimeLimitTask reports the failure later. Other
                    // placements report at once, but only if the timeout has not already done so.
                    if (placement.contains("rolikstart")) {
                        resumeVideo();
                    }  else {
                        if (adType.equals("i")) {
                            Log.d(logTag, "onAdFailedToLoad Interstitial");
                            cancelTimeout();
                            reportResult(false);
                        }
                    }
                }

                @Override
                public void onAdLoaded() {
                    // If the timeout has already cleared adType, the ad arrived late and is
                    // destroyed unshown.
                    if (adType.equals("i")) {
                        Log.d(logTag, "onAdLoaded Interstitial");
                        adType = "";
                        cancelTimeout();

                        // A stored "shown" suppresses this ad. In this code only a failure report
                        // or the timeout rewrites the status, so after one interstitial is shown,
                        // the next is shown only once a failure has stored "failed".
                        if (prefs.getString("AD STATUS", "").equals("shown")) {
                            interstitialAd.destroy();
                        }
                        else {
                            prefs.edit().putString("AD STATUS", "shown").apply();

                            loadingView.setVisibility(View.GONE);

                            if (interstitialAd != null) {
                                interstitialAd.show();

                                Log.d(logTag, "onUserEarnedInterstitial");
                                reportResult(true);
                            }
                        }
                    }
                    else {
                        Log.d(logTag, "onAdLoaded Interstitial, but time limit");
                        interstitialAd.destroy();
                    }
                }

                @Override
                public void onAdShown() {
                    Log.d(logTag, "onAdShown");
                }

                @Override
                public void onAdDismissed() {
                    Log.d(logTag, "onAdDismissed");

                    // Closing the ad restarts the video for "rolikstart" placements; other
                    // placements do nothing on dismissal.
                    if (placement.contains("rolikstart")) {
                        resumeVideo();
                    }
                }

                @Override
                public void onAdClicked() {
                    Log.d(logTag, "onAdClicked");
                }

                @Override
                public void onLeftApplication() {
                    Log.d(logTag, "onLeftApplication");
                }

                @Override
                public void onReturnedToApplication() {
                    Log.d(logTag, "onReturnedToApplication");
                }

                @Override
                public void onImpression(ImpressionData impressionData) {
                    Log.d(logTag, "onImpression");
                }
            });


            // The load is asynchronous: this call returns at once, and the listener above runs
            // later with the outcome.
            interstitialAd.loadAd(adRequest);
        }
        catch (Exception ee) {
            Log.d(logTag, "Interstitial CATCH");
            cancelTimeout();
            reportResult(false);

            if (placement.contains("rolikstart")) {
                resumeVideo();
            }
        }
    }

    /**
     * Hides the loading view and restarts the video at second 0; playerContainer and youTubeView
     * must be non-null whenever player is.
     */
    public final void resumeVideo() {
        // Runs even when player is null, so the loading view is also cleared for instances built
        // without a player.
        loadingView.setVisibility(View.GONE);

        if (player != null) {
            player.loadVideo(videoId, 0);

            if (fullScreen)
                youTubeView.enterFullScreen();

            playerContainer.setVisibility(View.VISIBLE);
        }
    }

    public String bannerUnitId = "R-M-DEMO-300x250";

    public void loadBanner() {
        // "false" anywhere in placement turns banners off; for example, "app_small_false" loads
        // nothing.
        if (placement.contains("false"))
            return;

        boolean isTest = false;

        // Requires "donor" or "app", otherwise the method returns; "donor" wins if both appear.
        // With neither "small" nor "large", bannerUnitId keeps its current value.
        if (placement.contains("donor")) {
            if (placement.contains("small")) {
                bannerUnitId = "YOUR_DONOR_SMALL_BANNER_ID";
            }
            else if (placement.contains("large"))
                bannerUnitId = "YOUR_DONOR_LARGE_BANNER_ID";
        }
        else if (placement.contains("app")) {
            if (placement.contains("small"))
                bannerUnitId = "YOUR_APP_SMALL_BANNER_ID";
            else if (placement.contains("large"))
                bannerUnitId = "YOUR_APP_LARGE_BANNER_ID";
        }
        else
            return;

        Log.d(logTag, "Banner START (test " + Boolean.toString(isTest).toUpperCase() + ") " + bannerUnitId);

        // No timeout is armed for banners. Because adType is shared, calling this while an
        // interstitial is still pending makes that interstitial's onAdLoaded treat it as late and
        // destroy it.
        adType = "b";

        // Defaults to 320x50, and the first size token found in this order wins. For example,
        // "app_large_300x250" gets BANNER_300x250.
        AdSize bannerSize = AdSize.BANNER_320x50;
        if (placement.contains("320x100"))
            bannerSize = AdSize.BANNER_320x100;
        else if (placement.contains("300x250"))
            bannerSize = AdSize.BANNER_300x250;
        else if (placement.contains("300x300"))
            bannerSize = AdSize.BANNER_300x300;
        else if (placement.contains("240x400"))
            bannerSize = AdSize.BANNER_240x400;
        else if (placement.contains("400x240"))
            bannerSize = AdSize.BANNER_400x240;
        else if (placement.contains("728x90"))
            bannerSize = AdSize.BANNER_728x90;

        try {
            final BannerAdView banner = new BannerAdView(this.context);
            banner.setAdUnitId(bannerUnitId);
            banner.setAdSize(bannerSize);

            final AdRequest adRequest = new AdRequest.Builder().build();

            banner.setBannerAdEventListener(new BannerAdEventListener() {
                @Override
                public void onAdLoaded() {
                    // Made visible when the ad arrives; by then the view has already been added to
                    // parentView, right after loadAd was called.
                    banner.setVisibility(View.VISIBLE);

                    logBannerResult(AdManager.this, true);
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {
                    Log.d(logTag, adRequestError.toString());

                    logBannerResult(AdManager.this, false);

                    banner.destroy();
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onLeftApplication() {
                }

                @Override
                public void onReturnedToApplication() {
                }

                @Override
                public void onImpression(ImpressionData impressionData) {
                }
            });

            // parentView must be a FrameLayout, otherwise the cast throws into the catch below,
            // which only prints the stack trace.
            banner.loadAd(adRequest);

            ((FrameLayout)parentView).addView(banner);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static, and given the manager only to read its log tag; the banner listener passes
     * AdManager.this.
     */
    public static void logBannerResult(AdManager manager, boolean state) {
        Log.d(manager.logTag, "Banner result " + Boolean.toString(state));
    }
}
