/*
 * Edits one stored photo chat message passed in the intent extras as "editMessage". onCreate reads
 * the message and its photo path, wires the image, toggle and status icon listeners, and setData
 * loads the stored values into fields and widgets. Tapping the image opens a gallery chooser, and
 * onActivityResult replaces selectedImagePath and the preview. The save task writes the fields
 * back as message type 1 with no text, and the delete button removes the row by chat id. The time
 * picker callback sets setTime to today at the chosen clock time.
 */
package app.dalnodor.fakechat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import app.dalnodor.fakechat.utils.Utils;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A Edit Chat Photo Page extends {@link AppCompatActivity}.
 * This class is using for Editing chat photo which is selected.
 */
public class EditChatPhoto extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /***********************
     * COMMON   VARIABLES   *
     ***********************/
    private Database db;
    /**
     * Anchor view for every snackbar shown on this screen.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Epoch milliseconds as a string; it starts as the stored time and is overwritten by
     * onTimeSet.
     */
    private String setTime;
    private MsgResult editMessage;
    /**
     * True is saved as sender code 0 and false as 1.
     */
    private boolean whoSent;
    /**
     * File path of the photo to save; it starts as the stored photo and is replaced by a gallery
     * pick. A null value blocks both the write and closing the screen.
     */
    private String selectedImagePath;
    /**
     * Cycles through 0, 1, 2; setMessageStatus copies it into forwardStatus.
     */
    private int statusCount;


    /************************
     *  LINEAR    LAYOUT   *
     ************************/
    private LinearLayout nativeAdContainer;
    private LinearLayout mAllContainer;


    /*********************************
     * IMAGEVIEW  VARIABLE  *
     *********************************/
    private ImageView messageIW;

    /***********************
     *    TEXTVIEW   VARIABLE *
     ***********************/
    private TextView timeTW;
    /**
     * The status value that is saved; only setMessageStatus assigns it.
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
        // Zero-pads the label, so hour 7 becomes "07"; the minute is handled the same way below.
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
        // Keeps today's date and replaces only hour, minute and second; the millisecond of the
        // current time is not cleared. Picking 21:30:00 shows "21:30" and stores today at 21:30:00
        // plus that millisecond.
        c.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, second);
        setTime = String.valueOf(c.getTimeInMillis());
        timeTW.setText(set_hour + ":" + set_minute);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_chat_photo);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Valid only because setSupportActionBar ran on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.edit_message));

        db = Database.getInstance(this);

        /************* BUNDLE **********/
        Bundle bundle = getIntent().getExtras();
        // Without extras editMessage stays null and the next line dereferences it, so the extra is
        // required.
        if (bundle != null) {
            editMessage = bundle.getParcelable("editMessage");
        }
        // Read before setData, which decodes the preview from this path.
        selectedImagePath = editMessage.getPhoto();

        /***********************
         * COORDINATOR LAYOUT  *
         ***********************/
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        /***********************
         *   TEXTVIEW  VARIABLE *
         ***********************/
        timeTW = findViewById(R.id.timeTextView);

        /*********************************
         * IMAGEVIEW  VARIABLE  *
         *********************************/
        messageIW = findViewById(R.id.messageImageView_edit);
        // The image view doubles as the button for choosing a new picture.
        messageIW.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openGallery();
            }
        });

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

        // SET IMAGE TO IMAGEVIEW
        messageIW.setImageBitmap(Utils.decodeSampledBitmapFromResource(selectedImagePath, 500, 500));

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
        // Maps 0, 1 and 2 to icons; any other value leaves the icon and forwardStatus unchanged.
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
        // Passes no parameters; the task reads the activity fields directly.
        new saveSQLiteMessage().execute();

    }

    //DELETE BUTTON
    public void deleteButton(View view) {
        // Deletes at once without confirming, closes the database and finishes.
        db.deleteMessage(editMessage.getChatID());
        db.close();
        finish();

    }

    // OPEN GALLERY
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code leaves the current photo unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {

            Uri selectedImageUri = data.getData();

            // Whatever Utils.getPath returns for the content Uri replaces the previous path; the
            // save step then checks it for null.
            selectedImagePath = Utils.getPath(getBaseContext(), selectedImageUri);

            // Decodes with the same 500×500 request size that setData uses, so the preview is
            // scaled the same way.
            messageIW.setImageBitmap(Utils.decodeSampledBitmapFromResource(selectedImagePath, 500, 500));

        }
    }

    //POSTED AT BUTTON
    public void postedAt(View view) {
        Calendar now = Calendar.getInstance();
        final TimePickerDialog tpd = TimePickerDialog.newInstance(
                EditChatPhoto.this,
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
     * The wait snackbar is shown on the UI thread, the write runs in the background, and the close
     * decision is made on the UI thread.
     */
    public class saveSQLiteMessage extends AsyncTask<String, String, Integer> {


        @Override
        protected Integer doInBackground(String... conversation) {

            int chat_id = editMessage.getChatID();
            // Type 1 marks a photo, where the sibling screens save type 0 for text and 2 for
            // voice; the text field is sent as null.
            int msg_type = 1;
            String message = null;
            String path = selectedImagePath;
            String recordTime = null;
            int sendORreceived = whoSent ? 0 : 1;
            int update = 0;
            // With no image path the write is skipped and 0 is returned.
            if (selectedImagePath != null) {
                update = db.messageUpdate(chat_id, msg_type, message, path, recordTime, sendORreceived, setTime, forwardStatus);

                // A zero result is retried once with the same arguments.
                if (update == 0) {
                    update = db.messageUpdate(chat_id, msg_type, message, path, recordTime, sendORreceived, setTime, forwardStatus);
                }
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

            // The choice depends only on whether a path exists, not on the update count, so a
            // non-null path finishes the screen even when both updates returned 0.
            if (selectedImagePath != null) {
                db.close();
                finish();
            } else {
                // With no path the screen stays open and prompts the user to pick a picture.
                Snackbar.make(coordinatorLayout, getString(R.string.select_picture), Snackbar.LENGTH_LONG)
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
