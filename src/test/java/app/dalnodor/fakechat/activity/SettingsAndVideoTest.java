/*
 * Checks the settings screen (wallpaper and text size, both kept in default shared preferences)
 * and the video call screen, each started from an icon on ChatPage through from(). Settings
 * results are checked in the preferences and in a newly opened ChatPage, which applies them when
 * built. The video tests drive the camera through Robolectric's camera shadow: surface callbacks
 * are sent by hand and the main looper is advanced to run the call timer. One test swaps in a
 * shadow whose open fails.
 */
package app.dalnodor.fakechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dalnodor.fakechat.AppTestBase;
import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.utils.Utils;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

public class SettingsAndVideoTest extends AppTestBase {

    private int pid;
    private ChatPage chatPage;

    /** The screen that a ChatPage icon starts, built from that start. */
    private <T extends android.app.Activity> ActivityController<T> from(int icon, Class<T> screen) {
        // Stores one chat with one message so ChatPage has a profile and a text row; pid and
        // chatPage are replaced on each call. The controller is returned so a test can move the
        // screen through later lifecycle steps.
        pid = chat("Ann", null, 0, 0, "");
        message(pid, 0, "hi", null, null, 0, 1000, 0);
        chatPage = openChat(pid);
        chatPage.findViewById(icon).performClick();
        return Robolectric.buildActivity(screen, shadowOf(chatPage).getNextStartedActivity()).setup();
    }

    private static SharedPreferences prefs() {
        // The same default store the screens write, so tests can both read and seed it.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private int chatBackground() {
        // Opens a fresh ChatPage each time, so the background reflects the preferences as they
        // stand now.
        return drawable((ImageView) openChat(pid).findViewById(R.id.bgImage));
    }

    @Test
    public void wallpaperIsPickedAfterThePermissionAndSavedThenReset() throws Exception {
        Settings settings = from(R.id.options_imageView, Settings.class).get();
        ImageView preview = settings.findViewById(R.id.backgroundImageView_edit);
        assertEquals(R.drawable.bg, drawable(preview));
        // The first tap only asks for storage read permission. Granting it and sending the result
        // back lets picking go on, and pick() then supplies the image.
        preview.performClick();
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        assertEquals(storage, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        settings.onRequestPermissionsResult(124, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        String picture = image(40, 40);
        pick(settings, picture);
        // The preview already shows the chosen image before saving.
        assertNotEquals(R.drawable.bg, drawable(preview));
        settings.findViewById(R.id.saveButton).performClick();

        assertTrue(settings.isFinishing());
        assertEquals(picture, Utils.getBackground(prefs()));
        assertNotEquals(R.drawable.bg, chatBackground());

        // Built with no intent. The default button clears the stored background, and ChatPage goes
        // back to the bg drawable.
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.defaultButton).performClick();
        assertEquals("", Utils.getBackground(prefs()));
        assertEquals(R.drawable.bg, chatBackground());
    }

    @Test
    public void textSizeIsStoredPreselectedAndUsedByTextMessages() {
        Settings settings = from(R.id.options_imageView, Settings.class).get();
        MaterialSpinner spinner = settings.findViewById(R.id.settings_spinner);
        String[] sizes = {"16", "18", "20"};
        // Spinner positions 0, 1 and 2 stand for sizes 16, 18 and 20. Android posts the selection
        // callback, so idle() must run before the stored value is read.
        for (int position = 2; position >= 0; position--) {
            spinner.setSelection(position);
            idle();
            assertEquals(sizes[position], Utils.getData(prefs(), "textSize"));
        }
        for (int position = 0; position < 3; position++) {
            // Seeding the preference and building a new Settings checks that the spinner starts at
            // the matching position. The loop ends with 20 stored, which the chat check below
            // relies on.
            Utils.setData(prefs(), "textSize", sizes[position]);
            spinner = Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.settings_spinner);
            idle();
            assertEquals(position, spinner.getSelectedItemPosition());
        }
        ListView list = openChat(pid).findViewById(R.id.chatPage_listView);
        TextView text = list.getAdapter().getView(1, null, list).findViewById(R.id.msgTextView);
        // getTextSize is in pixels, and dividing by scaledDensity gives 20 sp. Position 1 is the
        // text message after the blank entry.
        assertEquals(20f, text.getTextSize() / text.getResources().getDisplayMetrics().scaledDensity, 0.01);
    }

    @Test
    public void videoCallShowsTheFrontCameraAndATimerAndCloses() {
        ActivityController<VideoPage> call = from(R.id.attachment_imageView, VideoPage.class);
        VideoPage video = call.get();
        assertEquals("Ann", ((TextView) video.findViewById(R.id.call_page_name)).getText().toString());
        SurfaceHolder holder = ((SurfaceView) video.findViewById(R.id.surfaceview)).getHolder();
        // Robolectric creates no real surface, so surfaceCreated is sent by hand to each callback
        // the view registered.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) video.findViewById(R.id.surfaceview)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The front camera was opened; it previews on this holder at a display orientation of 90.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera camera = shadowOf(video.camera);
        assertTrue(camera.isPreviewing());
        assertEquals(holder, camera.getPreviewDisplay());
        assertEquals(90, camera.getDisplayOrientation());

        // The timer's first tick comes as it starts.
        for (int second = 0; second < 64; second++) {
            // 64 one-second steps read 01:05 because one tick comes as the timer starts: 1 + 64 =
            // 65 seconds.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("01:05", ((TextView) video.findViewById(R.id.call_page_time)).getText().toString());
        video.findViewById(R.id.call_page_close).performClick();
        assertTrue(video.isFinishing());

        // Sending surfaceDestroyed by hand releases the camera and clears the field.
        video.surfaceDestroyed(holder);
        assertTrue(camera.isReleased());
        assertTrue(video.camera == null);

        // The closed screen's timer stops with it.
        call.pause().stop().destroy();
        // Five more seconds after destroy still read 01:05, so no tick runs once the screen is
        // gone.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("01:05", ((TextView) video.findViewById(R.id.call_page_time)).getText().toString());
    }

    /** A front camera that another app holds: opening it fails, as on a device. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void videoCallStaysOpenWhenTheCameraIsBusy() {
        // With open failing, the surface callbacks still return normally, camera stays null, and
        // the screen stays open.
        VideoPage video = from(R.id.attachment_imageView, VideoPage.class).get();
        SurfaceHolder holder = ((SurfaceView) video.findViewById(R.id.surfaceview)).getHolder();
        video.surfaceCreated(holder);
        video.surfaceChanged(holder, 0, 480, 640);
        video.surfaceDestroyed(holder);
        assertTrue(video.camera == null);
        assertFalse(video.isFinishing());
    }

    @Test
    public void videoCallWithoutExtrasCloses() {
        // With no extras at all, the screen finishes during setup.
        VideoPage video = Robolectric.buildActivity(VideoPage.class).setup().get();
        assertTrue(video.isFinishing());
    }
}
