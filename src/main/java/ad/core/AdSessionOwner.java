/*
 * Listener role that AbstractAdSession registers as the container's owner.
 */
package ad.core;

public interface AdSessionOwner extends AdSessionListener {
}
