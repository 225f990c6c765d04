package com.qualaren.dt02.jungleeapp;

import static org.robolectric.Robolectric.buildActivity;

import org.junit.Test;

/** The start (README): opens the launcher screen against the stand-in and prints what it shows. */
public class AppStart extends Host {

    @Test
    public void start() throws InterruptedException {
        UserTasksActivity activity = buildActivity(UserTasksActivity.class).setup().get();
        System.out.println("[" + activity.getSupportActionBar().getTitle() + "]");
        for (String row : rows(activity)) {
            System.out.println(row);
        }
    }
}
