/*
 * Exercises the screens that edit one message (text, photo or voice), the profile editor and the
 * own-photo picker, each opened the way the app opens it. The tests store data through the base
 * class, open ChatPage, click a row or the title, and build the screen from the intent ChatPage
 * started, so the extras come from real code. Changes go in through the screens' views and time
 * callbacks, and results are read back from db. A message list starts with a blank entry, so the
 * stored message sits at position 1, and a list of size 1 means no messages remain.
 */
package app.dalnodor.fakechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.dalnodor.fakechat.AppTestBase;
import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.model.MsgResult;
import app.dalnodor.fakechat.utils.Utils;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class EditScreensTest extends AppTestBase {

    private int pid;
    private ChatPage chatPage;

    /** Stores one message in a new chat and taps it in ChatPage: the edit screen it starts. */
    private <T extends Activity> T edit(Class<T> screen, int type, String text, String photo, String record) {
        // pid and chatPage are replaced on each call, so a second edit() in one test works on a
        // new chat whose message is again at position 1. The stored message has sender 1 and
        // status 1 at 1000 ms.
        pid = chat("Ann", null, 0, 0, "");
        message(pid, type, text, photo, record, 1, 1000, 1);
        chatPage = openChat(pid);
        ((ListView) chatPage.findViewById(R.id.chatPage_listView)).performItemClick(null, 1, 1);
        // getNextStartedActivity takes the intent ChatPage started on the click, and setup() runs
        // the screen's create, start and resume with it.
        return Robolectric.buildActivity(screen, shadowOf(chatPage).getNextStartedActivity()).setup().get();
    }

    private MsgResult stored() {
        // Index 1 skips the blank entry that getAllMessages puts first.
        return db.getAllMessages(pid).get(1);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static TimePickerDialog picker(Activity screen) {
        // The click shows the dialog through a fragment transaction; running pending transactions
        // lets findFragmentByTag see it right away.
        screen.getFragmentManager().executePendingTransactions();
        return (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("Timepickerdialog");
    }

    /** The last snackbar text shown within six seconds. */
    private static String snackbar(Activity screen) {
        // Polls 60 times with 100 ms of main looper time between polls, six seconds in all,
        // keeping the last text seen, so a snackbar already dismissed by the end still counts.
        String last = null;
        for (int step = 0; step < 60; step++) {
            TextView shown = screen.findViewById(android.support.design.R.id.snackbar_text);
            last = shown != null ? shown.getText().toString() : last;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return last;
    }

    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        // Seconds since the epoch for today at hour:minute:00 in the default zone. The calendar
        // keeps the current milliseconds, so both sides are compared after dividing by 1000.
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void textMessageIsEditedSavedAndDeleted() {
        EditChatMessage screen = edit(EditChatMessage.class, 0, "hi", null, null);
        EditText field = screen.findViewById(R.id.messageEditText_edit);
        assertEquals("hi", field.getText().toString());
        // The unchecked toggle matches the stored sender 1, and status 1 shows as two gray ticks.
        assertFalse(((ToggleButton) screen.findViewById(R.id.who_sent_toggle)).isChecked());
        assertEquals(R.drawable.v_2_gray, drawable((ImageView) screen.findViewById(R.id.forward_status)));

        field.setText("hello");
        ((ToggleButton) screen.findViewById(R.id.who_sent_toggle)).setChecked(true);
        // One tap moves the tick on from status 1, and the state it reaches saves as 2 (see the
        // cycle test below).
        screen.findViewById(R.id.forward_status).performClick();
        screen.findViewById(R.id.postedAt).performClick();
        // Calls the screen's picker callback directly, as the dialog would, and the label shows
        // the zero-padded 09:05.
        screen.onTimeSet(picker(screen), 9, 5, 0);
        assertEquals("09:05", text(screen, R.id.timeTextView));
        screen.findViewById(R.id.saveButton).performClick();
        idle();

        assertTrue(screen.isFinishing());
        MsgResult saved = stored();
        assertEquals("hello", saved.getMessage());
        // The checked toggle saved sender 0, the reverse of the stored 1.
        assertEquals(0, saved.getFrom());
        assertEquals(2, saved.getStatus());
        // The saved time is a string of milliseconds; dividing by 1000 makes it comparable with
        // today(9, 5).
        assertEquals(today(9, 5), Long.parseLong(saved.getTime()) / 1000);

        // A fresh chat with one message: delete finishes the screen and leaves only the blank
        // entry.
        screen = edit(EditChatMessage.class, 0, "bye", null, null);
        screen.findViewById(R.id.deleteButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, db.getAllMessages(pid).size());
    }

    @Test
    public void blankTextIsRefusedWithAPrompt() {
        EditChatMessage screen = edit(EditChatMessage.class, 0, "hi", null, null);
        ((EditText) screen.findViewById(R.id.messageEditText_edit)).setText("   ");
        // Whitespace alone is refused: the screen stays open, prompts by snackbar, and the stored
        // row keeps hi.
        screen.findViewById(R.id.saveButton).performClick();
        idle();

        assertFalse(screen.isFinishing());
        assertEquals("Type a message", snackbar(screen));
        assertEquals("hi", stored().getMessage());
    }

    @Test
    public void statusTickCyclesThroughTheThreeStates() {
        EditChatMessage screen = edit(EditChatMessage.class, 0, "hi", null, null);
        ImageView tick = screen.findViewById(R.id.forward_status);
        // Starting from status 1 (two gray ticks), three taps show one gray tick, two blue ticks,
        // then two gray ticks again, so the cycle has three states and returns to its start.
        int[] cycle = {R.drawable.v_1_gray, R.drawable.v_2_blues, R.drawable.v_2_gray};
        for (int expected : cycle) {
            tick.performClick();
            assertEquals(expected, drawable(tick));
        }
    }

    @Test
    public void photoMessageTakesANewPictureAndIsDeleted() throws Exception {
        EditChatPhoto screen = edit(EditChatPhoto.class, 1, null, image(30, 30), null);
        String picture = image(20, 20);
        // The tap starts the picture choice, which pick() then answers with the new file.
        screen.findViewById(R.id.messageImageView_edit).performClick();
        pick(screen, picture);
        screen.findViewById(R.id.forward_status).performClick();
        screen.findViewById(R.id.saveButton).performClick();
        idle();

        assertTrue(screen.isFinishing());
        MsgResult saved = stored();
        assertEquals(picture, saved.getPhoto());
        assertEquals(1, saved.getChatType());
        assertEquals(1, saved.getFrom());
        assertEquals(2, saved.getStatus());
        // No time was picked, so the stored 1000 is kept unchanged, and the type and sender stay
        // as stored.
        assertEquals("1000", saved.getTime());

        screen = edit(EditChatPhoto.class, 1, null, picture, null);
        screen.findViewById(R.id.deleteButton).performClick();
        assertEquals(1, db.getAllMessages(pid).size());
    }

    @Test
    public void voiceDurationAndTimeArePickedAndSaved() {
        // The stored record 00:14 is shown as is and seeds the duration picker as hour 0, minute
        // 14.
        EditChatVoice screen = edit(EditChatVoice.class, 2, null, null, "00:14");
        assertEquals("00:14", text(screen, R.id.recordTimeTextView));
        screen.findViewById(R.id.recordTimeTextView).performClick();
        TimePickerDialog duration = picker(screen);
        assertEquals(0, duration.getSelectedTime().getHour());
        assertEquals(14, duration.getSelectedTime().getMinute());
        // Both pickers report through the same onTimeSet, and after the duration picker the label
        // reads 01:07.
        screen.onTimeSet(duration, 1, 7, 0);
        assertEquals("01:07", text(screen, R.id.recordTimeTextView));
        screen.findViewById(R.id.postedAt).performClick();
        // This second callback comes from the posting-time picker: it sets 23:45 and must leave
        // the duration at 01:07.
        screen.onTimeSet(picker(screen), 23, 45, 0);
        assertEquals("23:45", text(screen, R.id.timeTextView));
        assertEquals("01:07", text(screen, R.id.recordTimeTextView));
        screen.findViewById(R.id.saveButton).performClick();
        idle();

        assertTrue(screen.isFinishing());
        assertEquals("01:07", stored().getRecord());
        assertEquals(today(23, 45), Long.parseLong(stored().getTime()) / 1000);

        screen = edit(EditChatVoice.class, 2, null, null, "00:14");
        screen.findViewById(R.id.deleteButton).performClick();
        assertEquals(1, db.getAllMessages(pid).size());
    }

    @Test
    public void profileIsSavedFromItsFieldsAndDeleted() throws Exception {
        // The status and the conversation date Monday are stored before the editor opens, so the
        // save can be checked to keep the date.
        pid = chat("Ann", null, 0, 0, "hello there");
        message(pid, 0, "hi", null, null, 0, 1000, 0);
        db.setConsvDate(pid, "Monday");
        chatPage = openChat(pid);
        // Tapping the title bar in ChatPage starts EditProfile with the profile's extras.
        chatPage.findViewById(R.id.titleLayout).performClick();
        EditProfile screen = Robolectric.buildActivity(EditProfile.class, shadowOf(chatPage).getNextStartedActivity()).setup().get();
        assertEquals("Ann", text(screen, R.id.name_editText));
        assertEquals("hello there", text(screen, R.id.status_editText));
        assertEquals(R.drawable.avatar, drawable((ImageView) screen.findViewById(R.id.profile_photo_imageview)));

        String picture = image(20, 20);
        screen.findViewById(R.id.profile_photo_imageview).performClick();
        pick(screen, picture);
        ((EditText) screen.findViewById(R.id.name_editText)).setText("Bea");
        ((EditText) screen.findViewById(R.id.status_editText)).setText("away");
        ((ToggleButton) screen.findViewById(R.id.online_switch)).setChecked(true);
        ((ToggleButton) screen.findViewById(R.id.typing_switch)).setChecked(true);
        // Checked without idle(): the finish and the database write follow straight from the
        // click.
        screen.findViewById(R.id.saveButton).performClick();

        assertTrue(screen.isFinishing());
        HashMap<String, String> profile = db.getProfile(pid);
        assertEquals("Bea", profile.get("Name"));
        assertEquals(picture, profile.get("Photo"));
        assertEquals("1", profile.get("isOnline"));
        assertEquals("1", profile.get("isTyping"));
        assertEquals("away", profile.get("Status"));
        // The save leaves the conversation date as it was.
        assertEquals("Monday", profile.get("ConcvDate"));

        // A second editor built from the first one's intent gets the same PID. Deleting removes
        // the profile and its message, leaving only the blank entry.
        screen = Robolectric.buildActivity(EditProfile.class, screen.getIntent()).setup().get();
        screen.findViewById(R.id.deleteButton).performClick();
        assertTrue(db.getAllProfile().isEmpty());
        assertEquals(1, db.getAllMessages(pid).size());
    }

    @Test
    public void emptyNameIsRefusedWithAPrompt() {
        pid = chat("Ann", null, 0, 0, "");
        // A hand-made intent with only PID, Name and Status is enough for the editor to open here.
        EditProfile screen = Robolectric.buildActivity(EditProfile.class,
                new Intent().putExtra("PID", pid).putExtra("Name", "Ann").putExtra("Status", "")).setup().get();
        ((EditText) screen.findViewById(R.id.name_editText)).setText("");
        // An empty name is refused: the screen stays open with a prompt and the stored name is
        // unchanged.
        screen.findViewById(R.id.saveButton).performClick();

        assertFalse(screen.isFinishing());
        assertEquals("Please enter a name", snackbar(screen));
        assertEquals("Ann", db.getProfile(pid).get("Name"));
    }

    @Test
    public void ownPhotoIsPickedFromAVoiceRowAndShownOnIt() throws Exception {
        // A voice message from sender 0 is the user's own; its row shows the own-photo view, with
        // the avatar while none is set.
        pid = chat("Ann", null, 0, 0, "");
        message(pid, 2, null, null, "00:14", 0, 1000, 0);
        chatPage = openChat(pid);
        ListView list = chatPage.findViewById(R.id.chatPage_listView);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.avatar, drawable((ImageView) row.findViewById(R.id.msgPicture)));
        // Tapping the own photo starts AutoChangeProfilePhoto, which finishes by itself once a
        // picture is picked, with no save step.
        row.findViewById(R.id.voice_my_profile_photo).performClick();
        AutoChangeProfilePhoto screen = Robolectric.buildActivity(AutoChangeProfilePhoto.class,
                shadowOf(chatPage).getNextStartedActivity()).setup().get();
        String picture = image(20, 20);
        pick(screen, picture);

        assertTrue(screen.isFinishing());
        // The picture path is kept in default shared preferences and read back with Utils.getMyPP.
        assertEquals(picture, Utils.getMyPP(PreferenceManager.getDefaultSharedPreferences(screen)));
        // The row is bound again so that it reads the new preference.
        row = list.getAdapter().getView(1, null, list);
        assertNotEquals(R.drawable.avatar, drawable((ImageView) row.findViewById(R.id.msgPicture)));
    }
}
