/*
 * Callbacks for impressions, clicks, closing and rewards on an ad.
 */
package ads;

public interface AdEventListener {
    void onImpression();
    void onAdClicked();
    void onAdClosed();
    void onReward();
}
