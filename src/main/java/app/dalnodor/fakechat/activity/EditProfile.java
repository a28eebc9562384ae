/*
 * Screen for editing one stored chat profile. onCreate reads the profile's id, name, photo path,
 * online and typing flags and status from the launching intent's extras and fills the form with
 * them. The toggles and the gallery result then update the flag and photo-path fields. The save
 * handler writes the form back through the shared Database instance and reuses the profile's
 * existing conversation date, while the delete handler removes the profile; both close the
 * database and finish. Photo picking goes out through openGallery and returns in onActivityResult
 * under request code 1.
 */
package app.dalnodor.fakechat.activity;

import android.content.Intent;
import android.net.Uri;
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
import app.dalnodor.fakechat.utils.CircleImageView;
import app.dalnodor.fakechat.utils.Utils;

import com.facebook.ads.NativeAd;

public class EditProfile extends AppCompatActivity{
    /**
     * Row id of the profile being edited; stays 0 when the intent carries no extras.
     */
    private int profileID;
    private String name,status,profilePhoto;
    /**
     * Online and typing flags held as 1 or 0, set first from the extras and afterwards by the
     * toggle listeners.
     */
    private int isOnline,isTyping;
    private EditText name_et=null;
    private CircleImageView profile_photo_iw=null;
    /**
     * Path of the photo that save will store; starts as the incoming photo path and is replaced
     * when a gallery pick returns.
     */
    private String selectedImagePath=null;
    private EditText status_et=null;
    private Database db;
    private CoordinatorLayout coordinatorLayout;

    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout mAllContainer;
    private ImageView mIcon;
    private ImageView mRating;
    private ViewGroup mAdDisclosure;
    private Button mInstall;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_edit_chat_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.new_chat));

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        name_et = findViewById(R.id.name_editText);
        profile_photo_iw = findViewById(R.id.profile_photo_imageview);
        ToggleButton onlineToggle = findViewById(R.id.online_switch);
        onlineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Converts the toggle state to the 1/0 int form kept in isOnline and later passed
                // to profileUpdate.
                isOnline=( isChecked ) ? 1: 0;
            }
        });
        ToggleButton typingToggle = findViewById(R.id.typing_switch);
        typingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isTyping=( isChecked ) ? 1: 0;
            }
        });
        status_et = findViewById(R.id.status_editText);

        db = Database.getInstance(EditProfile.this);

        // Without extras every field keeps its default (id 0, null strings, flags 0), so the form
        // opens empty with the default avatar.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            profileID=extras.getInt("PID");
            name=extras.getString("Name");
            profilePhoto=extras.getString("ProfilePhoto");
            isOnline=extras.getInt("isOnline");
            isTyping=extras.getInt("isTyping");
            status=extras.getString("Status");
        }

        name_et.setText(name);
        // Places the cursor after the existing name text.
        name_et.setSelection(name_et.getText().length());
        selectedImagePath=profilePhoto;
        // The listeners are already attached, so setChecked(true) also runs them and sets the flag
        // to 1 again; a flag other than 1 leaves the toggle unchanged.
        if(isOnline==1){
            onlineToggle.setChecked(true);
        }
        if(isTyping==1){
            typingToggle.setChecked(true);
        }
        status_et.setText(status);
        // Decodes the stored file scaled for a 100 by 100 target; with no photo path the bundled
        // avatar is shown instead.
        if(profilePhoto!=null) {
            profile_photo_iw.setImageBitmap(Utils.decodeSampledBitmapFromResource(profilePhoto, 100, 100));
        }else{
            profile_photo_iw.setImageResource(R.drawable.avatar);
        }
    }

    public void saveButton(View v){
        String name=name_et.getText().toString();
        String img_path=selectedImagePath;
        String status=status_et.getText().toString();
        // Reads the stored conversation date so it can be passed back to profileUpdate along with
        // the edited fields.
        String conv_date=db.getConsvDate(profileID);
        // An empty name is refused with a snackbar and the screen stays open; any non-empty name,
        // even one of only spaces, is saved.
        if(name.length()>0){
            db.profileUpdate(profileID, name, img_path, isOnline, isTyping, status, conv_date);
            db.close();
            finish();
        }else{
            Snackbar.make(coordinatorLayout, getString(R.string.enter_name_warning), Snackbar.LENGTH_LONG).show();
        }
    }

    public void SelectProfilePhoto(View v){
        openGallery();
    }

    /**
     * Deletes the profile with no confirmation step and closes the screen.
     */
    public void deleteButton(View view){
        db.deleteProfile(profileID);
        db.close();
        finish();
    }

    public void openGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is the value onActivityResult checks to recognise the picked image.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The content URI is resolved to a file path by Utils.getPath; that path is what
                // save stores and what the preview decodes at 100 by 100.
                Uri selectedImageUri = data.getData();
                selectedImagePath = Utils.getPath(getBaseContext(), selectedImageUri);
                profile_photo_iw.setImageBitmap(Utils.decodeSampledBitmapFromResource(selectedImagePath, 100, 100));
            }
        }
    }
}
