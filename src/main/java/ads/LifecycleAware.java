/*
 * Hooks for pausing, resuming and destroying an implementing component.
 */
package ads;

public interface LifecycleAware {
    void onPause();
    void onResume();
    void destroy();
}
