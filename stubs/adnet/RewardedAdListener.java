// Stand-in for the ad networks behind the app's AdManager (not served): the rewarded ad's listener.
package adnet;

/** What a rewarded ad tells its owner, in this order, on the main thread. */
public interface RewardedAdListener {
    void onShown();

    /** The ad played to the end: the user has earned the reward. */
    void onRewarded();

    void onClosed();

    void onError(String message);
}
