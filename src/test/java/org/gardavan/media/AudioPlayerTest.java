/*
 * Checks AudioPlayer against Robolectric's ShadowMediaPlayer. setUp makes every file descriptor
 * source describe itself by its start offset, gives every source a 100 ms duration with no
 * preparation delay, and turns sound on. The test plays a raw resource and then a file, inspecting
 * the shadow of the static mediaPlayer field, and finally turns the setting off.
 */
package org.gardavan.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ir.lorritor.dastoor.R;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // a file descriptor source is known by where its bytes start
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            public String toString(FileDescriptor fd, long offset) {
                return "offset " + offset;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        // The setting is static, so each test starts with sound turned on.
        AudioPlayer.updateSetting(true);
    }

    private static ShadowMediaPlayer player() {
        // Reads the private static field by name, so renaming mediaPlayer breaks this helper.
        return shadowOf((MediaPlayer) ReflectionHelpers.getStaticField(AudioPlayer.class, "mediaPlayer"));
    }

    @Test
    public void playsARawResourceAndAFileAndIsSilentWhenTurnedOff() throws Exception {
        // The descriptor is opened only to learn where the resource starts, then closed.
        AssetFileDescriptor raw = context.getResources().openRawResourceFd(R.raw.click);
        raw.close();

        AudioPlayer.playAudio(context, R.raw.click);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // the bytes of the resource inside the package, not the package from its start
        assertEquals(DataSource.toDataSource("offset " + raw.getStartOffset()), player().getDataSource());

        File file = folder.newFile("click.wav");
        Files.write(file.toPath(), new byte[]{'R', 'I', 'F', 'F'});
        AudioPlayer.playAudio(context, file);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // A plain file starts at offset 0.
        assertEquals(DataSource.toDataSource("offset 0"), player().getDataSource());

        AudioPlayer.updateSetting(false);
        AudioPlayer.playAudio(context, R.raw.click);
        // With the setting off, playAudio leaves the player idle instead of starting it.
        assertEquals(ShadowMediaPlayer.State.IDLE, player().getState());
    }
}
