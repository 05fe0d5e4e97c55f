// Stand-in for the ads SDK's app-open presentation callback: told when the ad's presentation ends.
package unnamed;

public interface AppOpenAdPresentationCallback {
    void onPresentationFinished();
}
