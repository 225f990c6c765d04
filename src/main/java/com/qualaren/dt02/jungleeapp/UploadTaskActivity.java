/*
 * Lets the user attach a camera photo, a description and an amount to one task, then posts them
 * with the device's latitude and longitude as a single JSON object. onCreate reads the task id and
 * name from the launching intent and wires the location tracker and the two buttons. setTakePhoto
 * starts the camera, which writes to a timestamped file in the public Pictures folder.
 * onActivityResult decodes a shrunken bitmap from that file, shows it and stores its Base64 JPEG
 * in photo. The upload button sends nothing until description, amount and photo are all non-empty;
 * upLoadTask then posts the data and returns to the task list on success. The timeStamp and
 * savedpath fields are written by setTakePhoto and read later by onActivityResult and upLoadTask,
 * so a photo must be taken before either can succeed.
 */
package com.qualaren.dt02.jungleeapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTaskActivity extends AppCompatActivity {

    private static String IMAGE_DIRECTORY_NAME = "Images";
    private Uri fileUri;
    private int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static int MEDIA_TYPE_IMAGE = 1;
    ImageView photoPreview;
    private Toolbar toolbar;
    Tracker mTracker;
    private ProgressDialog prgdialog = null;

    Bitmap bitmap;

    public static String jobID;

    private EditText et_utaskdescription;
    private EditText et_amount;

    /**
     * Placeholder only; onCreate replaces it with the UserId that SessionManager holds.
     */
    private String userId = "JUN0012";
    private String taskname;
    private File imageFile;
    private String image;
    private static String filename;

    /**
     * Endpoint that receives the JSON body built in upLoadTask, sent by POST.
     */
    public String UPLOAD_TASK_URL = "http://tasks.example/HomeAppInternal.svc/ExeupdateTaskbyId";
    GPSTracker gps;
    RequestQueue requestQueue;
    String taskid;

    JSONObject jsonObject;
    Uri savedpath;
    /**
     * An empty string means no photo has been captured yet; the upload click handler tests its
     * length before allowing upLoadTask.
     */
    String photo="";
    String timeStamp;
    static File mediaFile;

    /**
     * Per-attempt timeout in milliseconds, given to DefaultRetryPolicy with zero retries, so an
     * upload fails after one 30-second wait.
     */
    public static int socketTimeout = 30000;

    ProgressDialog prg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_task);

        et_utaskdescription = (EditText)findViewById(R.id.et_taskupload);
        et_utaskdescription.setMovementMethod(new ScrollingMovementMethod());
        // While a finger is on the description field, the parent is told not to intercept touches,
        // so vertical drags scroll the multiline text instead of the enclosing view. The flag is
        // released on ACTION_UP. Returning false still lets the EditText handle the event
        // normally.
        et_utaskdescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.et_taskupload) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking with ACTION_MASK strips the pointer-index bits, so multi-touch
                    // events still compare equal to plain action codes.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        et_amount = (EditText)findViewById(R.id.et_addamount);
        userId = new SessionManager().getUser(this, "UserId");
        Intent intent = getIntent();
        taskid = intent.getStringExtra("TASKID");
        taskname = intent.getStringExtra("TASKNAME");
        // TASKNAME is a required extra: if the intent lacks it, toUpperCase throws
        // NullPointerException and the activity fails to start.
        taskname = taskname.toUpperCase();

        toolbar = (Toolbar)findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(taskname);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gps = new GPSTracker(UploadTaskActivity.this);

        String lat = "Lat"+gps.getLatitude();
        String lon = "Long"+gps.getLongitude();
        String loc = lat+lon;
        Log.v("Arjun","Arjun"+loc);
        Log.v("Arjun","Arjun"+gps.getCompleteAdress());

        // check if GPS enabled
        if (gps.canGetLocation()) {

            double lati = gps.getLatitude();
            double longi = gps.getLongitude();

        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

        Button takePhoto =(Button)findViewById(R.id.takePhoto);
        Button uploadPhotos = (Button)findViewById(R.id.uploadPhotos);

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTakePhoto();

            }
        });
        uploadPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order (description, then amount, then photo), so only the
                // first missing item is reported on each tap.
                if(et_utaskdescription.getText().toString().length()==0) {
                    et_utaskdescription.setError("Enter the discription");
                }
                else if (et_amount.getText().toString().length()==0){
                    et_amount.setError("Enter the amount");
                }
                else if(photo.length()==0){
                    Toast.makeText(UploadTaskActivity.this,"Take a photo and then upload",Toast.LENGTH_LONG).show();
                }
                else {
                    upLoadTask();
                }

            }
        });

        photoPreview = (ImageView)findViewById(R.id.photoPreview);

        // Without a camera the activity cannot produce a photo, so it shows a toast and finishes
        // at once.
        if (isDeviceSupportCamera()) {

        } else {
            Toast.makeText(getApplicationContext(),
                    "Sorry! Your device doesn't support camera",
                    Toast.LENGTH_LONG).show();
            finish();
        }


    }

    /**
     * Checking whether the device has a camera
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Creates Pictures/JungleeApp if needed; mkdirs just returns false when the folder already
     * exists. The file name is the yyyyMMdd_HHmmss timestamp plus ".jpg". Request code 999 must
     * match the check in onActivityResult.
     */
    public void setTakePhoto(){

        Intent takepic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "JungleeApp");
        imageFile.mkdirs();


        // The timestamp is kept in a field because upLoadTask later sends the same name as
        // ImagePath.
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        File mediafile = new File(imageFile.getAbsolutePath() + File.separator +timeStamp+".jpg");

        savedpath = Uri.fromFile(mediafile);

        // With EXTRA_OUTPUT the camera writes the full image to savedpath, so onActivityResult
        // reads that file and ignores the returned Intent.
        takepic.putExtra(MediaStore.EXTRA_OUTPUT,savedpath);
        takepic.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);

        startActivityForResult(takepic,999);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results for request code 999 are handled; any other result is ignored.
        if(requestCode == 999){
            switch (resultCode){
                case RESULT_OK:
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // down sizing image as it throws OutOfMemory Exception for larger
                    // images
                    options.inSampleSize = 8;
                    bitmap = BitmapFactory.decodeFile(savedpath.getPath(),options);
                    // decodeFile returns null when the file is missing or undecodable; photo then
                    // keeps its earlier value, so if no photo was taken before, upload stays
                    // blocked.
                    if (bitmap == null) {
                        Toast.makeText(UploadTaskActivity.this, "There was an error saving the image",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    photoPreview.setImageBitmap(bitmap);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    byte[] imageBytes = baos.toByteArray();

                    // Base64.DEFAULT wraps the output with line breaks; the server receives the
                    // string in that form.
                    photo = Base64.encodeToString(imageBytes,Base64.DEFAULT);

                    // This tests the JungleeApp directory held in imageFile, not the photo file
                    // itself.
                    if (imageFile.exists()) {

                    }
                    else {
                        Toast.makeText(UploadTaskActivity.this, "There was an error saving the image",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RESULT_CANCELED:
                    Toast.makeText(this, "User Cancelled to Capture Image",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    /**
     * Same encoding as onActivityResult: JPEG at quality 100, then Base64 with DEFAULT flags. The
     * bitmap must not be null.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG,100,baos);

        String encodedImage = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);

        return encodedImage;

    }

    void upLoadTask(){
        // The bitmap is non-null here because the click handler only calls this when photo is
        // non-empty, and photo is only set after a successful decode.
        photo = getStringImage(bitmap);
        // This dialog cannot be cancelled, so every response, error and parse-failure path below
        // dismisses it.
        final ProgressDialog loading = ProgressDialog.show(this, "Registering...", "Please wait...", false, false);

        HashMap<String, String> params = new HashMap<>();

        String lati = String.valueOf(gps.getLatitude());
        String longi = String.valueOf(gps.getLongitude());

        params.put("Id",taskid);
        params.put("UserId",userId);
        params.put("Remarks",et_utaskdescription.getText().toString());
        // Only the file name is sent, built from the timeStamp that setTakePhoto also used for the
        // file on disk.
        params.put("ImagePath",timeStamp+".jpg");
        params.put("lat",lati);
        params.put("lon",longi);
        params.put("ImageData",photo);
        params.put("Amount",et_amount.getText().toString());

        jsonObject = new JSONObject(params);

        Log.v("Arjun", "Request String:" + jsonObject.toString());
        Log.v("Arjun", "Requesting String in SignUp :" + UPLOAD_TASK_URL);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,UPLOAD_TASK_URL,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Each upload creates its own queue, so stopping it after the single reply ends
                // that queue's threads.
                requestQueue.stop();
                try {

                    Log.v("Arjun","Response:"+response.toString());
                    Log.v("Arjun","RESPONSEID:"+response.getInt("responseId"));


                    // A responseId of 1 means success. A missing responseId or responseText makes
                    // getInt or getString throw, which lands in the catch block below.
                    if(response.getInt("responseId") == 1){

                        loading.dismiss();
                        Toast.makeText(UploadTaskActivity.this,response.getString("responseText"),Toast.LENGTH_SHORT).show();

                        Intent userTaskActivity = new Intent(UploadTaskActivity.this, UserTasksActivity.class);
                        // With CLEAR_TOP and no SINGLE_TOP, an existing UserTasksActivity in the
                        // back stack is finished and created again, so its onCreate reloads the
                        // task list.
                        userTaskActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(userTaskActivity);
                    }
                    else{
                        loading.dismiss();
                        Log.v("Arjun","ResponseText:"+ response.getString("responseText"));
                        Toast.makeText(UploadTaskActivity.this, response.getString("responseText"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    loading.dismiss();
                    Toast.makeText(UploadTaskActivity.this,"Unable to Communicate with our servers!! Try again",Toast.LENGTH_LONG).show();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                loading.dismiss();
                Toast.makeText(UploadTaskActivity.this,"Unable to Communicate with our servers!! Try again",Toast.LENGTH_LONG).show();
                VolleyLog.e("Error: ", error.getMessage());
            }
        }
        );
        // A 30000 ms timeout and zero retries mean the POST is sent only once; the backoff
        // multiplier has no effect without retries.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        // A new queue is made for each upload and stopped in whichever callback runs.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(req);
    }

    @Override
    public void onBackPressed() {
        // Back returns to a fresh task list through CLEAR_TOP instead of just popping this screen.
        Intent usert = new Intent(this,UserTasksActivity.class);
        usert.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(usert);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow (enabled in onCreate) takes the same route as onBackPressed.
            case android.R.id.home:

                Intent intent = new Intent(this, UserTasksActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
