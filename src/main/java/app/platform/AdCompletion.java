package app.platform;

/**
 * Told once an ad flow is over: success is true when the ad was shown (or watched to the reward).
 */
public interface AdCompletion {
    /**
     * Called once per flow; false for any flow that ends without the ad.
     */
    void complete(boolean success);
}
