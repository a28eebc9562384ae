/*
 * Calls the database helper directly for profiles, messages and the status table, then feeds
 * status entries to CallerAdapter to check picture decoding. Data goes in through the base class
 * helpers and comes back through db, whose getters return models or string maps.
 */
package app.dalnodor.fakechat.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalnodor.fakechat.AppTestBase;
import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.activity.ChatsListPage;
import app.dalnodor.fakechat.adapter.CallerAdapter;
import app.dalnodor.fakechat.adapter.statusList;
import app.dalnodor.fakechat.model.ChatsResult;
import app.dalnodor.fakechat.model.MsgResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class DatabaseTest extends AppTestBase {

    @Test
    public void profilesKeepTheirFieldsOrderAndMessages() {
        // chat() takes name, photo, isOnline, isTyping and status. getProfile returns every field
        // as a string, with the conversation date under ConcvDate.
        int ann = chat("Ann", "a.png", 1, 0, "busy");
        int bob = chat("Bob", null, 0, 1, "");
        db.setConsvDate(ann, "Monday");
        message(ann, 0, "old", null, null, 0, 1000, 0);
        message(bob, 0, "new", null, null, 1, 2000, 0);

        HashMap<String, String> profile = db.getProfile(ann);
        assertEquals("Ann", profile.get("Name"));
        assertEquals("a.png", profile.get("Photo"));
        assertEquals("1", profile.get("isOnline"));
        assertEquals("0", profile.get("isTyping"));
        assertEquals("busy", profile.get("Status"));
        assertEquals("Monday", profile.get("ConcvDate"));
        List<ChatsResult> chats = db.getAllProfile();
        // Profiles come newest message first: Bob's at 2000 beats Ann's at 1000.
        assertEquals(bob, chats.get(0).getId());
        assertEquals(ann, chats.get(1).getId());

        // Deleting a profile also drops its messages, so Bob's list keeps only the blank entry.
        // resetTables empties the profiles, yet Ann's message stays (the blank entry plus one).
        db.deleteProfile(bob);
        assertEquals(1, db.getAllMessages(bob).size());
        assertEquals(1, db.getRowCount());
        db.resetTables();
        assertEquals(0, db.getRowCount());
        assertEquals(2, db.getAllMessages(ann).size());
    }

    @Test
    public void messagesComeByTimeThenIdAndUpdateByTheirId() {
        // Inserted out of time order: first and second share time 1000 and are told apart by id,
        // so the earlier insert comes first.
        int ann = chat("Ann", null, 0, 0, "");
        message(ann, 0, "third", null, null, 0, 3000, 0);
        message(ann, 0, "first", null, null, 0, 1000, 0);
        message(ann, 0, "second", null, null, 0, 1000, 0);

        List<MsgResult> messages = db.getAllMessages(ann);
        // Position 0 is a blank entry with id 0, ahead of the stored messages.
        assertEquals("", messages.get(0).getMessage());
        assertEquals(0, messages.get(0).getChatID());
        assertEquals("first", messages.get(1).getMessage());
        assertEquals("second", messages.get(2).getMessage());
        assertEquals("third", messages.get(3).getMessage());
        // getLastMessage returns second, the one stored last, although third carries the later
        // time. An id with no messages gives null.
        assertEquals("second", db.getLastMessage(ann).getMessage());
        assertNull(db.getLastMessage(ann + 1));

        int id = messages.get(3).getChatID();
        // Update arguments follow message(): id, type, text, photo, record, sender, time as a
        // string, and status. The sender is stored under toFrom, and the call returns the number
        // of rows changed: 1 here, 0 for an unknown id.
        assertEquals(1, db.messageUpdate(id, 2, null, null, "00:30", 1, "4000", 2));
        assertEquals("00:30", db.getMessages(id).getRecord());
        assertEquals("1", db.getMessage(id).get("toFrom"));
        assertEquals(0, db.messageUpdate(id + 100, 0, "x", null, null, 0, "1", 0));
    }

    // Real image decoding, which tells an image from other bytes.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statusTableFeedsCallerRowsWithTheirPictures() {
        // Inserts a row straight into the status table with only Name and Photo, which
        // getStatusProfile reads back.
        ContentValues values = new ContentValues();
        values.put("Name", "Cid");
        values.put("Photo", "c.png");
        db.getWritableDatabase().insert("status", null, values);
        List<ChatsResult> status = db.getStatusProfile();
        assertEquals(1, status.size());
        assertEquals("Cid", status.get(0).getName());
        assertEquals("c.png", status.get(0).getPhoto());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, Base64-encoded with default flags, set against a string that is no
        // image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ArrayList<statusList> entries = new ArrayList<>();
        entries.add(new statusList("Cid", Base64.encodeToString(png.toByteArray(), 0), null));
        entries.add(new statusList("Dan", "not an image", null));
        // The adapter is given a set-up ChatsListPage as its context, and getView is called with
        // no parent.
        CallerAdapter adapter = new CallerAdapter(Robolectric.buildActivity(ChatsListPage.class).setup().get(), entries);

        ImageView valid = adapter.getView(0, null, null).findViewById(R.id.profile_photo_row_imageview);
        assertNotNull(((BitmapDrawable) valid.getDrawable()).getBitmap());
        ImageView invalid = adapter.getView(1, null, null).findViewById(R.id.profile_photo_row_imageview);
        // Bytes that do not decode still leave a BitmapDrawable in place, only without a bitmap,
        // and the name is still bound.
        assertNull(((BitmapDrawable) invalid.getDrawable()).getBitmap());
        assertEquals("Dan", ((TextView) adapter.getView(1, null, null).findViewById(R.id.name_text_row)).getText().toString());
    }
}
