/*
 * Shows the voice call screen for the chat the intent's extras describe and runs a once-a-second
 * call timer on the main thread's Handler. onCreate fills in the name and photo, makes both close
 * views finish the screen, and posts the first tick. Each tick posts itself again, and onDestroy
 * removes it so that no tick runs after the screen is gone.
 */
package app.dalnodor.fakechat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.utils.Utils;

import java.util.Locale;

/**
 * Voice call screen: the caller's name and photo from the "Name" and "ProfilePhoto" extras and a
 * call timer that counts up each second as mm:ss.
 */
public class CallPage extends AppCompatActivity {
    private TextView time;
    private int seconds = 0;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            // arr holds {minutes, seconds}: 65 seconds gives {1, 5}, shown as 01:05, while 100
            // minutes prints as three digits.
            int[] arr = Utils.splitToComponentTimes(seconds);
            time.setText(String.format(Locale.US, "%02d:%02d", arr[0], arr[1]));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_page);

        Bundle extras = getIntent().getExtras();
        String photo = extras.getString("ProfilePhoto");
        ((TextView) findViewById(R.id.call_page_name)).setText(extras.getString("Name"));
        ImageView profilePhoto = findViewById(R.id.call_page_profile_photo);
        // The photo is decoded at a sample size that keeps it at least 500 by 500 pixels; without
        // the extra the bundled avatar shows.
        if (photo != null) {
            profilePhoto.setImageBitmap(Utils.decodeSampledBitmapFromResource(photo, 500, 500));
        } else {
            profilePhoto.setImageResource(R.drawable.avatar);
        }
        time = findViewById(R.id.call_page_time);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        findViewById(R.id.call_page_close).setOnClickListener(close);
        findViewById(R.id.call_page_close_bg).setOnClickListener(close);
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
