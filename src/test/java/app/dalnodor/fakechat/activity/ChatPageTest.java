/*
 * Drives ChatPage through its views. Each test creates a chat, opens it from the chat list, then
 * clicks and types, checking both what the screen shows and what the database stores. reopen
 * builds a new ChatPage from the same intent; this is how messages written straight to the
 * database after opening reach the screen. The new chat already holds one entry before a test adds
 * any, so in both the list and getAllMessages the first added message sits at index 1.
 */
package app.dalnodor.fakechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dalnodor.fakechat.AppTestBase;
import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.model.MsgResult;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

public class ChatPageTest extends AppTestBase {

    private ChatPage page;
    private ListView list;
    private int pid;

    private void open(String photo, int online, int typing, String status) {
        pid = chat("Ann", photo, online, typing, status);
        page = openChat(pid);
        list = page.findViewById(R.id.chatPage_listView);
    }

    /**
     * A new activity from the old intent reloads the chat and its messages; idle runs the posted
     * loading work so the list is filled before the test reads it.
     */
    private void reopen(Intent intent) {
        page = Robolectric.buildActivity(ChatPage.class, intent).setup().get();
        idle();
        list = page.findViewById(R.id.chatPage_listView);
    }

    private View row(int i) {
        // Binds row i into a new view straight from the adapter, so rows that are off screen can
        // be checked too.
        return list.getAdapter().getView(i, null, list);
    }

    private void type(String text) {
        ((EditText) page.findViewById(R.id.messageEditText)).setText(text);
    }

    private void send() {
        page.findViewById(R.id.sendButton).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        page.findViewById(id).performClick();
        // Returns the intent the click started, or null if it started none.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void opensWithHeaderDateWallpaperAndMessageBubbles() {
        open(null, 0, 0, "at work");
        message(pid, 0, "hi", null, null, 0, 1000, 1);
        // Two user messages in a row: the second joins the first, so as row 2's checks show, its
        // corner is invisible and its top view is gone.
        message(pid, 0, "there", null, null, 0, 2000, 0);
        message(pid, 1, null, "x.png", null, 1, 3000, 0);
        message(pid, 2, null, null, "00:14", 0, 4000, 2);
        reopen(page.getIntent());

        assertEquals(R.drawable.avatar, drawable((ImageView) page.findViewById(R.id.userPicture)));
        assertEquals("Ann", text(R.id.userNameTextView));
        assertEquals("at work", text(R.id.lastSeenTextView));
        assertEquals("Today", text(R.id.changeDateTW));
        assertEquals(R.drawable.bg, drawable((ImageView) page.findViewById(R.id.bgImage)));
        // Four messages plus the entry the new chat already holds make five.
        assertEquals(5, list.getAdapter().getCount());
        View first = row(1);
        assertEquals("hi", ((TextView) first.findViewById(R.id.msgTextView)).getText().toString());
        // Status 1 draws v_2_gray here, while status 2 in row 4 draws v_1_gray.
        assertEquals(R.drawable.v_2_gray, drawable((ImageView) first.findViewById(R.id.readStatus)));
        assertEquals(View.VISIBLE, first.findViewById(R.id.corner_user).getVisibility());
        View joined = row(2);
        assertEquals(View.INVISIBLE, joined.findViewById(R.id.corner_user).getVisibility());
        assertEquals(View.GONE, joined.findViewById(R.id.topView).getVisibility());
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.corner_friend_photo).getVisibility());
        View voice = row(4);
        assertEquals("00:14", ((TextView) voice.findViewById(R.id.voice_record_time)).getText().toString());
        assertEquals(R.drawable.v_1_gray, drawable((ImageView) voice.findViewById(R.id.readStatus)));
        // HH:mm is formatted in the default time zone, so 4000 ms reads as the local clock time
        // four seconds after the epoch.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(4000)),
                ((TextView) voice.findViewById(R.id.timeTextView)).getText().toString());
    }

    @Test
    public void sendsTextAsUserAndAsFriendAndKeepsIt() {
        open(null, 0, 0, "");
        View author = page.findViewById(R.id.msgAuthorBubble);
        assertEquals(View.GONE, author.getVisibility());
        type("hello");
        // The author bubble shows only while the field holds text, and it hides again after a
        // send.
        assertEquals(View.VISIBLE, author.getVisibility());
        send();
        assertEquals(View.GONE, author.getVisibility());
        type("hey");
        // Clicking the bubble makes the friend the author of the next message, so "hey" is stored
        // with from 1.
        author.performClick();
        send();

        assertEquals(3, list.getCount());
        assertEquals("hey", ((TextView) row(2).findViewById(R.id.msgTextView)).getText().toString());
        List<MsgResult> stored = db.getAllMessages(pid);
        assertEquals("hello", stored.get(1).getMessage());
        assertEquals(0, stored.get(1).getFrom());
        assertEquals("hey", stored.get(2).getMessage());
        assertEquals(1, stored.get(2).getFrom());
        reopen(page.getIntent());
        // Both sends survive a reopen, so they were written to the database and not only to the
        // list.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void sendWithEmptyFieldStoresAVoiceMessage() {
        open(null, 0, 0, "");
        // With an empty field, the send button stores a voice message of "00:14" with no text
        // instead of an empty text message.
        send();

        MsgResult voice = db.getAllMessages(pid).get(1);
        assertEquals(2, voice.getChatType());
        assertEquals("00:14", voice.getRecord());
        assertNull(voice.getMessage());
        assertEquals(2, list.getCount());
    }

    @Test
    public void pickedPictureBecomesAPhotoMessage() throws Exception {
        // The permission is granted before opening, so the camera icon goes straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open(null, 0, 0, "");
        String picture = image(40, 40);
        page.findViewById(R.id.cameraImageView).performClick();
        // pick answers the chooser with a file: URI of the temporary PNG, and that path becomes
        // the photo message's path.
        pick(page, picture);
        idle();

        MsgResult photo = db.getAllMessages(pid).get(1);
        assertEquals(1, photo.getChatType());
        assertEquals(picture, photo.getPhoto());
        assertEquals(2, list.getCount());
    }

    @Test
    public void storagePermissionIsAskedOnceThenOffersTheSettings() {
        open(null, 0, 0, "");
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        page.findViewById(R.id.attachment_bottom_imageView).performClick();
        assertEquals(storage, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Right after the first request, the preference named after the permission reads false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(page).getBoolean(storage, true));

        // A denial answered under request code 124 shows a snackbar that counts the refused
        // permissions.
        page.onRequestPermissionsResult(124, new String[]{storage}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("1 permission(s) rejected", text(android.support.design.R.id.snackbar_text));

        shadowOf(page).clearNextStartedActivities();
        // After the denial the camera icon opens no picker; the snackbar's action opens this app's
        // system settings page instead.
        page.findViewById(R.id.cameraImageView).performClick();
        idle();
        assertNull(shadowOf(page).getNextStartedActivity());
        page.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(page).getBoolean(storage, false));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Once the permission is granted, answering the request again opens the image chooser for
        // a result.
        page.onRequestPermissionsResult(124, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void conversationDateDialogStoresOnlyANonEmptyInput() {
        open(null, 0, 0, "");
        // An empty input keeps the earlier "Today" in both the database and the screen; a
        // non-empty one replaces it.
        for (String input : new String[]{"", "Yesterday"}) {
            page.findViewById(R.id.changeDate).performClick();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            dialog.getInputEditText().setText(input);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            idle();
            assertEquals(input.isEmpty() ? "Today" : input, db.getConsvDate(pid));
            assertEquals(input.isEmpty() ? "Today" : input, text(R.id.changeDateTW));
        }
    }

    /** The soft keyboard, open over the bottom of the window: Robolectric shows none. */
    @Implements(ViewGroup.class)
    public static class ShadowOpenKeyboard extends ShadowViewGroup {
        @Implementation
        protected void getWindowVisibleDisplayFrame(Rect frame) {
            super.getWindowVisibleDisplayFrame(frame);
            // Shrinking the visible frame by 300 pixels makes code that compares it with the
            // window see that much space taken by a keyboard.
            frame.bottom -= 300;
        }
    }

    // The extra package gives this test a sandbox of its own, where the shadow is always in place.
    @Test
    @Config(shadows = ShadowOpenKeyboard.class, instrumentedPackages = "com.vanniktech.emoji")
    public void smileyTogglesTheEmojiPopup() {
        open(null, 0, 0, "");
        ImageView toggle = page.findViewById(R.id.emojiToggleImageView);
        toggle.performClick();
        idle();
        // Opening the popup turns the toggle into a keyboard icon; a second click brings the
        // smiley back.
        assertEquals(R.drawable.keyboard, drawable(toggle));
        toggle.performClick();
        idle();
        assertEquals(R.drawable.smiley, drawable(toggle));
    }

    @Test
    public void iconsTitleAndMessagesOpenTheirScreens() {
        open(null, 1, 0, "");
        message(pid, 0, "hi", null, null, 0, 1000, 0);
        message(pid, 1, null, "x.png", null, 0, 2000, 0);
        message(pid, 2, null, null, "00:14", 0, 3000, 0);
        reopen(page.getIntent());

        // The phone icon opens CallPage, the attachment icon passes the chat name on, and the
        // options icon opens Settings.
        assertEquals(CallPage.class.getName(), click(R.id.phone_imageView).getComponent().getClassName());
        assertEquals("Ann", click(R.id.attachment_imageView).getStringExtra("Name"));
        assertEquals(Settings.class.getName(), click(R.id.options_imageView).getComponent().getClassName());
        Class<?>[] editors = {EditChatMessage.class, EditChatPhoto.class, EditChatVoice.class};
        // Rows 1 to 3 hold the text, photo and voice messages. Each opens the editor for its type,
        // with the message parcelled under editMessage.
        for (int i = 1; i <= 3; i++) {
            list.performItemClick(null, i, i);
            Intent edit = shadowOf(page).getNextStartedActivity();
            assertEquals(editors[i - 1].getName(), edit.getComponent().getClassName());
            assertEquals(i - 1, ((MsgResult) edit.getParcelableExtra("editMessage")).getChatType());
        }
        // The chat keeps its messages behind the edit screens.
        assertEquals(4, list.getAdapter().getCount());
        Intent profile = click(R.id.titleLayout);
        assertEquals(EditProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(pid, profile.getIntExtra("PID", 0));
        assertEquals(1, profile.getIntExtra("isOnline", 0));
        // Opening the profile editor also finishes the chat screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void authorBubbleFlipsBetweenUserAndFriend() {
        open(null, 0, 0, "");
        ImageView author = page.findViewById(R.id.msgAuthorBubble);
        // Each call flips the bubble: the first shows the friend's left bubble and the second the
        // user's right one, so a send after two flips is stored as from the user.
        page.setNextMessageAuthor(author);
        assertEquals(R.drawable.white_bubble_left, drawable(author));
        page.setNextMessageAuthor(author);
        assertEquals(R.drawable.green_bubble_right, drawable(author));
        type("me");
        send();
        assertEquals(0, db.getAllMessages(pid).get(1).getFrom());
    }

    @Test
    public void statusLineShowsTypingThenOnlineThenALongEnoughStatus() {
        // Each case is typing, online, status, expected line. Typing wins over online, and online
        // wins over the status; the three-letter "abc" hides the line while the four-letter "away"
        // shows.
        Object[][] cases = {{1, 1, "x", "typing..."}, {0, 1, "x", "online"}, {0, 0, "away", "away"}, {0, 0, "abc", null}};
        for (Object[] c : cases) {
            // open creates a new chat on each pass, so every case runs on its own chat and screen.
            open(null, (Integer) c[1], (Integer) c[0], (String) c[2]);
            TextView line = page.findViewById(R.id.lastSeenTextView);
            if (c[3] == null) {
                assertEquals(View.GONE, line.getVisibility());
            } else {
                assertEquals(c[3], line.getText().toString());
            }
        }
    }

    @Test
    public void callPageShowsTheCallerAndATimerAndCloses() throws Exception {
        // A real 60 by 60 image makes CallPage decode the photo instead of using the avatar.
        open(image(60, 60), 0, 0, "");
        Intent call = click(R.id.phone_imageView);
        CallPage callPage = Robolectric.buildActivity(CallPage.class, call).setup().get();

        assertEquals("Ann", ((TextView) callPage.findViewById(R.id.call_page_name)).getText().toString());
        ImageView photo = callPage.findViewById(R.id.call_page_profile_photo);
        assertTrue(photo.getDrawable() != null && drawable(photo) != R.drawable.avatar);
        // Advancing the looper one second at a time runs one tick per step: 65 ticks make 1 minute
        // 5 seconds, shown as 01:05.
        for (int second = 0; second < 65; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("01:05", ((TextView) callPage.findViewById(R.id.call_page_time)).getText().toString());
        // The background view closes the call, just as the close button does.
        callPage.findViewById(R.id.call_page_close_bg).performClick();
        assertTrue(callPage.isFinishing());
    }
}
