/*
 * Single callback receiving each AdEvent raised for an ad session.
 */
package ad.core;

public interface AdSessionListener {
    void onEvent(AdEvent adEvent);
}
