/*
 * Creates the ad container view for an HTML creative in an activity, optionally fullscreen, under
 * a coroutine scope.
 */
package ad.view;

import android.app.Activity;

import kotlinx.coroutines.CoroutineScope;

import app.ad.model.HtmlCreative;

public interface AdSessionFactory {
    AdContainerView createSession(Activity activity, boolean fullscreen, HtmlCreative htmlCreative, CoroutineScope scope);
}
