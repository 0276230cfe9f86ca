/*
 * Bundles both fetchers, so the one holder that SdkComponent keeps lazily supplies every component
 * needing them.
 */
package app.consent.jobs;

import app.dispatch.HttpFetcher;
import app.dispatch.RedirectFetcher;

/**
 * Each holder instance eagerly creates its own HttpFetcher and RedirectFetcher.
 */
public final class Fetchers {
    public final HttpFetcher httpFetcher = new HttpFetcher();
    public final RedirectFetcher redirectFetcher = new RedirectFetcher();
}
