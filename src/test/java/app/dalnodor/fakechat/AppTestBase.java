/*
 * Base for the Robolectric tests. Each test gets a new Database singleton and AsyncTasks that run
 * inline, plus helpers that seed chats and messages, open a chat as a user would, write image
 * files and hand picked files back to activities. Posted main-looper work runs only when a test
 * calls idle.
 */
package app.dalnodor.fakechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import app.dalnodor.fakechat.activity.ChatPage;
import app.dalnodor.fakechat.activity.ChatsListPage;
import app.dalnodor.fakechat.helper.Database;
import app.dalnodor.fakechat.model.ChatsResult;
import app.dalnodor.fakechat.model.MsgResult;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs each test on a fresh database, with AsyncTasks done at once and their results posted to
 * the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Database db;

    @Before
    public void freshDatabase() throws Exception {
        // Clearing the private static instance through reflection makes getInstance build a new
        // Database for each test instead of returning the one an earlier test built.
        Field instance = Database.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        db = Database.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates a chat and returns its id, the highest so far. */
    protected int chat(String name, String photo, int online, int typing, String status) {
        db.createChat(name, photo, online, typing, status, "Today");
        // The new id is found by scanning every profile for the largest one.
        int id = 0;
        for (ChatsResult chat : db.getAllProfile()) {
            id = Math.max(id, chat.getId());
        }
        return id;
    }

    protected void message(int chatId, int type, String text, String photo, String record, int from, long time, int status) {
        // The MsgResult's own chat id is 0; chatId decides the chat it is stored under. time is
        // epoch milliseconds, stored as a decimal string.
        db.createMessage(chatId, new MsgResult(0, type, text, photo, record, from, String.valueOf(time), status));
    }

    /** Opens the chat from its row in ChatsListPage, as a user does. */
    protected static ChatPage openChat(int pid) {
        ChatsListPage chats = Robolectric.buildActivity(ChatsListPage.class).setup().get();
        ListView rows = chats.findViewById(R.id.chatsList_listView);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((ChatsResult) rows.getItemAtPosition(i)).getId() == pid) {
                // performItemClick runs ChatsListPage's click listener, which builds the extras
                // and starts ChatPage; a pid with no row starts nothing.
                rows.performItemClick(null, i, i);
            }
        }
        // Robolectric records started activities without launching them, so the recorded intent is
        // built into a real ChatPage here.
        ChatPage page = Robolectric.buildActivity(ChatPage.class, shadowOf(chats).getNextStartedActivity()).setup().get();
        idle();
        return page;
    }

    /** A real PNG file of the given size. */
    protected static String image(int width, int height) throws Exception {
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compressing a blank ARGB bitmap to PNG gives a file that BitmapFactory decodes at
            // the given size.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Hands a picked file back to the activity's last startActivityForResult. */
    protected static void pick(Activity activity, String path) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result carries a file: URI, so Utils.getPath returns its path without querying a
        // content provider.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
    }

    protected static int drawable(ImageView view) {
        // Returns the resource id the drawable was created from, so tests can compare it with
        // R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
