/*
 * Runs a single activity that swaps whole layouts instead of opening new screens: a loading
 * layout, then a main menu, a weapon screen and a mode screen, each loading its own banner ad
 * after its layout is set. All button taps go to one click handler that branches on the tapped
 * view's id. The current mode in iFireMode picks the sound and animation, and the auto-fire flag
 * bAutoOn is shared by the tap handlers and the lifecycle methods. An interstitial ad's callbacks
 * decide when the loading layout gives way to the main menu.
 */
package com.qualenix.ak47;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity
{
    /**
     * True only while auto fire is looping; onPause and onResume pause and restart the shoot sound
     * based on it.
     */
    boolean bAutoOn = false;
    /**
     * Holds one FireMode constant; it starts at 0 (auto) and is reset to single each time the
     * weapon screen opens from the main menu.
     */
    int iFireMode;
    private AdView mAdView1;
    private AdView mAdView2;
    private AdView mAdView3;
    private AdView mAdView4;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts returns from the mode screen; only the first return can show an interstitial.
     */
    private int iAdCount;
    /**
     * Set once the first interstitial closes; after that, ad callbacks no longer switch to the
     * main menu.
     */
    private boolean bFirstInterstialAd = false;

    /**
     * Animation taken from the weapon button's background; it is replaced each time firing sets a
     * new shoot animation background.
     */
    private AnimationDrawable fireAnim;
    Animation zoomInButton;

    /**
     * Each player is released before a new one of the same kind is created, so at most one of each
     * is live.
     */
    MediaPlayer ShootSoundPlayer, ClickSoundPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        zoomInButton = AnimationUtils.loadAnimation(this, R.anim.zoom_in);

        // The ads SDK is initialized before any ad request below.
        MobileAds.initialize(this, getResources().getString(R.string.ad_app_id));
        iAdCount = 0;

        setContentView(R.layout.layout_loading);

        // findViewById searches only the layout that is currently set, so this banner must be
        // looked up after the loading layout is set.
        AddBannerAdView4();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_id));
        // Loading starts here; while bFirstInterstialAd is false, the listener below uses this ad
        // as the gate out of the loading screen.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener
        (
            new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    // Only the first loaded ad is shown automatically; later reloads wait until
                    // the mode screen's back button shows them.
                    if (!bFirstInterstialAd)
                    {
                        mInterstitialAd.show();
                    }
                }
                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    // A failed first load still leaves the loading screen, so the main menu is
                    // shown without waiting for an ad; a failed reload keeps the current screen.
                    if (!bFirstInterstialAd)
                    {
                        setContentView(R.layout.activity_main);
                        AddBannerAdView1();
                    }
                }

                @Override
                public void onAdClosed()
                {
                    // The first close moves from the loading screen to the main menu and sets the
                    // flag, so later closes keep whatever screen is current.
                    if (!bFirstInterstialAd)
                    {
                        setContentView(R.layout.activity_main);
                        AddBannerAdView1();
                        bFirstInterstialAd = true;
                    }

                    // The ad reloads after every close, so isLoaded can be true the next time a
                    // show is attempted.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        );
    }

    /**
     * Auto fire's looping sound pauses while the screen is hidden and goes on when it returns.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (bAutoOn)
        {
            ShootSoundPlayer.pause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (bAutoOn)
        {
            ShootSoundPlayer.start();
        }
    }

    @Override
    protected void onDestroy()
    {
        // StopShootSound releases the shoot player and the click player is released here, so
        // neither keeps media resources after the activity ends.
        StopShootSound();
        if (ClickSoundPlayer != null)
        {
            ClickSoundPlayer.release();
            ClickSoundPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Each AddBannerAdView method finds its banner in the current layout, so it must be called
     * after setting the layout that holds that banner.
     */
    public void AddBannerAdView1()
    {
        mAdView1 = findViewById(R.id.adViewBanner1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest);
    }

    public void AddBannerAdView2()
    {
        mAdView2 = findViewById(R.id.adViewBanner2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest);
    }

    public void AddBannerAdView3()
    {
        mAdView3 = findViewById(R.id.adViewBanner3);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView3.loadAd(adRequest);
    }

    public void AddBannerAdView4()
    {
        mAdView4 = findViewById(R.id.adViewBanner4);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView4.loadAd(adRequest);
    }

    /**
     * Shared tap handler; each case assumes the layout containing the tapped view, and any view it
     * looks up, is the one currently set.
     */
    public void onClickMainMenuButton(View view)
    {
        switch (view.getId())
        {
            case R.id.imgButtonMainMenu:
                setContentView(R.layout.layout_ak47);
                AddBannerAdView2();
                // Opening the weapon screen resets the mode to single, so a mode chosen earlier
                // does not carry over from the main menu.
                iFireMode = FireMode.FIRE_MODE_SINGLE;
                ChangeAk47DefaultImage();
                break;

            case R.id.imgButtonAk47:
                // In auto mode a tap toggles: the first starts a looping sound and a looping
                // animation, and the second stops both and restores the default image.
                if (iFireMode == FireMode.FIRE_MODE_AUTO)
                {
                    if (bAutoOn)
                    {
                        bAutoOn = false;
                        StopShootSound();
                        fireAnim.stop();
                        ChangeAk47DefaultImage();
                    }
                    else
                    {
                        bAutoOn = true;
                        PlayShootSound();

                        ImageButton myButton = findViewById(R.id.imgButtonAk47);
                        myButton.setBackgroundResource(R.drawable.shoot_animation);
                        fireAnim = (AnimationDrawable) myButton.getBackground();
                        fireAnim.start();
                        fireAnim.setOneShot(false);
                    }

                } else if (iFireMode == FireMode.FIRE_MODE_SINGLE)
                {
                    PlayShootSound();

                    ImageButton myButton = findViewById(R.id.imgButtonAk47);
                    // Reassigning the background and stopping the animation before starting it
                    // makes a repeat tap restart from the first frame, because
                    // AnimationDrawable.start has no effect while the animation is running.
                    myButton.setBackgroundResource(R.drawable.shoot_animation);
                    fireAnim = (AnimationDrawable) myButton.getBackground();
                    fireAnim.stop();
                    fireAnim.start();
                    fireAnim.setOneShot(true);

                } else if (iFireMode == FireMode.FIRE_MODE_LOCK)
                {
                    // Lock mode plays the empty clip and keeps the default image, with no
                    // animation.
                    PlayShootSound();
                    ChangeAk47DefaultImage();
                }

                break;

            case R.id.buttonModeBack:
                setContentView(R.layout.layout_ak47);
                AddBannerAdView2();
                ChangeAk47DefaultImage();
                // For example, the first return makes the count 1 and shows the ad if it is
                // loaded; the second makes it 2 and shows nothing.
                iAdCount++;
                if (iAdCount <= 1)
                {
                    if (mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
                }
                break;

            case R.id.imgButtonModeMenu:
                ImageButton modeMenuButton = findViewById(R.id.imgButtonModeMenu);
                modeMenuButton.startAnimation(zoomInButton);

                // Auto fire is stopped before the layout changes, so the looping sound does not
                // keep playing behind the mode screen.
                if (bAutoOn)
                {
                    bAutoOn = false;
                    StopShootSound();
                    fireAnim.stop();
                    ChangeAk47DefaultImage();
                }
                setContentView(R.layout.layout_mode);
                AddBannerAdView3();
                ChangeFireModeImage();

                break;

            case R.id.imgButtonChangeMode:
                // Cycles through the modes: auto (0) to single (1) to lock (2), then back to auto
                // (0).
                if (iFireMode < FireMode.FIRE_MODE_LOCK)
                {
                    iFireMode++;
                }else
                {
                    iFireMode = FireMode.FIRE_MODE_AUTO;
                }

                ChangeFireModeImage();
                PlayClickSound();
                break;

            // Repeats the weapon image's firing logic, but it still animates imgButtonAk47, so
            // that view must be in the same layout as this button.
            case R.id.imgButtonFire:
                ImageButton fireButton = findViewById(R.id.imgButtonFire);
                fireButton.startAnimation(zoomInButton);

                if (iFireMode == FireMode.FIRE_MODE_AUTO)
                {
                    if (bAutoOn)
                    {
                        bAutoOn = false;
                        StopShootSound();
                        fireAnim.stop();
                        ChangeAk47DefaultImage();
                    }
                    else
                    {
                        bAutoOn = true;
                        PlayShootSound();

                        ImageButton myButton = findViewById(R.id.imgButtonAk47);
                        myButton.setBackgroundResource(R.drawable.shoot_animation);
                        fireAnim = (AnimationDrawable) myButton.getBackground();
                        fireAnim.start();
                        fireAnim.setOneShot(false);
                    }

                } else if (iFireMode == FireMode.FIRE_MODE_SINGLE)
                {
                    PlayShootSound();

                    ImageButton myButton = findViewById(R.id.imgButtonAk47);
                    myButton.setBackgroundResource(R.drawable.shoot_animation);
                    fireAnim = (AnimationDrawable) myButton.getBackground();
                    fireAnim.stop();
                    fireAnim.start();
                    fireAnim.setOneShot(true);

                } else if (iFireMode == FireMode.FIRE_MODE_LOCK)
                {
                    PlayShootSound();
                    ChangeAk47DefaultImage();
                }
                break;

        }
    }

    private void ChangeFireModeImage()
    {
        ImageButton button = findViewById(R.id.imgButtonChangeMode);

        // There is no default case, so a value outside 0 to 2 leaves the image unchanged.
        switch (iFireMode)
        {
            case FireMode.FIRE_MODE_AUTO:
                button.setBackgroundResource(R.drawable.fire_mode_auto);
                break;
            case FireMode.FIRE_MODE_SINGLE:
                button.setBackgroundResource(R.drawable.fire_mode_single);
                break;
            case FireMode.FIRE_MODE_LOCK:
                button.setBackgroundResource(R.drawable.fire_mode_lock);
                break;
        }
    }

    private void ChangeAk47DefaultImage()
    {
        ImageButton myButton = findViewById(R.id.imgButtonAk47);
        myButton.setBackgroundResource(R.drawable.hud_default);
    }

    private void PlayShootSound()
    {
        // Releasing the previous player first cuts off any clip still playing before the new one
        // starts.
        if(ShootSoundPlayer != null)
        {
            ShootSoundPlayer.release();
            ShootSoundPlayer = null;
        }

        // Any mode value other than the three constants leaves the player null after the release
        // above.
        switch (iFireMode)
        {
            case FireMode.FIRE_MODE_AUTO:
                ShootSoundPlayer = MediaPlayer.create(this, R.raw.auto);
                ShootSoundPlayer.start();
                // Looping keeps the auto clip repeating until StopShootSound releases it.
                ShootSoundPlayer.setLooping(true);
                break;

            case FireMode.FIRE_MODE_SINGLE:
                ShootSoundPlayer = MediaPlayer.create(this, R.raw.one_round);
                ShootSoundPlayer.start();
                break;

            case FireMode.FIRE_MODE_LOCK:
                ShootSoundPlayer = MediaPlayer.create(this, R.raw.empty);
                ShootSoundPlayer.start();
                break;
        }
    }

    private void StopShootSound()
    {
        // Does nothing when no player exists, so onDestroy and the toggle paths can call it in any
        // state.
        if (ShootSoundPlayer != null)
        {
            ShootSoundPlayer.stop();
            ShootSoundPlayer.release();
            ShootSoundPlayer = null;
        }
    }

    private void PlayClickSound()
    {
        // As with the shoot sound, a click still playing is cut off and released before the next
        // one starts.
        if(ClickSoundPlayer != null)
        {
            ClickSoundPlayer.release();
            ClickSoundPlayer = null;
        }

        ClickSoundPlayer = MediaPlayer.create(this, R.raw.click);
        ClickSoundPlayer.start();
    }
}
