/*
 * Runnable that AdManager.loadAd posts to fire when an ad has not loaded in time. It acts on
 * owner.adType and clears it, so a later load callback treats the request as expired.
 */
package app.ads;

import android.util.Log;
import android.view.View;

public class TimeLimitTask implements Runnable {
	public final AdManager owner;

	@Override
	public void run() {
		Log.d(owner.logTag, "ad time limit");

		// For "i", adType is cleared before reporting, so an interstitial that loads afterwards is
		// destroyed by onAdLoaded. "b", "" and any other value do nothing.
		switch (owner.adType) {
			case "i":
					owner.adType = "";
					owner.reportResult(false);
				break;

			// For "r", the first time limit only records "failed"; the loading view is hidden only
			// when "failed" was already stored.
			case "r":
					owner.adType = "";
					Log.d(owner.logTag, "result " + Boolean.toString(false));

					if (owner.prefs.getString("AD STATUS", "").equals("failed")) {
						owner.loadingView.setVisibility(View.GONE);

						switch (owner.placement) {
							case "skin":

								break;

							default:

								break;
						}
					}
					else
						owner.prefs.edit().putString("AD STATUS", "failed").apply();
				break;

			default:
				break;
		}
	}

	public TimeLimitTask(final AdManager owner) {
		this.owner = owner;
	}
}
