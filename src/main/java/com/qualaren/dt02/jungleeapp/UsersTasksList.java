/*
 * Plain holder for one task row's heading and description text, filled by UserTasksActivity and
 * read by UsersTasksAdapter.
 */
package com.qualaren.dt02.jungleeapp;

public class UsersTasksList {

    private String taskheading;
    private String taskdescription;

    public void setHeading(String heading){
        taskheading = heading;
    }
    public String getHeading(){
        return taskheading;
    }
    public void setTaskdescription(String description){
        taskdescription = description;
    }
    public String getTaskdescription(){
        return taskdescription;
    }
}
