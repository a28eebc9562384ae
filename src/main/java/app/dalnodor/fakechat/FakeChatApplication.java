package app.dalnodor.fakechat;

import android.app.Application;

import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

/**
 * Installs the emoji provider before any screen opens: chat_page's EmojiEditText needs it.
 */
public class FakeChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        EmojiManager.install(new EmojiOneProvider());
    }
}
