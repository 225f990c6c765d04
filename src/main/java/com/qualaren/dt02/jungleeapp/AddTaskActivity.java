/*
 * Lets a signed-in user enter a task heading and description and send them to the task server. The
 * Add button checks that both fields have text. addTask then builds a JSON body that includes the
 * user id read from SessionManager, and posts it through a freshly created Volley queue while a
 * progress dialog blocks the screen. The reply's text is toasted. A responseId of 1 returns to
 * UserTasksActivity through the same onBackPressed path that Back and the Up arrow use.
 */
package com.qualaren.dt02.jungleeapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;

import org.json.JSONObject;

public class AddTaskActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText et_taskheader;
    private EditText et_taskdescription;

    SessionManager sessionManager;

    public String ADD_TASK_URL = "http://tasks.example/HomeAppInternal.svc/ExeAddTask";

    JSONObject jsonObject;
    RequestQueue requestQueue;

    /**
     * Timeout in milliseconds for the one attempt addTask makes: 30000 ms is 30 s. Being static,
     * it is shared by every instance.
     */
    public static int socketTimeout = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);

        et_taskheader = (EditText) findViewById(R.id.et_taskheader);
        et_taskdescription = (EditText) findViewById(R.id.et_taskdescription);
        sessionManager = new SessionManager();

        toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("ADD TASK");

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The heading is checked first, so with both fields empty only the heading gets an
                // error. Text is not trimmed, so a single space passes.
                if (et_taskheader.getText().toString().length() == 0) {
                    et_taskheader.setError("Enter the heading");
                } else if (et_taskdescription.getText().toString().length() == 0) {
                    et_taskdescription.setError("Enter the description");
                } else {
                    addTask();
                }
            }
        });
    }

    void addTask() {
        // The last two arguments make the dialog non-cancelable. Both Volley callbacks dismiss it,
        // so it stays up until a response or an error arrives.
        final ProgressDialog loading = ProgressDialog.show(this, "Adding task...", "Please wait...", false, false);

        HashMap<String, String> params = new HashMap<>();
        // getUser yields an empty string when no user is stored, and the request is still sent
        // with that value.
        params.put("UserId", sessionManager.getUser(this, "UserId"));
        params.put("taskheader", et_taskheader.getText().toString());
        params.put("taskdescription", et_taskdescription.getText().toString());

        // The three string pairs become the body, e.g. {"UserId":"JUN0012","taskheader":"Oil the
        // door","taskdescription":"Both hinges squeak"}.
        jsonObject = new JSONObject(params);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, ADD_TASK_URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The queue made for this one request is stopped once its answer arrives, on
                // success and on error alike.
                requestQueue.stop();
                loading.dismiss();
                // optString yields an empty string when responseText is missing, so the toast is
                // then blank.
                Toast.makeText(AddTaskActivity.this, response.optString("responseText"), Toast.LENGTH_SHORT).show();
                // optInt yields 0 for a missing or non-numeric responseId, so anything other than
                // 1 keeps the form and its text for another try.
                if (response.optInt("responseId") == 1) {
                    onBackPressed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                loading.dismiss();
                Toast.makeText(AddTaskActivity.this, "Unable to Communicate with our servers!! Try again", Toast.LENGTH_LONG).show();
                VolleyLog.e("Error: ", error.getMessage());
            }
        }
        );
        // A 30000 ms timeout with 0 retries means a single attempt, after which the error listener
        // runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        // Each call creates a new queue and stores it in the field. The callbacks read the field
        // to stop the queue, and they run only after add has queued the request.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(req);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the task list rather than the previous screen. CLEAR_TOP reuses a
        // list activity already in the task and closes the screens above it, and finish closes
        // this form.
        Intent usert = new Intent(this, UserTasksActivity.class);
        usert.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(usert);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow gets the same navigation as Back. The call still falls through to the
        // superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
