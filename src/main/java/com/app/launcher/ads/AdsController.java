package com.app.launcher.ads;

/**
 * The platform's ad, share and rating service, handed to MazeGame by the launcher.
 */
public interface AdsController {
    void setActive(boolean active);

    void showAd();

    void showInterstitial();

    void showBanner(boolean show);

    void share();

    void rate();
}
