/*
 * Checks how PlayVideoHelper picks a player screen and a source for a video, and what the chosen
 * screen shows. A local path opens PlayVideoActivity, and a missing local file opens nothing. An
 * https address is either played as given or routed through a local proxy when caching is on. The
 * overload that takes a source view opens PlayVideoActivity2 with its JzvdStd player. The media is
 * supplied through ShadowMediaPlayer, keyed by the file path, so the players see a known duration.
 */
package com.sellario.MediaLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.sellario.ImageLib.loader.ImageLoader;
import com.sellario.MediaLib.video.play.PlayVideoActivity;
import com.sellario.MediaLib.video.play.PlayVideoActivity2;
import com.sellario.MediaLib.video.play.PlayVideoHelper;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aLocalFileOpensAndPlays() throws Exception {
        File clip = tmp.newFile("clip.mp4");
        // This sets 65000 ms with a 100 ms preparation delay, so the total time reads 01:05 once
        // the clip is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(65000, 100));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        PlayVideoHelper.getHelper().startPlayVideo(caller, clip.getAbsolutePath());
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());

        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, started).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // Robolectric creates no real surface, so the test calls each registered surfaceCreated
        // callback itself to let the activity attach the player.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // One second of looper time covers the 100 ms preparation delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("01:05", ((TextView) activity.findViewById(R.id.totalTime)).getText().toString());
        // Once playing, the play button and thumbnail are hidden and the controls are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controlLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_thumb).getVisibility());
    }

    @Test
    public void aMissingLocalFileOpensNothing() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // A missing file gives a toast and starts no activity.
        PlayVideoHelper.getHelper().startPlayVideo(caller, tmp.getRoot() + "/gone.mp4");

        assertNull(shadowOf(caller).getNextStartedActivity());
        assertEquals("视频文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anHttpsVideoToCacheGoesThroughTheLocalProxy() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // The settings live on the object getHelper() returns, so caching is switched off right
        // after use to keep later calls from inheriting it.
        PlayVideoHelper.getHelper().setDownloadVideo(true).setVideoCacheDir(tmp.getRoot().getAbsolutePath())
                .startPlayVideo(caller, "https://video.example/clip.mp4");
        PlayVideoHelper.getHelper().setDownloadVideo(false);

        String videoUrl = shadowOf(caller).getNextStartedActivity().getStringExtra("videoUrl");
        // With caching on, the address handed to the player is rewritten to a loopback http
        // address with a port.
        assertTrue(videoUrl, videoUrl.startsWith("http://127.0.0.1:"));
    }

    @Test
    public void anHttpsVideoNotToCachePlaysFromItsAddress() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        PlayVideoHelper.getHelper().startPlayVideo(caller, "https://video.example/clip.mp4");

        // With caching off, the https address reaches the player unchanged in the videoUrl extra.
        assertEquals("https://video.example/clip.mp4", shadowOf(caller).getNextStartedActivity().getStringExtra("videoUrl"));
    }

    @Test
    public void theSourceViewOverloadOpensTheJzPlayerOnTheFile() throws Exception {
        File clip = tmp.newFile("clip2.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ImageLoader.getHelper().init(RuntimeEnvironment.getApplication(), 10, true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // Passing a source view selects PlayVideoActivity2 instead of PlayVideoActivity.
        PlayVideoHelper.getHelper().startPlayVideo(caller, clip.getAbsolutePath(), new View(caller));
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(PlayVideoActivity2.class.getName(), started.getComponent().getClassName());

        ActivityController<PlayVideoActivity2> controller = Robolectric.buildActivity(PlayVideoActivity2.class, started).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JzvdStd player = controller.get().findViewById(R.id.jz_video);
        // After a second of looper time, the JzvdStd player has the file as its current source and
        // is preparing. Pausing the activity returns it to the normal state.
        assertEquals(clip.getAbsolutePath(), player.jzDataSource.getCurrentUrl());
        assertEquals(Jzvd.STATE_PREPARING, player.state);

        controller.pause();
        assertEquals(Jzvd.STATE_NORMAL, player.state);
    }
}
