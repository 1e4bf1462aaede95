/*
 * Plays short clips through PlayAudioHelper using Robolectric's ShadowMediaPlayer and records each
 * listener call in order. Each test creates an empty file and registers it with the shadow as a
 * 3200 ms clip with no preparation delay, so the player accepts it, and looper idling then moves
 * playback time forward. The tests check the order of callbacks through a full play and the audio
 * routing each play mode sets on AudioManager. They also check that resume after stop does
 * nothing, and that a missing file yields one error and no playback.
 */
package com.sellario.MediaLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.sellario.MediaLib.audio.play.AudioPlayStateListener;
import com.sellario.MediaLib.audio.play.PlayAudioHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayAudioHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the callback names in the order they arrive, and the list is compared as a string.
     */
    private final List<String> events = new ArrayList<>();

    private final AudioPlayStateListener listener = new AudioPlayStateListener() {
        @Override public void onStart() { events.add("start"); }
        @Override public void onPause() { events.add("pause"); }
        @Override public void onStop() { events.add("stop"); }
        @Override public void onComplete() { events.add("complete"); }
        // "ui" is kept only once, so the expected sequence does not depend on how often the helper
        // calls onShowUI.
        @Override public void onShowUI() { if (!events.contains("ui")) events.add("ui"); }
        @Override public void onError(String errorMsg) { events.add("error:" + errorMsg); }
    };

    @Test
    public void playsAFileToTheEnd() throws Exception {
        File voice = tmp.newFile("voice.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3200, 0));
        PlayAudioHelper helper = PlayAudioHelper.getHelper(RuntimeEnvironment.getApplication());

        helper.playSound(voice.getAbsolutePath(), listener);
        assertTrue(helper.isPlaying());
        // Four seconds of looper time run past the 3.2 s length, so completion fires.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        assertEquals("[start, ui, complete]", events.toString());
        assertFalse(helper.isPlaying());
    }

    @Test
    public void earpieceAndSpeakerModesRouteTheAudio() throws Exception {
        File voice = tmp.newFile("voice.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3200, 0));
        PlayAudioHelper helper = PlayAudioHelper.getHelper(RuntimeEnvironment.getApplication());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

        // Earpiece mode uses communication mode with the speakerphone off. Switching to speaker
        // during play moves to normal mode with the speakerphone on at once, without starting the
        // clip again.
        helper.setPlayMode("u1", PlayAudioHelper.MODE_EARPIECE);
        helper.playSound(voice.getAbsolutePath(), listener);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());

        helper.setPlayMode("u1", PlayAudioHelper.MODE_SPEAKER);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void aStoppedClipIsNotResumed() throws Exception {
        File voice = tmp.newFile("voice.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3200, 0));
        PlayAudioHelper helper = PlayAudioHelper.getHelper(RuntimeEnvironment.getApplication());

        helper.playSound(voice.getAbsolutePath(), listener);
        helper.stop();
        // Calling resume() after stop() adds no event, and playback stays off.
        helper.resume();

        assertEquals("[start, stop]", events.toString());
        assertFalse(helper.isPlaying());
    }

    @Test
    public void aMissingFileIsReportedOnceAndNothingPlays() {
        PlayAudioHelper helper = PlayAudioHelper.getHelper(RuntimeEnvironment.getApplication());

        // The file was never created, so the error arrives once and nothing starts.
        helper.playSound(tmp.getRoot() + "/gone.amr", listener);
        ShadowLooper.idleMainLooper();

        assertEquals("[error:音频文件不存在]", events.toString());
        assertFalse(helper.isPlaying());
    }
}
