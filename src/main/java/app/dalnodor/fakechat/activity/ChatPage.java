/*
 * Shows a chat screen for one profile where the user writes messages, picks which side each
 * appears on, and stores them through Database. onCreate reads the profile from the intent extras,
 * fills the header and wires the buttons, the text watcher and the emoji popup. Each onResume runs
 * onResumeAsync, which loads the messages and builds the adapter in the background, then binds the
 * list, the background image and the conversation date on the UI thread. sendFunc turns the input
 * into a text, photo or voice MsgResult, appends it to the shared messagesList and hands it to
 * saveSQLiteMessage for storage. Photo messages pass through addPictureMsg's permission check,
 * then openGallery, then onActivityResult, which calls sendFunc(1).
 */
package app.dalnodor.fakechat.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.adapter.ChatPageAdapter;
import app.dalnodor.fakechat.helper.Database;
import app.dalnodor.fakechat.model.MsgResult;
import app.dalnodor.fakechat.utils.CircleImageView;
import app.dalnodor.fakechat.utils.Utils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.InterstitialAd;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import java.util.ArrayList;
import java.util.List;

public class ChatPage extends AppCompatActivity{
    /**
     * Set to true only in onBackPressed, and only when the screen really goes back rather than
     * just closing the emoji popup; nothing in this class resets it.
     */
    public static boolean fromrate = false;
    private ImageView msgAuthorBubble;
    private ListView chatListView;
    private EmojiEditText messageEditText;
    private ImageView cameraImageView;
    private ImageView attachImageView;
    private ImageView sendButton;
    private ImageView bgImage;
    private EmojiPopup emojiPopup;
    private ImageView emojiToggleIW;
    private ChatPageAdapter adapter;
    /**
     * Holds 0 or 1 and is copied into each new message with setFrom. setNextMessageAuthor flips
     * it: from 0 it shows the white left bubble and becomes 1, and from 1 it shows the green right
     * bubble and becomes 0.
     */
    private int nextMessageAuthor = 0;
    /**
     * Written by onActivityResult just before sendFunc(1) reads it for the photo message.
     */
    private String selectedImagePath;
    /**
     * The same list object is handed to ChatPageAdapter, so the appends in sendFunc and the refill
     * in the item click act on the adapter's data. It stays null until the first onResumeAsync
     * finishes its background step.
     */
    private List<MsgResult> messagesList;
    private ViewGroup rootView;
    private Database db;
    /**
     * These profile values come from the intent extras; isOnline and isTyping use 1 for true.
     */
    private int profileID;
    private String name;
    private String status;
    private String profilePhoto;
    private int isOnline;
    private int isTyping;
    private SharedPreferences sharedPreferences;
    private TextView topDateTW;
    /**
     * Passed to requestPermissions through the requestCode field and matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 124;
    /**
     * Filled by findRejectedPermissions in addPictureMsg and extended in
     * onRequestPermissionsResult; both snackbar actions loop over it to reset the asked flags.
     */
    private ArrayList<String> permissionsRejected;
    private InterstitialAd interstitialAd;
    private InterstitialAd interstitialAdOld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_page);

        CircleImageView userPicture = findViewById(R.id.userPicture);
        RelativeLayout titleLayout = findViewById(R.id.titleLayout);
        ImageView phoneImageView = findViewById(R.id.phone_imageView);
        ImageView attachmentImageView = findViewById(R.id.attachment_imageView);
        chatListView = findViewById(R.id.chatPage_listView);

        msgAuthorBubble = findViewById(R.id.msgAuthorBubble);
        messageEditText = findViewById(R.id.messageEditText);
        cameraImageView = findViewById(R.id.cameraImageView);
        attachImageView = findViewById(R.id.attachment_bottom_imageView);
        sendButton = findViewById(R.id.sendButton);
        emojiToggleIW = findViewById(R.id.emojiToggleImageView);
        rootView = findViewById(R.id.main_activity_root_view);
        topDateTW = findViewById(R.id.changeDateTW);
        bgImage = findViewById(R.id.bgImage);

        // Starts at one line; the text watcher raises the limit to three while the box holds text.
        messageEditText.setMaxLines(1);

        LinearLayout changeDateTo = findViewById(R.id.changeDate);
        changeDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDate();
            }
        });

        ImageView settingsIW = findViewById(R.id.options_imageView);
        settingsIW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ChatPage.this, Settings.class));
            }
        });

        // getting the extras sent by the calling activity
        db = Database.getInstance(ChatPage.this);
        // The keys read here (PID, Name, ProfilePhoto, isOnline, isTyping, Status) are the same
        // keys the header click sends to EditProfile.
        Bundle extraBundle = getIntent().getExtras();
        profileID = extraBundle.getInt("PID");
        name = extraBundle.getString("Name");
        profilePhoto = extraBundle.getString("ProfilePhoto");
        isOnline = extraBundle.getInt("isOnline");
        isTyping = extraBundle.getInt("isTyping");
        status = extraBundle.getString("Status");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        // setting elements in the screen
        if(profilePhoto != null)
            userPicture.setImageBitmap(Utils.decodeSampledBitmapFromResource(profilePhoto, 100, 100));
        else
            userPicture.setImageResource(R.drawable.avatar);
        TextView userNameTextView = findViewById(R.id.userNameTextView);
        userNameTextView.setText(name);

        TextView lastSeenTV = findViewById(R.id.lastSeenTextView);
        // Typing wins over online, and online wins over the status text. A status shorter than
        // four characters hides the label: "abc" hides it, while "away" is shown.
        if(isTyping == 1)
            lastSeenTV.setText("typing...");
        else if(isOnline == 1)
            lastSeenTV.setText("online");
        else
            if(status.length() < 4)
                lastSeenTV.setVisibility(View.GONE);
            else
                lastSeenTV.setText(status);


        // Tapping the header opens EditProfile with the full profile. finish() removes this screen
        // so it does not remain underneath the editor.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                Intent i = new Intent(ChatPage.this, EditProfile.class);

                extras.putInt("PID", profileID);
                extras.putString("Name", name);
                if(profilePhoto != null)
                    extras.putString("ProfilePhoto", profilePhoto);
                extras.putInt("isOnline", isOnline);
                extras.putInt("isTyping", isTyping);
                extras.putString("Status", status);
                i.putExtras(extras);
                startActivity(i);
                finish();
            }
        });

        // call activity
        phoneImageView.setOnClickListener(new View.OnClickListener() {
            // The call screen receives only the name and the optional photo, not the profile id.
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                Intent i = new Intent(ChatPage.this, CallPage.class);

                extras.putString("Name", name);
                if(profilePhoto != null)
                    extras.putString("ProfilePhoto", profilePhoto);
                i.putExtras(extras);
                startActivity(i);
            }
        });

        // video activity
        attachmentImageView.setOnClickListener(new View.OnClickListener() {
            // The video screen receives the same name and photo extras as the call screen.
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                Intent i = new Intent(ChatPage.this, VideoPage.class);

                extras.putString("Name", name);
                if(profilePhoto != null)
                    extras.putString("ProfilePhoto", profilePhoto);
                i.putExtras(extras);
                startActivity(i);
            }
        });

        // beforeTextChanged sees the old text and onTextChanged the new text, so after each edit
        // the controls match the new text. Non-empty text shows the send icon and the author
        // bubble and allows three lines; empty text restores the mic, camera and attach icons with
        // one line.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(s.length()>0){
                    sendButton.setImageResource(R.drawable.send);
                    cameraImageView.setVisibility(View.GONE);
                    attachImageView.setVisibility(View.GONE);
                    msgAuthorBubble.setVisibility(View.VISIBLE);
                    messageEditText.setMaxLines(3);
                }
                else{
                    sendButton.setImageResource(R.drawable.mic);
                    msgAuthorBubble.setVisibility(View.GONE);
                    cameraImageView.setVisibility(View.VISIBLE);
                    attachImageView.setVisibility(View.VISIBLE);
                    messageEditText.setMaxLines(1);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    sendButton.setImageResource(R.drawable.send);
                    cameraImageView.setVisibility(View.GONE);
                    attachImageView.setVisibility(View.GONE);
                    msgAuthorBubble.setVisibility(View.VISIBLE);
                    messageEditText.setMaxLines(3);
                }
                else{
                    sendButton.setImageResource(R.drawable.mic);
                    msgAuthorBubble.setVisibility(View.GONE);
                    cameraImageView.setVisibility(View.VISIBLE);
                    attachImageView.setVisibility(View.VISIBLE);
                    messageEditText.setMaxLines(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs last because the popup builder needs rootView and messageEditText, which are
        // assigned above.
        setUpEmojiPopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the edit screens appear when the user comes
        // back.
        new onResumeAsync().execute();
    }

    /**
     * Takes a View so it can serve directly as a click handler. Starting from 0, one tap sets the
     * left bubble and 1; a second tap sets the right bubble and 0.
     */
    public void setNextMessageAuthor(View view) {
        if(nextMessageAuthor == 0) {
            msgAuthorBubble.setImageResource(R.drawable.white_bubble_left);
            nextMessageAuthor = 1;
        }
        else {
            msgAuthorBubble.setImageResource(R.drawable.green_bubble_right);
            nextMessageAuthor = 0;
        }
    }

    /**
     * Loads the conversation off the UI thread and binds it in onPostExecute, which runs on the UI
     * thread.
     */
    public class onResumeAsync extends AsyncTask<MsgResult, MsgResult, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(MsgResult... results) {

            // getting the messages list from the DB
            messagesList = db.getAllMessages(profileID);
            // The adapter wraps messagesList itself, not a copy, so later changes to the list
            // reach the list view.
            adapter = new ChatPageAdapter(ChatPage.this, messagesList, profilePhoto);

            return null;
        }
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty background preference falls back to the bundled drawable; otherwise the
            // stored path is decoded at a 500x500 sample size.
            if (Utils.getBackground(sharedPreferences).equals("")) {
                bgImage.setImageResource(R.drawable.bg);
            } else {
                bgImage.setImageBitmap(Utils.decodeSampledBitmapFromResource(Utils.getBackground(sharedPreferences), 500, 500));
            }
            chatListView.setAdapter(adapter);
            // Selecting the position equal to the item count scrolls to the newest message.
            chatListView.setSelection(chatListView.getCount());
            chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> absListView, View view, int i, long l) {

                    Intent intent = null;
                    Bundle extras = new Bundle();
                    // Before indexing, the list is refilled from the database with clear and
                    // addAll, which keeps the instance the adapter holds, so the item sent to the
                    // editor is read from stored data.
                    if(!messagesList.isEmpty())
                        messagesList.clear();
                    messagesList.addAll(db.getAllMessages(profileID));
                    adapter.notifyDataSetChanged();

                    // Type 0 opens the text editor, 1 the photo editor and 2 the voice editor. Any
                    // other type leaves the intent null, and the click does nothing.
                    switch (messagesList.get(i).getChatType()) {
                        case 0:
                            intent = new Intent(ChatPage.this, EditChatMessage.class);
                            break;
                        case 1:
                            intent = new Intent(ChatPage.this, EditChatPhoto.class);
                            break;
                        case 2:
                            intent = new Intent(ChatPage.this, EditChatVoice.class);
                            break;
                    }

                    if (intent != null) {
                        extras.putParcelable("editMessage", messagesList.get(i));
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                }
            });

            // Shows the conversation date stored for this profile; changeDate updates the same
            // value.
            topDateTW.setText(db.getConsvDate(profileID));
        }
    }

    /**
     * Always sends type 0, so sendFunc chooses text or voice depending on whether the box is
     * empty.
     */
    public void sendButton(View view) {
        sendFunc(0);
    }

    /**
     * A non-zero type makes a photo message of chat type 1 from selectedImagePath. Type 0 with
     * text such as "hi" stores the text and leaves the chat type as MsgResult sets it. Type 0 with
     * an empty box makes a voice entry of chat type 2 with the fixed duration "00:14".
     */
    public void sendFunc(int type) {
        String message = messageEditText.getText().toString();

        MsgResult msgResult = new MsgResult();

        msgResult.setFrom(nextMessageAuthor);

        if(type != 0) {
            msgResult.setPhoto(selectedImagePath);
            msgResult.setChatType(1);
        }
        else {
            if (message.length() > 0)
                msgResult.setMessage(message);
            else {
                msgResult.setRecord("00:14");
                msgResult.setChatType(2);
            }
        }

        // The message goes into the in-memory list first, without waiting for the database write.
        messagesList.add(msgResult);

        // Clearing the box fires the text watcher, which switches back to the mic, camera and
        // attach icons.
        messageEditText.setText("");

        // save message in db
        new saveSQLiteMessage().execute(msgResult);

        // Scrolls to the end so the new message is visible.
        chatListView.setSelection(chatListView.getCount());
    }

    public void toggleEmojiKeyboard(View view) {
        emojiPopup.toggle();
    }

    /**
     * Empty input is ignored. Non-empty input is stored with setConsvDate and shown at once in the
     * header.
     */
    public void changeDate() {
        new MaterialDialog.Builder(this)
                .title(R.string.edit)
                .positiveText(R.string.save)
                .positiveColorRes(R.color.colorPrimary)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.today, R.string.nil, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        if(input.toString().length() != 0) {
                            db.setConsvDate(profileID, input.toString());
                            topDateTW.setText(input.toString());
                        }
                    }
                }).show();
    }

    /**
     * Below Marshmallow, storage access is granted at install time, so the gallery opens directly.
     * On newer versions, a missing permission is split by its stored asked flag into "ask now" and
     * "rejected before".
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void addPictureMsg(View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ArrayList<String> permissionsNeeded = new ArrayList<String>();

                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

                // Sets the field that onRequestPermissionsResult later matches against
                // REQUEST_CODE_ASK_PERMISSIONS.
                requestCode = REQUEST_CODE_ASK_PERMISSIONS;

                ArrayList<String> permissionsToBeAsked = findUnAskedPermissions(permissionsNeeded);
                permissionsRejected = findRejectedPermissions(permissionsNeeded);

                // Permissions asked now are marked as asked, so a later refusal makes them count
                // as rejected on the next tap.
                if (permissionsToBeAsked.size() > 0) {
                    requestPermissions(permissionsToBeAsked.toArray(new String[permissionsToBeAsked.size()]), requestCode);
                    for (String perm : permissionsToBeAsked) {
                        markAsAsked(perm);

                    }
                } else {
                    // With the one needed permission missing and already asked, rejected has size
                    // 1, and 1 < 1 is false, so the gallery stays closed.
                    if (permissionsRejected.size() < permissionsNeeded.size()) {
                        openGallery();
                    }

                    // The snackbar action resets the asked flags and opens this app's settings
                    // page through Utils, so the user can grant the permission there.
                    if (permissionsRejected.size() > 0) {
                        // permissions were refused earlier and are no longer asked for
                        Snackbar.make(rootView, String.valueOf(permissionsRejected.size()) + " " + getString(R.string.permission_rejected), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.allow_to_ask), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (String customPerm : permissionsRejected) {
                                            clearMarkAsAsked(customPerm);
                                        }
                                        Utils.startInstalledAppDetailsActivity(ChatPage.this);
                                    }
                                })
                                .show();

                    }
                }

                // Ends here so the code below, which opens the gallery when the permission is
                // held, does not run.
                return;
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }
    }

    /**
     * Request code 1 is the value onActivityResult checks to recognise a picked image.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with request code 1 is handled; the content Uri is turned into a
        // file path, and sendFunc(1) sends it.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                Uri selectedImageUri = data.getData();
                selectedImagePath = Utils.getPath(getBaseContext(), selectedImageUri);
                sendFunc(1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji popup and only leaves the screen when no popup is
        // showing.
        if(null != emojiPopup && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        } else {
            super.onBackPressed();
            fromrate = true;
        }
    }

    /**
     * The popup swaps the toggle icon between keyboard and smiley as it shows and hides, and
     * closes itself when the soft keyboard closes. The backspace, emoji click and keyboard-open
     * listeners do nothing.
     */
    private void setUpEmojiPopup() {
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView)
                .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                    @Override
                    public void onEmojiBackspaceClick(View v) {

                    }
                })
                .setOnEmojiClickListener(new OnEmojiClickListener() {
                    @Override
                    public void onEmojiClick(@NonNull final EmojiImageView imageView, @NonNull final Emoji emoji) {

                    }
                })
                .setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                    @Override
                    public void onEmojiPopupShown() {
                        emojiToggleIW.setImageResource(R.drawable.keyboard);
                    }
                })
                .setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
                    @Override
                    public void onKeyboardOpen(final int keyBoardHeight) {
                    }
                })
                .setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                    @Override
                    public void onEmojiPopupDismiss() {
                        emojiToggleIW.setImageResource(R.drawable.smiley);
                    }
                })
                .setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                    @Override
                    public void onKeyboardClose() {
                        emojiPopup.dismiss();
                    }
                })
                .build(messageEditText);

    }

    /**
     * The result is read with hasPermission, not grantResults. A refusal adds the permission to
     * permissionsRejected and shows the snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openGallery();
                } else {
                    permissionsRejected.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    makePostRequestSnack();
                }
                break;
        }

    }

    /**
     * Unlike the snackbar in addPictureMsg, this action only resets the asked flags and does not
     * open settings, so the next tap on the picture button asks again.
     */
    private void makePostRequestSnack() {
        Snackbar.make(rootView, String.valueOf(permissionsRejected.size()) + " " + getString(R.string.permission_rejected), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.allow_to_ask), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (String p : permissionsRejected) {
                            clearMarkAsAsked(p);
                        }

                    }
                }).show();
    }

    /**
     * Below the runtime-permission threshold, every permission counts as held.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        } else
            return true;
    }

    /**
     * A permission that has never been marked defaults to true, meaning it may still be asked.
     */
    private boolean shouldWeAsk(String permission) {
        return (sharedPreferences.getBoolean(permission, true));
    }

    /**
     * Stores false under the permission's own name in the default preferences.
     */
    private void markAsAsked(String permission) {
        sharedPreferences.edit().putBoolean(permission, false).apply();
    }

    /**
     * Restores the never-asked state, so findUnAskedPermissions includes the permission again.
     */
    private void clearMarkAsAsked(String permission) {
        sharedPreferences.edit().putBoolean(permission, true).apply();
    }

    /**
     * Assigned in addPictureMsg before it is passed to requestPermissions.
     */
    int requestCode = 0;

    /**
     * Returns the missing permissions whose asked flag is still true.
     */
    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();

        for (String perm : wanted) {
            if (!hasPermission(perm) && shouldWeAsk(perm)) {
                result.add(perm);
            }
        }
        return (result);
    }

    /**
     * Returns the missing permissions already marked as asked. Together with
     * findUnAskedPermissions, this splits every missing permission into exactly one of the two
     * lists.
     */
    private ArrayList<String> findRejectedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();
        for (String perm : wanted) {
            if (!hasPermission(perm) && !shouldWeAsk(perm)) {
                result.add(perm);
            }
        }
        return (result);
    }

    /**
     * SDK_INT greater than LOLLIPOP_MR1 (22) means Marshmallow (23) or newer, the same level
     * addPictureMsg checks.
     */
    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Writes the first message passed in for the current profileID in the background; the pre- and
     * post-execute steps only call super.
     */
    public class saveSQLiteMessage extends AsyncTask<MsgResult, MsgResult, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(MsgResult... results) {
            db.createMessage(profileID, results[0]);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
