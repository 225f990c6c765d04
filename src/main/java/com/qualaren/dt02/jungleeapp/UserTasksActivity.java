/*
 * Shows the signed-in user's tasks in a vertical RecyclerView and opens UploadTaskActivity for the
 * tapped task. onCreate reads the UserId from SessionManager and calls getMylist once. getMylist
 * posts that id, builds one UsersTasksList per element of the SuperClassTaskInfo array and
 * installs a new adapter with this activity as its click listener. The raw array is kept in
 * userslist1 so that itemClicked can read Id and taskheader by adapter position. This works
 * because rows are added one per element, in array order. Logging out and a confirmed back press
 * both leave for the home screen and end the process.
 */
package com.qualaren.dt02.jungleeapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTasksActivity extends AppCompatActivity implements UsersTasksAdapter.ClickListener{

    private Button btn_addtask;
    private Toolbar toolbar;
    private Button btn_logout;

    SessionManager sessionManager;

    RecyclerView recyclerView;
    RequestQueue requestQueue;

    String GETTASKLISTURL = "http://tasks.example/HomeAppInternal.svc/ExeGetAllTasksNew";

    JSONObject jsonObject;
    List<UsersTasksList> usersTaskRecords;
    UsersTasksAdapter usersTasksAdapter;
    /**
     * Placeholder; onCreate overwrites it from SessionManager before getMylist sends it.
     */
    String userId = "JUN0012";
    JSONArray userslist1;
    JSONObject object1;

    String taskId;

    String taskName;

    public static int socketTimeout = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tasks);

        btn_addtask = (Button) findViewById(R.id.btn_addtask);
        btn_logout = (Button) findViewById(R.id.btn_logout);

        sessionManager = new SessionManager();
        userId = sessionManager.getUser(this, "UserId");

        toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("TASKS OF THE USER");

        recyclerView = (RecyclerView) findViewById(R.id.userstasklistview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip relayout.
        recyclerView.setHasFixedSize(true);

        getMylist();

        btn_addtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent addtask = new Intent(UserTasksActivity.this, AddTaskActivity.class);
                startActivity(addtask);
            }
        });
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out sets status to "0" and blanks UserId through SessionManager before
                // leaving.
                sessionManager.setPreferences(UserTasksActivity.this,"status","0");
                sessionManager.setUser(UserTasksActivity.this,"UserId","");
                sessionManager.editor.clear();
                //logout your app
                UserTasksActivity.super.onBackPressed();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // System.exit ends the whole process, so the next launch starts from scratch
                // rather than from this task.
                System.exit(0);
            }
        });

    }

    /**
     * Only the request setup is synchronized; the response arrives later on the main thread,
     * outside the lock.
     */
    public synchronized void getMylist() {
        // prepare the Request

        HashMap<String, String> params = new HashMap<>();

        params.put("UserId", userId);


        jsonObject = new JSONObject(params);

        // A new list is made on every call, so a reload replaces the rows instead of appending
        // duplicates.
        usersTaskRecords = new ArrayList<UsersTasksList>();
        Log.v("Arjun", "Request String:" + jsonObject.toString());
        Log.v("Arjun", "Requesting String in SignUp :" + GETTASKLISTURL);

        final ProgressDialog loading = ProgressDialog.show(this, "Loading tasks ...", "Please wait...", false, false);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, GETTASKLISTURL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                Log.v("Arjun", "Arjun" + response.toString());

                loading.dismiss();
                try {
                    // The response is reparsed from its text; both getJSONArray calls on jsonobj
                    // then return the same array instance.
                    JSONObject jsonobj = new JSONObject(response.toString());
                    // A missing or non-array SuperClassTaskInfo throws JSONException; the catch
                    // shows a toast and no adapter is set.
                    JSONArray userslist = jsonobj.getJSONArray("SuperClassTaskInfo");
                    userslist1 = jsonobj.getJSONArray("SuperClassTaskInfo");

                    for (int i = 0; i < userslist.length(); i++) {

                        JSONObject object = userslist.getJSONObject(i);
                        object1 = userslist1.getJSONObject(i);
                        UsersTasksList muserstasklist = new UsersTasksList();

                        // optString returns "" for a missing key, so an incomplete task still
                        // produces a row.
                        muserstasklist.setHeading(object.optString("taskheader"));
                        muserstasklist.setTaskdescription(object.optString("taskdescription"));

                        usersTaskRecords.add(muserstasklist);

                    }
                    usersTasksAdapter = new UsersTasksAdapter(UserTasksActivity.this, usersTaskRecords);
                    recyclerView.setAdapter(usersTasksAdapter);
                    // The listener is attached right after the adapter, and the adapter ignores
                    // taps while no listener is set.
                    usersTasksAdapter.setClickListener(UserTasksActivity.this);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UserTasksActivity.this, "Unable to Communicate with our servers!! Try again", Toast.LENGTH_LONG).show();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                loading.dismiss();
                Toast.makeText(UserTasksActivity.this, "Unable to Communicate with our servers!! Try again", Toast.LENGTH_LONG).show();
                VolleyLog.e("Error: ", error.getMessage());

            }
        }
        );

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(req);
    }

    @Override
    public void itemClicked(View view, int position) {

        try {
            // The position indexes userslist1, which matches the adapter list because both follow
            // the array order. If the element is not an object, the exception is only logged, and
            // the extras carry whatever taskId and taskName already hold.
            object1 = userslist1.getJSONObject(position);
            taskId = object1.optString("Id");
            taskName = object1.optString("taskheader");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent upload = new Intent(this, UploadTaskActivity.class);
        upload.putExtra("TASKID", taskId);
        // UploadTaskActivity uppercases this extra, so it must not be null.
        upload.putExtra("TASKNAME",taskName);
        startActivity(upload);
    }

    @Override
    public void onBackPressed() {


        // Exit confirmation: the No button has a null listener and only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // On Yes, default back handling finishes this activity, the home screen is
                        // brought forward, and the process exits.
                        UserTasksActivity.super.onBackPressed();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        System.exit(0);
                    }
                }).create().show();
    }
}
