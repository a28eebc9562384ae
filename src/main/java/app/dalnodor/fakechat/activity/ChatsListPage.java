package app.dalnodor.fakechat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.adapter.ChatsListPageAdapter;
import app.dalnodor.fakechat.helper.Database;
import app.dalnodor.fakechat.model.ChatsResult;

/**
 * The launcher: lists the chats, latest message first, creates new ones, opens one in ChatPage and
 * marks one unread with a long press.
 */
public class ChatsListPage extends AppCompatActivity {
    private Database db;
    private ListView chatsListView;
    private ChatsListPageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chats_list_page);
        db = Database.getInstance(this);
        chatsListView = findViewById(R.id.chatsList_listView);

        chatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The ad slot opens nothing.
                if (i == ChatsListPageAdapter.ITEM_ADS_PLACE) {
                    return;
                }
                ChatsResult chat = (ChatsResult) adapter.getItem(i);
                // The keys ChatPage reads; ProfilePhoto is left out when there is no photo.
                Bundle extras = new Bundle();
                extras.putInt("PID", chat.getId());
                extras.putString("Name", chat.getName());
                if (chat.getPhoto() != null)
                    extras.putString("ProfilePhoto", chat.getPhoto());
                extras.putInt("isOnline", chat.getIsOnline());
                extras.putInt("isTyping", chat.getIsTyping());
                extras.putString("Status", chat.getStatus());
                startActivity(new Intent(ChatsListPage.this, ChatPage.class).putExtras(extras));
            }
        });

        chatsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                if (i == ChatsListPageAdapter.ITEM_ADS_PLACE) {
                    return false;
                }
                // Toggles the unread mark that shows the counter of the friend's last messages.
                ChatsResult chat = (ChatsResult) adapter.getItem(i);
                db.setUnReadProfile(chat.getId(), chat.getIsRead() == 1 ? 0 : 1);
                loadChats();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded again on every resume so changes made in the other screens show up.
        loadChats();
    }

    public void newChat(View view) {
        db.createChat(getString(R.string.new_chat), null, 0, 0, "", getString(R.string.today));
        loadChats();
    }

    private void loadChats() {
        adapter = new ChatsListPageAdapter(this, db.getAllProfile());
        chatsListView.setAdapter(adapter);
    }
}
