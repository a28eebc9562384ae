/*
 * Simulated video call screen. It shows the caller name from the intent extras, a call timer
 * counting up in mm:ss, and a live front-camera preview on a SurfaceView. The activity registers
 * itself as the surface callback. The camera therefore opens when the surface is created, restarts
 * its preview on every surface change and is released when the surface is destroyed. The timer
 * starts in onCreate and is cancelled in onDestroy, and either close view finishes the activity.
 */
package app.dalnodor.fakechat.activity;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.splashexit.Globals.Globals;
import app.dalnodor.fakechat.utils.Utils;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class VideoPage extends AppCompatActivity  implements SurfaceHolder.Callback{
    private TextView title,name,time;
    private ImageView close, closeBg,profilePhoto;
    private String _name;
    Camera camera;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    private ImageView callIcon;
    private CountDownTimer timer;

    /**
     * One listener instance shared by both close views.
     */
    private View.OnClickListener closeClickListener = new CloseClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_page);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _name=extras.getString("Name");
        }else{
            // finish() does not stop onCreate, so the setup below still runs with a null name.
            finish();
        }

        getWindow().setFormat(PixelFormat.UNKNOWN);
        surfaceView = findViewById(R.id.surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // The push-buffer type is deprecated and ignored on newer releases, where it is set
        // automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        title = findViewById(R.id.call_page_title);
        name = findViewById(R.id.call_page_name);
        time = findViewById(R.id.call_page_time);
        profilePhoto = findViewById(R.id.call_page_profile_photo);
        close = findViewById(R.id.call_page_close);
        closeBg=findViewById(R.id.call_page_close_bg);
        callIcon = findViewById(R.id.call_icon);

        if(Utils.appTitle != null) {
            title.setText(String.format(getString(R.string.video_title), Utils.appTitle.toUpperCase()));
        }
        name.setText(_name);
        close.setOnClickListener(closeClickListener);
        closeBg.setOnClickListener(closeClickListener);

        // The icon is shown only when the MD5 digest of the trimmed, upper-cased app title equals
        // the fixed digest here.
        if((Utils.appTitle != null) && Utils.md5(Utils.appTitle.toUpperCase().trim()).equals("bc885f758a01c807e3af0c750d060f9f")){
            callIcon.setVisibility(View.VISIBLE  );
            Picasso.with(this).load(Globals.IconImageUrl).into(callIcon);
        }
        // 300,000,000 ms (over 83 hours) serves only as a ceiling. Each one-second tick raises the
        // counter by one, so the display counts up from 00:01 and the remaining time goes unused.
        timer = new CountDownTimer(300000000, 1000) {
            private int count=0;
            public void onTick(long millisUntilFinished) {
                count++;
                // The code reads index 0 as minutes and index 1 as seconds, padding each below 10
                // with a leading zero; for example, 1 and 5 display as 01:05.
                int[] arr=Utils.splitToComponentTimes(count);
                String secondsString,minutesString;
                if(arr[1] < 10)
                    secondsString = "0" + arr[1];
                else
                    secondsString=String.valueOf(arr[1]);
                if(arr[0] < 10)
                    minutesString = "0" + arr[0];
                else
                    minutesString=String.valueOf(arr[0]);
                time.setText(minutesString + ":" + secondsString);
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the text view after the activity is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        refreshCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open throws a RuntimeException when the camera is unavailable or in use; in
            // that case no preview starts while the field is null.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (camera != null) {
            // Rotates the preview 90 degrees to match a portrait screen.
            camera.setDisplayOrientation(90);
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            // Releasing frees the camera for other apps, and nulling the field lets the next
            // surfaceCreated open a fresh instance.
            camera.release();
            camera = null;
        }
    }

    /**
     * The preview is stopped before it is pointed at the holder again. Each step swallows its
     * exception, which also covers a null camera left by a failed open.
     */
    public void refreshCamera() {
        if (surfaceHolder.getSurface() == null){
            return;
        }
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    class CloseClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view){
            finish();
        }
    }
}
