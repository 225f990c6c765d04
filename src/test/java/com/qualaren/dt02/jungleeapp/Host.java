package com.qualaren.dt02.jungleeapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The host's part, for the tests and the start: the tasks server stand-in from stubs/ with its
 * sample tasks, reached as the JVM's HTTP proxy; a tall device with a camera, a media provider, an
 * image decoder that refuses what is no image and a GPS fix; and user JUN0012 in the session, as a
 * sign-in would leave it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public abstract class Host {

    Process server;
    BufferedReader serverLog;
    File images;
    LocationManager locationManager;

    @Before
    public void startHost() throws IOException {
        images = Files.createTempDirectory("images").toFile();
        server = new ProcessBuilder("node", "stubs/tasks-server.js", "0", "stubs/tasks.json", images.getPath()).start();
        serverLog = new BufferedReader(new InputStreamReader(server.getInputStream()));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", serverLog.readLine().replaceAll("\\D", ""));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        shadowOf(locationManager).simulateLocation(fix);
        new SessionManager().setUser(app, "UserId", "JUN0012");
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    /**
     * Stand-in for the device's media provider, as far as a camera intent's file:// output asks it
     * to scan the file: it answers with the file's own Uri, where a device gives a content Uri.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Runs the main looper until the condition holds, as Volley's answers come back to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The list's rows once loaded, each as "heading: description". */
    static List<String> rows(UserTasksActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.userstasklistview);
        waitFor(() -> list.getChildCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.text_title);
            TextView description = list.getChildAt(i).findViewById(R.id.text_description);
            rows.add(title.getText() + ": " + description.getText());
        }
        return rows;
    }
}
