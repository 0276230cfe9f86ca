package app.consent.jobs;

import app.dispatch.HttpFetcher;
import app.dispatch.RedirectFetcher;

/**
 * Each holder instance eagerly creates its own HttpFetcher and RedirectFetcher.
 */
public final class MetricsHolder {
    public final HttpFetcher eventCounter = new HttpFetcher();
    public final RedirectFetcher metricsSink = new RedirectFetcher();
}
