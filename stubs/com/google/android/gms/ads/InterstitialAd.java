// Stand-in for Google Mobile Ads, which can't be had here. With no ad network every load fails;
// only a test may set loadsSucceed, and then a load gives a blank ad that closes as soon as shown.
// Answers come later on the main looper, never inside loadAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private static final int ERROR_CODE_NO_FILL = 3;

    public static boolean loadsSucceed = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener = new AdListener()
    {
    };
    private boolean bLoaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener listener)
    {
        adListener = listener;
    }

    public boolean isLoaded()
    {
        return bLoaded;
    }

    public void loadAd(AdRequest request)
    {
        handler.post(() ->
        {
            bLoaded = loadsSucceed;
            if (bLoaded)
            {
                adListener.onAdLoaded();
            }
            else
            {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * This stub shows nothing and closes at once, while the real ad stays full screen.
     */
    public void show()
    {
        if (bLoaded)
        {
            bLoaded = false;
            handler.post(() -> adListener.onAdClosed());
        }
    }
}
