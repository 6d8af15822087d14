/*
 * Robolectric tests of the game's media calls on AppActivity: text to speech, saving a game image
 * to external storage, and sharing one. The image tests first write a 4 by 4 blue PNG into the
 * folder where the game keeps its images. They then find the copy on external storage and decode
 * it, checking a pixel or simply that it decodes.
 */
package com.dortevik.KidsLearnIslam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /** The game writes its images into this folder, which the code names in full. */
    private static final File GAME_FILES = new File("/data/data/com.dortevik.KidsLearnIslam/files");

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void speechSpeaksTheTextReplacingTheQueueAndStops() {
        app.start();
        ShadowTextToSpeech speech = shadowOf(AppActivity.textToSpeech);

        AppActivity.PlayTextToSpeech("Bismillah");
        assertEquals("Bismillah", speech.getLastSpokenText());
        // QUEUE_FLUSH means each new text drops any speech still waiting in the queue.
        assertEquals(TextToSpeech.QUEUE_FLUSH, speech.getQueueMode());

        AppActivity.StopTextToSpeech();
        assertTrue(speech.isStopped());
    }

    @Test
    public void saveImageWritesATimestampedCopyToExternalStorage() throws IOException {
        app.start();
        writeGameImage("BabyPrincessCarPhoneToy");

        AppActivity.SaveImageAndroidJNI(true);
        // The idle lets work posted to the main looper, such as the toast, run before the checks.
        app.idle();

        File[] saved = new File(Environment.getExternalStorageDirectory(), "BabyPrincessCarPhoneToy").listFiles();
        assertEquals(1, saved.length);
        // The name is the image name followed by eight digits, an underscore and six digits, as a
        // date and time stamp.
        assertTrue(saved[0].getName().matches("BabyPrincessCarPhoneToy\\d{8}_\\d{6}\\.png"));
        // Pixel (1, 1) lies inside the 4 by 4 image, so a blue value shows the copy holds the
        // game's picture.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(1, 1));
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSheetSendsTheCopiedPng() throws IOException {
        app.start();
        writeGameImage("Learn and Play");

        AppActivity.Open_Share_Sheet();

        File copy = new File(Environment.getExternalStorageDirectory(), "Learn and Play/Learn and Play.png");
        assertNotNull(BitmapFactory.decodeFile(copy.getPath()));
        Intent share = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // The share points at the copy on external storage through a file URI, not at the game's
        // own file.
        assertEquals(Uri.parse("file://" + copy.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void writeGameImage(String name) throws IOException {
        GAME_FILES.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File image = new File(GAME_FILES, name + ".png");
        // GAME_FILES is a fixed path outside the test's temporary folders, so the image is removed
        // when the JVM exits.
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
