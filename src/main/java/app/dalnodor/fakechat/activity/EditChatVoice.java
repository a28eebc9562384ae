/*
 * Edits one stored voice chat message passed in the intent extras as "editMessage", covering its
 * posted time, recorded duration text, sender and status. One TimePickerDialog callback serves two
 * buttons: selectPicker, set just before each dialog is shown, tells onTimeSet whether to update
 * the posted time or the duration. setData loads stored values into fields and widgets, and user
 * actions change setTime, setRecordTime, whoSent and forwardStatus. The save task writes them back
 * as message type 2 with null text and path, then always finishes; the delete button removes the
 * row by chat id.
 */
package app.dalnodor.fakechat.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.helper.Database;
import app.dalnodor.fakechat.model.MsgResult;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A Edit Chat Voice Page extends {@link AppCompatActivity}.
 * This class is using for editing voice message which is selected.
 */
public class EditChatVoice extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /***********************
     * COMMON   VARIABLES   *
     ***********************/
    private Database db;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Epoch milliseconds as a string; only the posted-at picker branch of onTimeSet replaces it.
     */
    private String setTime;
    /**
     * Duration text saved as the record time; it starts as the stored record and is replaced by
     * the duration picker as "HH:mm" built from its hour and minute.
     */
    private String setRecordTime;
    private MsgResult editMessage;
    private boolean whoSent;
    /**
     * Cycles through 0, 1, 2; setMessageStatus copies it into forwardStatus.
     */
    private int statusCount;


    /************************
     *  LINEAR    LAYOUT   *
     ************************/
    private LinearLayout nativeAdContainer;
    private LinearLayout mAllContainer;

    /***********************
     *  TEXTVIEW   VARIABLE *
     ***********************/
    private TextView timeTW;
    /**
     * The status value that is saved; only setMessageStatus assigns it.
     */
    private int forwardStatus;
    private ImageView forwardStatusIW;
    private TextView recordTimeTW;

    /***********************
     * TOGGLE BUTTON  VARIABLE *
     ***********************/
    private ToggleButton whoSentButton;

    /***********************
     * FACEBOOK NATIVE AD VARIABLES *
     ***********************/
    private NativeAd nativeAd;
    private TextView mTitle;
    private ImageView mIcon;
    private ViewGroup mAdDisclosure;
    private ImageView mRating;
    private Button mInstall;

    /***********************
     * ADMOB AD VARIABLE *
     ***********************/
    private AdView adView;


    // 0: posted-at picker, 1: audio duration picker
    private int selectPicker = 0;

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        String set_hour;
        // Zero-pads both fields, so hour 0 and minute 14 become "00" and "14".
        if (hourOfDay < 10) {
            set_hour = "0" + hourOfDay;
        } else {
            set_hour = "" + hourOfDay;
        }

        String set_minute;
        if (minute < 10) {
            set_minute = "0" + minute;
        } else {
            set_minute = "" + minute;
        }

        // Routes on the picker that opened the dialog; postedAt and recordTime set selectPicker
        // before showing it.
        if (selectPicker == 0) {
            Calendar c = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            // Keeps today's date and replaces only the clock fields; the current millisecond is
            // not cleared.
            c.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, second);
            setTime = String.valueOf(c.getTimeInMillis());
            timeTW.setText(set_hour + ":" + set_minute);
        } else if (selectPicker == 1) {
            // The seconds argument is ignored here, so accepting the dialog's default start of 0
            // and 14 gives "00:14".
            setRecordTime = set_hour + ":" + set_minute;
            recordTimeTW.setText(setRecordTime);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_chat_voice);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Valid only after setSupportActionBar on the line before.
        getSupportActionBar().setTitle(getString(R.string.edit_message));

        db = Database.getInstance(this);

        /************* BUNDLE **********/
        Bundle bundle = getIntent().getExtras();
        // Without extras editMessage stays null and getStatus() below would fail, so the extra is
        // required.
        if (bundle != null) {
            editMessage = bundle.getParcelable("editMessage");
        }

        /***********************
         * COORDINATOR LAYOUT  *
         ***********************/
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        /***********************
         *   TEXTVIEW  VARIABLE *
         ***********************/
        recordTimeTW = findViewById(R.id.recordTimeTextView);

        /***********************
         *   TEXTVIEW  VARIABLE *
         ***********************/
        timeTW = findViewById(R.id.timeTextView);

        /***********************
         * TOGGLE BUTTON  VARIABLE *
         ***********************/
        whoSentButton = findViewById(R.id.who_sent_toggle);
        whoSentButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Also fires on setData's setChecked call, which keeps whoSent matched to the toggle.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                whoSent = isChecked;
            }
        });

        /****************************
         *     FORWARD-STATUS         *
         ****************************/
        statusCount = editMessage.getStatus();
        forwardStatusIW = findViewById(R.id.forward_status);
        forwardStatusIW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps after 2, so taps go 0 → 1 → 2 → 0.
                statusCount++;
                if (statusCount == 3) {
                    statusCount = 0;
                }
                setMessageStatus();
            }
        });

        /************* GET DATA **********/
        setData();
    }

    /************
     * GET DATA *
     ************/
    private void setData() {
        // SET TIME
        setTime = editMessage.getTime();

        // Display audio-message's length
        recordTimeTW.setText(editMessage.getRecord());
        // Without this assignment, saving without opening the duration picker would write a null
        // record time.
        setRecordTime = editMessage.getRecord();

        // SEND OR RECEIVED
        if (editMessage.getFrom() == 0) {
            // A stored sender of 0 checks the toggle; any other value unchecks it.
            whoSentButton.setChecked(true);
            whoSent = true;
        } else {
            whoSentButton.setChecked(false);
            whoSent = false;
        }

        // DISPLAY STATUS
        setMessageStatus();

        // TIME TEXTVIEW
        SimpleDateFormat s = new SimpleDateFormat("HH:mm");
        // Parses the stored millisecond string; non-numeric text would throw
        // NumberFormatException.
        Date d = new Date(Long.valueOf(editMessage.getTime()));
        timeTW.setText(s.format(d));
    }

    // Display forwarding status
    private void setMessageStatus() {
        // Maps 0, 1 and 2 to icons; any other value changes neither the icon nor forwardStatus.
        if (statusCount == 0) {
            forwardStatusIW.setImageResource(R.drawable.v_2_blues);
            forwardStatus = 0;
        } else if (statusCount == 1) {
            forwardStatusIW.setImageResource(R.drawable.v_2_gray);
            forwardStatus = 1;
        } else if (statusCount == 2) {
            forwardStatusIW.setImageResource(R.drawable.v_1_gray);
            forwardStatus = 2;
        }
    }

    /*************************************
     * EVENT FOR BUTTONS *
     *************************************/

    //SQLite SAVE BUTTON
    public void saveButton(View view) {
        new saveSQLiteMessage().execute();
    }

    //DELETE BUTTON
    public void deleteButton(View view) {
        // Deletes at once without confirming, closes the database and finishes.
        db.deleteMessage(editMessage.getChatID());
        db.close();
        finish();

    }

    //POSTED AT BUTTON
    public void postedAt(View view) {

        // Must be set before the dialog is shown so onTimeSet updates the posted time rather than
        // the duration.
        selectPicker = 0;
        Calendar now = Calendar.getInstance();
        final TimePickerDialog tpd = TimePickerDialog.newInstance(
                EditChatVoice.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true
        );
        tpd.setAccentColor(Color.parseColor("#075e54"));
        tpd.setThemeDark(false);
        tpd.vibrate(true);
        tpd.setTitle(getString(R.string.posted_at));
        tpd.show(getFragmentManager(), "Timepickerdialog");

    }

    //AUDIO DURATION BUTTON
    public void recordTime(View view) {
        // Routes the result to the duration branch; the dialog starts at 0 and 14 instead of the
        // current time.
        selectPicker = 1;
        final TimePickerDialog tpd = TimePickerDialog.newInstance(
                EditChatVoice.this,
                0,
                14,
                true
        );
        tpd.setAccentColor(Color.parseColor("#075e54"));
        tpd.setThemeDark(false);
        tpd.vibrate(true);
        tpd.setTitle(getString(R.string.audio_duration));
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Background write followed by an unconditional finish on the UI thread.
     */
    public class saveSQLiteMessage extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... conversation) {

            int chat_id = editMessage.getChatID();
            // Type 2 marks voice; the text and path are both sent as null.
            int msg_type = 2;
            String message = null;
            String path = null;
            String recordTime = setRecordTime;
            int sendORreceived = whoSent ? 0 : 1;
            // Unlike the text and photo screens, there is no input guard, so the write always runs
            // with the current setRecordTime.
            int update = db.messageUpdate(chat_id, msg_type, message, path, recordTime, sendORreceived, setTime, forwardStatus);

            // A zero result is retried once with identical arguments.
            if (update == 0) {
                update = db.messageUpdate(chat_id, msg_type, message, path, recordTime, sendORreceived, setTime, forwardStatus);
            }
            return update;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Snackbar.make(coordinatorLayout, getString(R.string.one_second), Snackbar.LENGTH_LONG)
                    .show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Closes and finishes regardless of the returned count, so a failed update still
            // leaves the screen.
            db.close();
            finish();

        }
    }

    /**
     * Adds nothing beyond the superclass lifecycle call.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Adds nothing beyond the superclass lifecycle call.
     */
    @Override
    public void onStop() {
        super.onStop();

    }
}
