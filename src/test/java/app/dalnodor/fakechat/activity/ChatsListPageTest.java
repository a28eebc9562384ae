/*
 * Drives the chat list screen under Robolectric and checks row content, row order, and what taps
 * and long presses do. Each test first stores chats and messages through the base class helpers
 * and the shared db. It then calls open(), which builds the screen from the app's launch intent,
 * so the list reads the data stored so far. Rows are read through row(), which binds a fresh view
 * from the adapter, so a row fetched after a click or a second open() shows the new state. Data
 * added after open() appears only after another open().
 */
package app.dalnodor.fakechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dalnodor.fakechat.AppTestBase;
import app.dalnodor.fakechat.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChatsListPageTest extends AppTestBase {

    private ChatsListPage page;
    private ListView list;

    /**
     * Resolves the launch intent the package manager reports and checks that it names
     * ChatsListPage, so the tests also cover which screen the app starts on. setup() runs create,
     * start and resume before the list is read, and each call replaces both page and list.
     */
    private void open() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.dalnodor.fakechat");
        assertEquals(ChatsListPage.class.getName(), launch.getComponent().getClassName());
        page = Robolectric.buildActivity(ChatsListPage.class, launch).setup().get();
        list = page.findViewById(R.id.chatsList_listView);
    }

    /**
     * Passing null as the convert view makes the adapter inflate and bind a new row on every call,
     * so no view is reused between positions or between states.
     */
    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static int icon(View row, int id) {
        return drawable((ImageView) row.findViewById(id));
    }

    @Test
    public void listsChatsByLatestMessageWithTheirPreviews() throws Exception {
        // Times 1000 to 4000 ms give the order Bob, Cid, Dan, Ann, newest message first. The
        // message arguments are chat, type (0 text, 1 photo, 2 voice), text, photo, record,
        // sender, time and tick status, as the assertions below bear out.
        int ann = chat("Ann", null, 0, 0, "");
        int bob = chat("Bob", image(200, 200), 0, 0, "");
        int cid = chat("Cid", null, 0, 0, "");
        int dan = chat("Dan", null, 0, 0, "");
        message(ann, 0, "hello", null, null, 0, 1000, 0);
        message(bob, 1, null, image(50, 50), null, 1, 4000, 0);
        message(cid, 2, null, null, "00:14", 0, 3000, 1);
        message(dan, 0, "yo", null, null, 1, 2000, 0);
        open();

        // Four chats plus one ad slot make five rows: the slot takes position 3, so Ann falls to
        // position 4 and names[3] is never read.
        assertEquals(5, list.getAdapter().getCount());
        String[] names = {"Bob", "Cid", "Dan", null, "Ann"};
        for (int i : new int[]{0, 1, 2, 4}) {
            assertEquals(names[i], text(row(i), R.id.name_text_row));
        }
        View bobRow = row(0);
        // Bob's last message is a photo from sender 1, which shows the word Photo with a camera
        // icon while the tick view is hidden.
        assertEquals("Photo", text(bobRow, R.id.last_message_row));
        assertEquals(R.drawable.camera, icon(bobRow, R.id.messageType_row));
        assertEquals(View.GONE, visibility(bobRow, R.id.readStatus_row));
        assertNotNull(((ImageView) bobRow.findViewById(R.id.profile_photo_row_imageview)).getDrawable());
        View cidRow = row(1);
        // Cid's voice message from sender 0 with status 1 shows its duration text, a plain mic and
        // two gray ticks; its date is 3000 ms formatted as HH:mm in the default zone.
        assertEquals("00:14", text(cidRow, R.id.last_message_row));
        assertEquals(R.drawable.voice_mic, icon(cidRow, R.id.messageType_row));
        assertEquals(R.drawable.v_2_gray, icon(cidRow, R.id.readStatus_row));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(3000)), text(cidRow, R.id.date_row));
        View annRow = row(4);
        assertEquals("hello", text(annRow, R.id.last_message_row));
        // Status 0 shows blue double ticks, and with no stored photo the row falls back to the
        // avatar drawable.
        assertEquals(R.drawable.v_2_blues, icon(annRow, R.id.readStatus_row));
        assertEquals(R.drawable.avatar, icon(annRow, R.id.profile_photo_row_imageview));
        // A voice message from sender 1 gets the green mic instead of the plain one.
        assertEquals(R.drawable.voice_mic_green, icon(rowOfFriendVoice(), R.id.messageType_row));
    }

    /**
     * Eve's message at 9000 is later than every message above, so after reopening she is row 0.
     * page and list point at the reopened screen afterwards.
     */
    private View rowOfFriendVoice() {
        int id = chat("Eve", null, 0, 0, "");
        message(id, 2, null, null, "00:14", 1, 9000, 0);
        open();
        return row(0);
    }

    @Test
    public void newChatButtonCreatesAChatShownInTheList() {
        open();
        // The click stores a new profile without leaving the screen, and the count of 1 shows the
        // adapter picks it up at once. The test expects the first profile to get id 1, hence the
        // getters below.
        page.findViewById(R.id.newChatButton).performClick();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("New chat", text(row(0), R.id.name_text_row));
        assertEquals("Today", db.getConsvDate(1));
        assertEquals("", db.getProfile(1).get("Status"));
    }

    @Test
    public void tapOpensChatPageWithTheExtrasItReads() {
        chat("Ann", null, 1, 1, "busy now");
        open();
        // Clicking position 0 starts ChatPage with the profile fields as extras; with no photo
        // stored, the ProfilePhoto key is left out entirely.
        list.performItemClick(null, 0, 0);

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatPage.class.getName(), started.getComponent().getClassName());
        Bundle extras = started.getExtras();
        assertEquals(1, extras.getInt("PID"));
        assertEquals("Ann", extras.getString("Name"));
        assertFalse(extras.containsKey("ProfilePhoto"));
        assertEquals(1, extras.getInt("isOnline"));
        assertEquals(1, extras.getInt("isTyping"));
        assertEquals("busy now", extras.getString("Status"));
    }

    @Test
    public void longPressTogglesUnreadAndTheCounterFollows() {
        int ann = chat("Ann", null, 0, 0, "");
        message(ann, 0, "hi", null, null, 1, 1000, 0);
        open();
        // A friend message alone leaves the counter INVISIBLE, which keeps its space in the row
        // layout.
        assertEquals(View.INVISIBLE, visibility(row(0), R.id.counter));

        // The long press writes isRead 1 and shows the counter, and a second long press writes 0
        // again, so the action toggles. With one profile, get(0) is Ann.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(1, db.getAllProfile().get(0).getIsRead());
        assertEquals(View.VISIBLE, visibility(row(0), R.id.counter));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(0, db.getAllProfile().get(0).getIsRead());
    }

    @Test
    public void adSlotSitsAtPositionThreeAndOpensNothing() {
        // Two chats give no ad slot. A third chat brings it in at position 3, after the three
        // chats, as view type 1 of 2.
        chat("Ann", null, 0, 0, "");
        chat("Bob", null, 0, 0, "");
        open();
        assertEquals(2, list.getAdapter().getCount());

        chat("Cid", null, 0, 0, "");
        open();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(2, list.getAdapter().getViewTypeCount());
        assertEquals(1, list.getAdapter().getItemViewType(3));
        assertNotNull(row(3));
        // Neither a click nor a long press on the slot acts: the long press returns false, so the
        // event is not consumed, and no activity is started.
        list.performItemClick(null, 3, 3);
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3));
        assertNull(shadowOf(page).getNextStartedActivity());

        // A fourth chat lands after the slot, which stays at 3, so Dan shows at position 4.
        chat("Dan", null, 0, 0, "");
        open();
        assertEquals(1, list.getAdapter().getItemViewType(3));
        assertEquals("Dan", text(row(4), R.id.name_text_row));
    }

    @Test
    public void counterCountsTrailingFriendMessagesInGreen() {
        // In time order the senders run 1, 0, 1, 1. The counter reads 2: the friend messages at
        // 3000 and 4000 after the user's reply at 2000, not the one at 1000. The photo counts like
        // text.
        int ann = chat("Ann", null, 0, 0, "");
        message(ann, 0, "a", null, null, 1, 1000, 0);
        message(ann, 0, "b", null, null, 0, 2000, 0);
        message(ann, 0, "c", null, null, 1, 3000, 0);
        message(ann, 1, null, "x.png", null, 1, 4000, 0);
        // Sets the same flag the long press toggles, which is what makes the counter show.
        db.setUnReadProfile(ann, 1);
        open();

        View row = row(0);
        assertEquals("2", text(row, R.id.counter));
        assertEquals(Color.parseColor("#05D364"), ((TextView) row.findViewById(R.id.date_row)).getCurrentTextColor());
    }

    @Test
    public void ticksFollowTheUsersLastMessageStatus() {
        // Each pass makes a separate chat whose single message has status equal to the loop index
        // and time 1000 times it. Status 0 therefore sits at time 0 and ends up last.
        for (int status = 0; status < 4; status++) {
            message(chat("Ann", null, 0, 0, ""), 0, "hi", null, null, 0, 1000 * status, status);
        }
        open();
        // Latest first: statuses 3, 2, 1, the ad slot, then 0.
        int[] expected = {R.drawable.v_1_gray, R.drawable.v_1_gray, R.drawable.v_2_gray, 0, R.drawable.v_2_blues};
        for (int i : new int[]{0, 1, 2, 4}) {
            // Every tick is visible here because all four messages were sent with sender 0.
            assertEquals(View.VISIBLE, visibility(row(i), R.id.readStatus_row));
            assertEquals(expected[i], icon(row(i), R.id.readStatus_row));
        }
    }

    @Test
    public void chatWithoutMessagesShowsNoPreview() {
        // A chat with no stored messages hides the preview, tick and type views and leaves the
        // counter invisible.
        chat("Ann", null, 0, 0, "");
        open();

        View row = row(0);
        assertEquals(View.GONE, visibility(row, R.id.last_message_row));
        assertEquals(View.GONE, visibility(row, R.id.readStatus_row));
        assertEquals(View.GONE, visibility(row, R.id.messageType_row));
        assertEquals(View.INVISIBLE, visibility(row, R.id.counter));
    }
}
