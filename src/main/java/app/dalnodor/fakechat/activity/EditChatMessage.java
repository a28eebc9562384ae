/*
 * Edits one stored text chat message that arrives in the launching intent's extras as a parcelable
 * under "editMessage". onCreate finds the views and attaches listeners, then setData copies the
 * message's time, text, sender and status into the fields and widgets. While the user edits,
 * setTime, whoSent and statusCount/forwardStatus hold the pending values. The save button runs an
 * AsyncTask that writes those fields back through Database.messageUpdate as message type 0 and
 * closes the screen when a nonzero count comes back. The delete button removes the row by chat id,
 * and the time picker callback replaces setTime with today's date at the chosen clock time.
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
import android.widget.EditText;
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
 * A Edit Chat message Page extends {@link AppCompatActivity}.
 * This class is using for Editing chat message which is selected.
 */
public class EditChatMessage extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /***********************
     * COMMON   VARIABLES   *
     ***********************/
    private Database db;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Epoch milliseconds kept as a decimal string; it starts as the stored message time and is
     * overwritten by onTimeSet.
     */
    private String setTime;
    private MsgResult editMessage;
    /**
     * True is saved as sender code 0 and false as 1, the inverse of how setData reads getFrom().
     */
    private boolean whoSent;
    /**
     * Cycles through 0, 1, 2 on each tap of the status icon; setMessageStatus copies it into
     * forwardStatus.
     */
    private int statusCount;

    /************************
     *  LINEAR    LAYOUT   *
     ************************/
    private LinearLayout nativeAdContainer;
    private LinearLayout mAllContainer;

    /***********************
     * EDIT TEXT  VARIABLE *
     ***********************/
    private EditText messageET;

    /***********************
     *    TEXTVIEW   VARIABLE *
     ***********************/
    private TextView timeTW;
    /**
     * The status value that is actually saved; only setMessageStatus assigns it, so a statusCount
     * outside 0–2 leaves it at its previous value.
     */
    private int forwardStatus;
    private ImageView forwardStatusIW;

    /*********************************
     * TOGGLE BUTTON  VARIABLE  *
     *********************************/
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

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        String set_hour;
        // Zero-pads the label, so hour 7 becomes "07" and hour 14 stays "14"; the minute is
        // handled the same way below.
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

        Calendar c = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        // Keeps today's year, month and day and replaces only the clock fields, so the original
        // message date is dropped; set() does not clear MILLISECOND, so the current millisecond
        // carries over. Picking 09:05:00 shows "09:05" and stores today at 09:05:00 plus that
        // millisecond.
        c.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, second);
        // Stored in the same string form that setData parses back with Long.valueOf.
        setTime = String.valueOf(c.getTimeInMillis());
        timeTW.setText(set_hour + ":" + set_minute);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_chat_message);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar() is only non-null here because setSupportActionBar ran first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.edit_message));

        db = Database.getInstance(this);

        /************* BUNDLE **********/
        Bundle bundle = getIntent().getExtras();
        // Without extras editMessage stays null, and the later getStatus() call dereferences it,
        // so the activity must be started with this extra.
        if (bundle != null) {
            editMessage = bundle.getParcelable("editMessage");
        }

        /***********************
         * COORDINATOR LAYOUT  *
         ***********************/
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        /***********************
         * EDIT TEXT  VARIABLE *
         ***********************/
        messageET = findViewById(R.id.messageEditText_edit);

        /***********************
         *   TEXTVIEW  VARIABLE *
         ***********************/
        timeTW = findViewById(R.id.timeTextView);

        /***********************
         * TOGGLE BUTTON  VARIABLE *
         ***********************/
        whoSentButton = findViewById(R.id.who_sent_toggle);
        whoSentButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Also fires when setData calls setChecked, so whoSent tracks the toggle whether it is
            // changed by code or by the user.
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

        // SET MESSAGE
        messageET.setText(editMessage.getMessage());
        // Puts the cursor after the existing text so typing appends to it.
        messageET.setSelection(messageET.getText().length());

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
        // Parses the stored millisecond string; a non-numeric value would throw
        // NumberFormatException. The "HH:mm" label uses the device's default time zone.
        Date d = new Date(Long.valueOf(editMessage.getTime()));
        timeTW.setText(s.format(d));
    }

    // Display forwarding status
    private void setMessageStatus() {
        // Maps status 0, 1 and 2 to their icons; any other value changes neither the icon nor
        // forwardStatus.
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
        // The text is read here on the UI thread and handed to the task as its single parameter.
        new saveSQLiteMessage().execute(messageET.getText().toString());

    }

    //DELETE BUTTON
    public void deleteButton(View view) {
        // Deletes at once without confirming, then closes the database and leaves the screen.
        db.deleteMessage(editMessage.getChatID());
        db.close();
        finish();

    }

    //POSTED AT BUTTON
    public void postedAt(View view) {
        Calendar now = Calendar.getInstance();
        // Opens at the current time in 24-hour mode; the chosen value arrives in onTimeSet.
        final TimePickerDialog tpd = TimePickerDialog.newInstance(
                EditChatMessage.this,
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

    /**
     * onPreExecute shows a wait snackbar, doInBackground performs the write off the UI thread, and
     * onPostExecute decides on the UI thread whether to close the screen.
     */
    public class saveSQLiteMessage extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... conversation) {

            int chat_id = editMessage.getChatID();
            int msg_type = 0;
            String message = conversation[0];
            String path = null;
            String recordTime = null;
            // Converts the toggle back to the stored sender code: checked gives 0, unchecked gives
            // 1.
            int sendORreceived = whoSent ? 0 : 1;
            int update = 0;

            // Only spaces are stripped, so "   " counts as empty and skips the write, while text
            // made only of tabs or newlines still counts as content.
            if (message.replace(" ", "").length() != 0) {
                update = db.messageUpdate(chat_id, msg_type, message, path, recordTime, sendORreceived, setTime, forwardStatus);

                // A zero result is retried exactly once with identical arguments.
                if (update == 0) {
                    update = db.messageUpdate(chat_id, msg_type, message, path, recordTime, sendORreceived, setTime, forwardStatus);
                }
            }
            // Returns 0 when the text was blank or when both update attempts returned 0.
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

            // A nonzero count closes the database and finishes the activity; zero keeps the screen
            // open and asks for a message.
            if (result != 0) {
                db.close();
                finish();
            } else {
                Snackbar.make(coordinatorLayout, getString(R.string.type_a_message), Snackbar.LENGTH_LONG)
                        .show();
            }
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
