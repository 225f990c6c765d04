/*
 * Drives the add-task form starting from the task list. A click with an empty heading must be
 * refused with a field error and no request. A filled form must reach the server, return to the
 * list and show the new row.
 */
package com.qualaren.dt02.jungleeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddTaskActivityTest extends Host {

    @Test
    public void addedTaskIsListedAndEmptyHeadingIsRefused() throws Exception {
        UserTasksActivity list = buildActivity(UserTasksActivity.class).setup().get();
        list.findViewById(R.id.btn_addtask).performClick();
        // Clears the record of shown dialogs, so the later null check proves the refused click
        // opened no progress dialog.
        ShadowDialog.reset();
        AddTaskActivity activity = buildActivity(AddTaskActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditText heading = activity.findViewById(R.id.et_taskheader);
        ((EditText) activity.findViewById(R.id.et_taskdescription)).setText("Both hinges squeak");
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("Enter the heading", heading.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        heading.setText("Oil the door");
        activity.findViewById(R.id.btn_add).performClick();
        // The server's reply comes back through Volley, and waitFor idles the main looper until
        // its toast text appears.
        waitFor(() -> "Task added".equals(ShadowToast.getTextOfLatestToast()));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserTasksActivity.class.getName(), back.getComponent().getClassName());
        // The list is rebuilt from the very intent the form started, so the new row must come back
        // from the server.
        assertTrue(rows(buildActivity(UserTasksActivity.class, back).setup().get()).contains("Oil the door: Both hinges squeak"));
    }
}
