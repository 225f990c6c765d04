/*
 * Tests the task report screen, opened with TASKID and TASKNAME extras the way the list opens it.
 * The helpers share the activity field, so open must run first. photograph answers the camera
 * intent, optionally writing a JPEG. report fills remarks and amount and presses upload.
 * assertBackToTheList consumes the next started intent. The cases cover the title and navigation,
 * the camera flow, a device without a camera, the form checks, a report accepted or refused by the
 * server, and the location settings offer.
 */
package com.qualaren.dt02.jungleeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadTaskActivityTest extends Host {

    UploadTaskActivity activity;

    /** Opens the task as the list does. */
    UploadTaskActivity open(String taskId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadTaskActivity.class)
                .putExtra("TASKID", taskId).putExtra("TASKNAME", "Fix the gate");
        return activity = buildActivity(UploadTaskActivity.class, intent).setup().get();
    }

    /** Presses Take photo; the camera answers with result, having written a JPEG where it was asked to or not. */
    void photograph(int result, boolean saved) throws IOException {
        activity.findViewById(R.id.takePhoto).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the file named in EXTRA_OUTPUT, and the test expects that file
        // inside a JungleeApp directory that already exists.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("JungleeApp", photo.getParentFile().getName());
        assertTrue(photo.getParentFile().isDirectory());
        if (saved) {
            // Writes a plain 160x120 image. Host makes the bitmap decoder refuse invalid data, so
            // skipping this leaves nothing decodable.
            ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        }
        // The result carries no data intent, so the screen has to read the photo from the output
        // file it chose.
        shadowOf(activity).receiveResult(camera, result, null);
    }

    void report(String remarks, String amount) {
        ((EditText) activity.findViewById(R.id.et_taskupload)).setText(remarks);
        ((EditText) activity.findViewById(R.id.et_addamount)).setText(amount);
        activity.findViewById(R.id.uploadPhotos).performClick();
    }

    void assertBackToTheList() {
        // Only the next started intent is popped, so each call checks exactly one navigation.
        assertEquals(UserTasksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensWithTheTaskNameAndBackOrUpReturnsToTheList() {
        ActionBar bar = open("101").getSupportActionBar();
        // TASKNAME "Fix the gate" is shown upper-cased.
        assertEquals("FIX THE GATE", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up and then Back must each start the list. The first assertion consumes the first
        // intent, so the second one sees the next intent.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertBackToTheList();
        activity.onBackPressed();
        assertBackToTheList();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photographShowsThePreviewOrTheCancel() throws IOException {
        open("101");
        // Three attempts in order: cancel, OK with no file written, and OK with a JPEG. Only the
        // last yields a preview bitmap.
        photograph(Activity.RESULT_CANCELED, false);
        assertEquals("User Cancelled to Capture Image", ShadowToast.getTextOfLatestToast());
        photograph(Activity.RESULT_OK, false);
        assertEquals("There was an error saving the image", ShadowToast.getTextOfLatestToast());
        photograph(Activity.RESULT_OK, true);
        ImageView preview = activity.findViewById(R.id.photoPreview);
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    @Test
    public void deviceWithoutCameraClosesTheScreen() {
        // Undoes Host's camera feature before the screen is created, so the refusal happens at
        // start-up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        open("101");
        assertEquals("Sorry! Your device doesn't support camera", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportNeedsRemarksAmountAndPhoto() {
        open("101");
        // Fields are checked in the order remarks, amount, photo. The strings must match what the
        // screen shows, spelling included.
        report("", "");
        assertEquals("Enter the discription", ((EditText) activity.findViewById(R.id.et_taskupload)).getError().toString());
        report("Latch replaced", "");
        assertEquals("Enter the amount", ((EditText) activity.findViewById(R.id.et_addamount)).getError().toString());
        report("Latch replaced", "250");
        assertEquals("Take a photo and then upload", ShadowToast.getTextOfLatestToast());
        // No dialog appeared at all, so none of the three refused attempts started an upload.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reportReachesTheServerAsTheSessionsUserAndReturnsToTheList() throws Exception {
        // Replaces Host's JUN0012, so ReportedBy proves the user id is read from the session at
        // upload time.
        new SessionManager().setUser(RuntimeEnvironment.getApplication(), "UserId", "JUN0077");
        open("104");
        photograph(Activity.RESULT_OK, true);
        report("Latch replaced", "250");
        waitFor(() -> "Task updated".equals(ShadowToast.getTextOfLatestToast()));
        // Host already read the server's first output line for the proxy port. The next line is
        // therefore the task the server stored, as JSON.
        JSONObject task = new JSONObject(serverLog.readLine());
        assertEquals("JUN0077", task.getString("ReportedBy"));
        assertEquals("Latch replaced", task.getString("Remarks"));
        assertEquals("250", task.getString("Amount"));
        // The coordinates are the fix Host gave the GPS provider, 12.97 and 77.59, sent as
        // strings.
        assertEquals("12.97", task.getString("lat"));
        assertEquals("77.59", task.getString("lon"));
        // ImagePath is relative to the images directory handed to the server. A non-empty file
        // there shows the photo bytes arrived.
        assertTrue(new File(images, task.getString("ImagePath")).length() > 0);
        assertBackToTheList();
    }

    @Test
    public void refusedReportShowsTheServersTextAndStays() throws IOException, InterruptedException {
        // Task 999 is unknown to the server, which answers with its own refusal text.
        open("999");
        photograph(Activity.RESULT_OK, true);
        report("Latch replaced", "250");
        waitFor(() -> "No task with Id 999".equals(ShadowToast.getTextOfLatestToast()));
        // No intent was started, so a refused report keeps the screen open.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void locationOffOffersTheSettings() {
        // With both providers off, opening the screen is expected to show the settings alert.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open("101");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button's listener runs through the main looper, so idling runs it before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
