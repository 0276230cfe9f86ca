/*
 * Pairs the redirect fetcher, stored as sessionTracker, with the activity host used by video
 * renderers.
 */
package app.consent.jobs;

import activity.ActivityHost;
import app.dispatch.RedirectFetcher;

public final class ViewDeps {
    public final RedirectFetcher sessionTracker;
    public final ActivityHost viewPolicy;

    public ViewDeps(RedirectFetcher metrics, ActivityHost viewPolicy) {
        this.sessionTracker = metrics;
        this.viewPolicy = viewPolicy;
    }
}
