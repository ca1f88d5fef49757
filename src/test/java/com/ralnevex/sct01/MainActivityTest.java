/*
 * Robolectric tests for MainActivity: setUp builds and resumes a fresh activity, and each test
 * drives it by clicks, touches and lifecycle calls through the controller. The tests then read the
 * info text, the VideoView's URI and play state, the background MediaPlayer and the intents it
 * started. Small helpers wrap view lookup, repeated clicks and a touch. The interstitial test
 * replaces the activity's inters field with a counting subclass and advances the main looper one
 * interval at a time.
 */
package com.ralnevex.sct01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // A phone's decoder knows the raw files; Robolectric's MediaPlayer is told a length, longer
        // than any test runs: at each loop it posts its next event twice, so the posts double.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // setup() takes the activity through create, start and resume, so every test starts with
        // the first clip and the music already playing.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    String info() {
        return activity.<TextView>findViewById(R.id.tvInfo).getText().toString();
    }

    VideoView videoView() {
        return activity.findViewById(R.id.vv1);
    }

    String video() {
        return shadowOf(videoView()).getVideoURIString();
    }

    void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * Sends only an ACTION_DOWN at (10,10) with no matching ACTION_UP, so the pause, start and win
     * checks below depend on the activity acting on the down event alone.
     */
    void press() {
        long now = SystemClock.uptimeMillis();
        videoView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    void assertViewStarted(String address) {
        // getNextStartedActivity returns the started intents in order and removes each one it
        // returns; if nothing was started it yields null and the next line fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    /**
     * Builds the android.resource URI from the package and the numeric raw id, which is the form
     * video() reads back from the shadow VideoView.
     */
    static String clip(int raw) {
        return "android.resource://com.ralnevex.sct01/" + raw;
    }

    @Test
    public void launchShowsClipOneAndPlaysVideoAndMusic() {
        assertFalse(activity.getActionBar().isShowing());
        assertEquals("Simulation #1/18\nIntro\n", info());
        assertEquals(clip(R.raw.m01), video());
        assertTrue(videoView().isPlaying());
        assertTrue(activity.mpBackground.isPlaying());
        assertTrue(activity.mpBackground.isLooping());
        assertEquals(0.6f, shadowOf(activity.mpBackground).getLeftVolume(), 0.001f);
    }

    @Test
    public void aaptGivesTheIdsOfRJava() throws Exception {
        // Each name looked up at runtime must resolve to the same number as the R constant, so
        // that ids in the layout and in code agree.
        String[] ids = {"av1", "imb_fire", "imb_next", "imb_prev", "imb_self", "tvInfo", "vv1"};
        for (String name : ids) {
            assertEquals(name, R.id.class.getField(name).getInt(null),
                    activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        }
        for (Field field : R.raw.class.getFields()) {
            // admob_600x156 is left out of the raw comparison.
            if (!field.getName().equals("admob_600x156")) {
                assertEquals(field.getName(), field.getInt(null), activity.getResources()
                        .getIdentifier(field.getName(), "raw", activity.getPackageName()));
            }
        }
        assertEquals(R.layout.activity_main,
                activity.getResources().getIdentifier("activity_main", "layout", activity.getPackageName()));
        assertEquals(R.string.app_name,
                activity.getResources().getIdentifier("app_name", "string", activity.getPackageName()));
    }

    @Test
    public void prevAndNextStepTheChosenClipWithinOneToEighteen() {
        // Prev on clip 1 stays at 1, next twice gives 3, and sixteen more would reach 19 but stop
        // at 18, so both ends are clamped.
        click(R.id.imb_prev, 1);
        assertEquals("Simulation #1/18\nIntro\n", info());
        click(R.id.imb_next, 2);
        assertEquals("Simulation #3/18\nEnd of the line\n", info());
        click(R.id.imb_next, 16);
        assertEquals("Simulation #18/18\nLots o' Bricks\n", info());
    }

    @Test
    public void runPlaysTheChosenClipAndRestartsTheOnePlaying() {
        click(R.id.imb_next, 2);
        click(R.id.imb_fire, 1);
        assertEquals(clip(R.raw.m03), video());
        assertTrue(videoView().isPlaying());

        // The clip is paused at 1500 ms, and run must still restart it from 0 and play it rather
        // than leave it paused.
        videoView().seekTo(1500);
        press();
        click(R.id.imb_fire, 1);
        assertEquals(clip(R.raw.m03), video());
        assertEquals(0, videoView().getCurrentPosition());
        assertTrue(videoView().isPlaying());
    }

    @Test
    public void pressPausesAndStartsAndOnClipSixteenInItsWindowPlaysTheWinningClip() {
        // The winning window is 2133 to 2670 ms inclusive: 2132 and 2671, one past each end, only
        // toggle pause and play on clip 16.
        for (int inside : new int[] {2133, 2670}) {
            click(R.id.imb_fire, 1);
            click(R.id.imb_next, 15);
            click(R.id.imb_fire, 1);
            for (int outside : new int[] {2132, 2671}) {
                videoView().seekTo(outside);
                press();
                assertFalse(videoView().isPlaying());
                assertEquals(clip(R.raw.m16), video());
                press();
                assertTrue(videoView().isPlaying());
            }
            videoView().seekTo(inside);
            press();
            assertEquals(clip(R.raw.m_win), video());
            assertTrue(videoView().isPlaying());
            // A win also resets the chosen clip to #1, which is why the next pass and the lines
            // after the loop click next fifteen times again to reach 16.
            assertEquals("Simulation #1/18\nIntro\n", info());
        }
        click(R.id.imb_next, 15);
        click(R.id.imb_fire, 1);
        assertEquals(clip(R.raw.m16), video());
    }

    @Test
    public void policyButtonOpensThePolicyPage() {
        // The policy button has no id, so it is found among the fire button's siblings as the
        // child with NO_ID.
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.imb_fire).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).getId() == View.NO_ID) {
                buttons.getChildAt(i).performClick();
            }
        }
        assertViewStarted("https://policy.example/privacy_policy.html");
    }

    @Test
    public void promotionButtonOpensTheStorePage() {
        click(R.id.imb_self, 1);
        assertViewStarted("https://play.google.com/store/apps/details?id=com.ralnevex.sdt02");
    }

    /** Counts shows and loads; a show closes the app's own interstitial, whose listener reloads. */
    static class WatchedInters extends InterstitialAd {
        final InterstitialAd appInters;
        int shows = 0;
        int loads = 0;

        WatchedInters(Context context, InterstitialAd appInters) {
            super(context);
            this.appInters = appInters;
        }

        @Override
        public void loadAd(AdRequest adRequest) {
            loads++;
            super.loadAd(adRequest);
        }

        @Override
        public void show() {
            shows++;
            super.show();
            // Showing this wrapper also closes the activity's own interstitial, so the close
            // reaches the listener that the activity registered.
            appInters.show();
        }
    }

    void tick() {
        // Moves the paused main looper's clock forward by one interval, which runs every posted
        // task that falls due, such as the timed show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.INTERS_INTERVAL));
    }

    @Test
    public void interstitialShowsEveryMinuteWhileResumedAndEachCloseLoadsAnother() {
        WatchedInters watched = new WatchedInters(activity, activity.inters);
        // Counts as the first load, so the loaded state is true before the first tick.
        watched.loadAd(new AdRequest.Builder().build());
        activity.inters = watched;

        tick();
        assertEquals(1, watched.shows);
        // The second load is made after the close, through activity.inters, which now points at
        // this wrapper.
        assertEquals(2, watched.loads);
        tick();
        assertEquals(2, watched.shows);

        controller.pause();
        // While paused, a full interval passes without a show, so the timer is stopped on pause.
        tick();
        assertEquals(2, watched.shows);

        // A double resume must still give one show per interval, three in total rather than four.
        controller.resume().resume();
        tick();
        assertEquals(3, watched.shows);
    }

    @Test
    public void pauseResumeAndDestroyDriveVideoAndMusic() {
        MediaPlayer music = activity.mpBackground;
        VideoView videoView = videoView();
        controller.pause();
        assertFalse(videoView.isPlaying());
        assertFalse(music.isPlaying());
        controller.resume();
        assertTrue(videoView.isPlaying());
        assertTrue(music.isPlaying());
        controller.pause().stop().destroy();
        // After destroy the video is stopped and the music player is in END, the state a
        // MediaPlayer reaches after release().
        assertEquals(ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }
}
