/*
 * Robolectric tests for MainActivity that start it from the launcher intent and drive it only by
 * clicks and lifecycle calls. Each screen is recognised by the banner id its layout holds. Sounds,
 * images and animations are checked through Robolectric shadows, and the ad flow through the
 * static loadsSucceed flag. Ad answers are posted to the main looper, so tests that need them call
 * settle after the click that triggers them.
 */
package com.qualenix.ak47;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives MainActivity as a user does, started from the manifest's launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Both buttons fire the weapon the same way, so the fire tests repeat each check once per
     * button.
     */
    private static final int[] FIRE_BUTTONS = {R.id.imgButtonAk47, R.id.imgButtonFire};

    /**
     * Each enterWeaponScreen call replaces both fields with a fresh activity, and every helper
     * below reads activity, so helpers always act on the newest one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp()
    {
        // Stands in for the device's decoder, without which MediaPlayer.create returns null.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The flag is static and some tests set it to true, so it is reset here to stop a success
        // leaking into the next test.
        InterstitialAd.loadsSucceed = false;
    }

    private ActivityController<MainActivity> launch()
    {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainActivity.class,
            context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private void enterWeaponScreen()
    {
        // Tests rely on setup letting the posted ad answer run: after setup the main menu shows,
        // while create alone leaves the loading screen.
        controller = launch().setup();
        activity = controller.get();
        tap(R.id.imgButtonMainMenu);
    }

    /**
     * From the weapon screen, taps the change-mode button the given number of times and goes back.
     */
    private void changeMode(int taps)
    {
        // Starting from single, one tap gives lock, two give auto and three come back to single,
        // so changeMode(0) only opens and closes the menu.
        tap(R.id.imgButtonModeMenu);
        for (int i = 0; i < taps; i++)
        {
            tap(R.id.imgButtonChangeMode);
        }
        tap(R.id.buttonModeBack);
    }

    private void tap(int id)
    {
        // performClick runs the view's click listener on the test thread, so its effects are
        // visible at once; a posted ad answer still waits for settle.
        activity.findViewById(id).performClick();
    }

    private boolean shows(int id)
    {
        // A null result means the current content view lacks the id, which is how the tests tell
        // screens apart.
        return activity.findViewById(id) != null;
    }

    private static int drawn(Drawable drawable)
    {
        // Gives the resource id the drawable was inflated from, so backgrounds can be compared
        // against R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private Drawable background(int id)
    {
        return activity.findViewById(id).getBackground();
    }

    private static int sound(MediaPlayer player)
    {
        return shadowOf(player).getSourceResId();
    }

    private static boolean released(MediaPlayer player)
    {
        // END is the state a player reaches after release, which the tests use to see that the
        // activity let a player go.
        return shadowOf(player).getState() == ShadowMediaPlayer.State.END;
    }

    /**
     * Runs the main looper's due tasks, a bounded number: each shown ad closes and requests the
     * next, so an ad that kept showing itself would never let the looper rest.
     */
    private static void settle()
    {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each pass runs a single task. A shown ad uses two: the close, then the answer to the
        // reload it requests. Twenty tasks is ample, and the assert after the loop fails if tasks
        // are still pending.
        for (int i = 0; i < 20 && !looper.isIdle(); i++)
        {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
    }

    private InterstitialAd interstitial()
    {
        // mInterstitialAd is private, so it is read by reflection.
        return ReflectionHelpers.getField(activity, "mInterstitialAd");
    }

    @Test
    public void startShowsLoadingScreenUntilTheAdAnswers()
    {
        // Without resume the looper never runs the posted load answer, so the loading screen must
        // still be up.
        activity = launch().create().get();
        assertTrue(shows(R.id.adViewBanner4));
        assertFalse(shows(R.id.imgButtonMainMenu));
    }

    @Test
    public void failedAdLeavesLoadingForMainMenu()
    {
        activity = launch().setup().get();
        assertTrue(shows(R.id.imgButtonMainMenu));
        assertTrue(shows(R.id.adViewBanner1));
        assertFalse(shows(R.id.adViewBanner4));

        // Only the first load does so: a failed reload after a shown ad keeps the weapon screen.
        InterstitialAd.loadsSucceed = true;
        enterWeaponScreen();
        // Switched back before the back tap, so the reload that follows the shown ad fails, yet
        // the weapon screen must stay.
        InterstitialAd.loadsSucceed = false;
        changeMode(0);
        settle();
        assertTrue(shows(R.id.adViewBanner2));
    }

    @Test
    public void mainMenuButtonEntersWeaponScreenInSingleMode()
    {
        enterWeaponScreen();
        assertTrue(shows(R.id.adViewBanner2));
        assertEquals(FireMode.FIRE_MODE_SINGLE, activity.iFireMode);
        assertEquals(R.drawable.hud_default, drawn(background(R.id.imgButtonAk47)));
    }

    @Test
    public void singleFirePlaysOneRoundAndTheAnimationOnce()
    {
        for (int button : FIRE_BUTTONS)
        {
            enterWeaponScreen();
            tap(button);
            assertEquals(R.raw.one_round, sound(activity.ShootSoundPlayer));
            assertTrue(activity.ShootSoundPlayer.isPlaying());
            AnimationDrawable fire = (AnimationDrawable) background(R.id.imgButtonAk47);
            assertEquals(R.drawable.shoot_animation, drawn(fire));
            assertTrue(fire.isRunning());
            assertTrue(fire.isOneShot());
        }
    }

    @Test
    public void autoFireLoopsUntilTheSecondTap()
    {
        for (int button : FIRE_BUTTONS)
        {
            enterWeaponScreen();
            changeMode(2);
            tap(button);
            MediaPlayer player = activity.ShootSoundPlayer;
            assertEquals(R.raw.auto, sound(player));
            assertTrue(player.isPlaying());
            assertTrue(player.isLooping());
            AnimationDrawable fire = (AnimationDrawable) background(R.id.imgButtonAk47);
            assertEquals(R.drawable.shoot_animation, drawn(fire));
            assertTrue(fire.isRunning());
            assertFalse(fire.isOneShot());
            // Pausing must stop the looping sound and resuming must start it again on the same
            // player.
            controller.pause();
            assertFalse(player.isPlaying());
            controller.resume();
            assertTrue(player.isPlaying());

            tap(button);
            assertTrue(released(player));
            assertNull(activity.ShootSoundPlayer);
            // fire is the drawable kept from before the tap, since the second tap swaps the
            // background back to the idle image.
            assertFalse(fire.isRunning());
            assertEquals(R.drawable.hud_default, drawn(background(R.id.imgButtonAk47)));
        }
        // Mode is still auto on the last activity, so this tap starts auto fire again, and destroy
        // must then release this shoot player and the click player made by changeMode.
        tap(R.id.imgButtonFire);
        MediaPlayer shoot = activity.ShootSoundPlayer;
        MediaPlayer click = activity.ClickSoundPlayer;
        controller.pause().stop().destroy();
        assertTrue(released(shoot));
        assertTrue(released(click));
    }

    @Test
    public void lockPlaysEmptyAndKeepsTheIdleImage()
    {
        for (int button : FIRE_BUTTONS)
        {
            enterWeaponScreen();
            changeMode(1);
            tap(button);
            assertEquals(R.raw.empty, sound(activity.ShootSoundPlayer));
            assertTrue(activity.ShootSoundPlayer.isPlaying());
            assertEquals(R.drawable.hud_default, drawn(background(R.id.imgButtonAk47)));
        }
    }

    @Test
    public void modeMenuStopsAutoFireAndShowsTheCurrentMode()
    {
        enterWeaponScreen();
        changeMode(2);
        tap(R.id.imgButtonAk47);
        MediaPlayer player = activity.ShootSoundPlayer;
        View modeMenu = activity.findViewById(R.id.imgButtonModeMenu);
        View weapon = activity.findViewById(R.id.imgButtonAk47);

        tap(R.id.imgButtonModeMenu);
        // Opening the menu must start zoomInButton on the button that was tapped.
        assertTrue(shadowOf(modeMenu).getAnimations().contains(activity.zoomInButton));
        assertTrue(released(player));
        assertFalse(activity.bAutoOn);
        assertEquals(R.drawable.hud_default, drawn(weapon.getBackground()));
        assertTrue(shows(R.id.adViewBanner3));
        assertEquals(R.drawable.fire_mode_auto, drawn(background(R.id.imgButtonChangeMode)));
    }

    @Test
    public void changeModeCyclesAutoSingleLockAndClicks()
    {
        enterWeaponScreen();
        tap(R.id.imgButtonModeMenu);
        // Expected images after each of three taps from single, ending back where the cycle began.
        int[] images = {R.drawable.fire_mode_lock, R.drawable.fire_mode_auto, R.drawable.fire_mode_single};
        for (int image : images)
        {
            tap(R.id.imgButtonChangeMode);
            assertEquals(image, drawn(background(R.id.imgButtonChangeMode)));
            assertEquals(R.raw.click, sound(activity.ClickSoundPlayer));
            assertTrue(activity.ClickSoundPlayer.isPlaying());
        }
    }

    @Test
    public void backReturnsToTheWeaponScreenKeepingTheMode()
    {
        enterWeaponScreen();
        changeMode(1);
        assertTrue(shows(R.id.adViewBanner2));
        assertEquals(R.drawable.hud_default, drawn(background(R.id.imgButtonAk47)));
        assertEquals(FireMode.FIRE_MODE_LOCK, activity.iFireMode);
    }

    @Test
    public void onlyTheFirstLoadedAdShowsItselfAndOnlyTheFirstBackShowsOne()
    {
        InterstitialAd.loadsSucceed = true;
        activity = launch().create().get();
        // The first answer is a loaded ad that shows itself; its close then asks for another, so
        // after settling a fresh ad is loaded.
        settle();
        assertTrue(shows(R.id.adViewBanner1));
        assertTrue(interstitial().isLoaded());

        tap(R.id.imgButtonMainMenu);
        tap(R.id.imgButtonModeMenu);
        tap(R.id.buttonModeBack);
        // The first back shows the loaded ad, and its close and reload only land during the next
        // settle.
        assertFalse(interstitial().isLoaded());
        settle();
        assertTrue(interstitial().isLoaded());

        tap(R.id.imgButtonModeMenu);
        tap(R.id.buttonModeBack);
        // A second back shows no ad, so the loaded one stays unused.
        assertTrue(interstitial().isLoaded());
    }
}
