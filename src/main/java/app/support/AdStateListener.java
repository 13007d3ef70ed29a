package app.support;

import com.smartads.ads.AdType;

/**
 * Ouvinte de estado dos anúncios
 */
public interface AdStateListener {
    void onAdLoaded(String page, AdType adType);

    void onAdClosed(String page, AdType adType);
}
