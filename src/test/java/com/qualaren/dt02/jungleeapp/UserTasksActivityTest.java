/*
 * Tests the task list screen against the server started by Host: the rows it loads, the error
 * toast when the server is down, opening a task, logout and the exit prompt. Paths that end the
 * app call System.exit. A security manager installed before each test turns that exit into a
 * SecurityException and is removed afterwards. Those tests assert the exception, then check for a
 * home intent and a finishing activity.
 */
package com.qualaren.dt02.jungleeapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserTasksActivityTest extends Host {

    UserTasksActivity activity;

    /** Keeps the app's System.exit(0) from ending the test JVM. */
    @Before
    public void refuseExit() {
        System.setSecurityManager(new SecurityManager() {
            // The empty check allows every other permission, including removing this manager in
            // allowExit, so only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Thrown out of the call that reached System.exit, so the test sees it where the
                // app tried to end.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    UserTasksActivity open() {
        return activity = buildActivity(UserTasksActivity.class).setup().get();
    }

    void assertLeftTheApp() {
        Intent home = shadowOf(activity).getNextStartedActivity();
        // Leaving the app means a HOME-category intent was started and the list is finishing.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsTheSignedInUsersTasks() throws InterruptedException {
        open();
        assertEquals("TASKS OF THE USER", activity.getSupportActionBar().getTitle());
        // The three tasks from the server's sample data, in the order the server returns them.
        assertEquals(asList("Fix the gate: The garden gate does not latch",
                "Paint the fence: Two coats on the north side",
                "Clear the gutters: Leaves in the back gutter"), rows(activity));
    }

    @Test
    public void unreachableServerShowsToast() throws InterruptedException {
        // The server is stopped before the screen opens, so the load request fails and the error
        // toast is expected.
        server.destroy();
        open();
        waitFor(() -> "Unable to Communicate with our servers!! Try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingARowOpensThatTask() throws InterruptedException {
        // rows waits until the list has loaded. Child 1 is the second row, task 102.
        rows(open());
        ((RecyclerView) activity.findViewById(R.id.userstasklistview)).getChildAt(1).performClick();
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadTaskActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("102", upload.getStringExtra("TASKID"));
        assertEquals("Paint the fence", upload.getStringExtra("TASKNAME"));
    }

    @Test
    public void logoutEndsTheSessionAndLeaves() {
        open();
        // The exit after logout throws out of the click, so the session writes checked below must
        // already have been stored by then.
        assertThrows(SecurityException.class, () -> activity.findViewById(R.id.btn_logout).performClick());
        // Logout leaves status "0", and UserId reads as empty whether it was cleared or set to "".
        assertEquals("0", new SessionManager().getUser(activity, "status"));
        assertEquals("", new SessionManager().getUser(activity, "UserId"));
        assertLeftTheApp();
    }

    @Test
    public void backAsksBeforeLeaving() {
        open().onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Really Exit?", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Exit runs only when the looper delivers the confirm click, so the exception comes out of
        // idle.
        assertThrows(SecurityException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertLeftTheApp();
    }
}
