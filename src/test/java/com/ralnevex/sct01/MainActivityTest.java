package com.ralnevex.sct01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.VideoView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // A phone's decoder knows the raw files; Robolectric's MediaPlayer is told their length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    String info() {
        return ((TextView) activity.findViewById(R.id.tvInfo)).getText().toString();
    }

    String video() {
        return shadowOf((VideoView) activity.findViewById(R.id.vv1)).getVideoURIString();
    }

    static String clip(int raw) {
        return "android.resource://com.ralnevex.sct01/" + raw;
    }

    @Test
    public void launchShowsClipOneAndPlaysVideoAndMusic() {
        assertEquals("Simulation #1/18\nIntro\n", info());
        assertEquals(clip(R.raw.m01), video());
        assertTrue(((VideoView) activity.findViewById(R.id.vv1)).isPlaying());
        assertTrue(activity.mpBackground.isPlaying());
        assertTrue(activity.mpBackground.isLooping());
        assertEquals(0.6f, shadowOf(activity.mpBackground).getLeftVolume(), 0.001f);
    }

    @Test
    public void aaptGivesTheIdsOfRJava() throws Exception {
        String[] ids = {"av1", "imb_fire", "imb_next", "imb_prev", "imb_self", "tvInfo", "vv1"};
        for (String name : ids) {
            assertEquals(name, R.id.class.getField(name).getInt(null),
                    activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        }
        for (Field field : R.raw.class.getFields()) {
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
}
