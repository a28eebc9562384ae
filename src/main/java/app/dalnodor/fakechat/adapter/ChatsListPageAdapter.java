/*
 * Builds the chats list, one row per conversation plus an empty ad slot at position 3. The
 * constructor copies the chats and inserts a placeholder entry so the slot lines up with
 * getItemViewType, which marks only position 3 as the ad type. For each chat row, getView queries
 * Database for that chat's last message and all its messages, then counts the trailing messages
 * from the friend. It shows a preview of the last message (text, image or voice), its read ticks
 * or unread counter, its HH:mm time and the chat photo.
 */
package app.dalnodor.fakechat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.helper.Database;
import app.dalnodor.fakechat.model.ChatsResult;
import app.dalnodor.fakechat.model.MsgResult;
import app.dalnodor.fakechat.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatsListPageAdapter extends BaseAdapter {

    /**
     * Changing this after an adapter is built leaves that adapter's placeholder at the old index
     * while getItemViewType uses the new one.
     */
    public static int ITEM_ADS_PLACE = 3;
    /**
     * View type ids; ListView requires them to lie between 0 and getViewTypeCount() - 1.
     */
    private int ITEM_ADS = 1;
    private int ITEM_CHAT = 0;
    private Activity activity;
    private LayoutInflater inflater;
    private List<ChatsResult> ChatsList;
    /**
     * Shared helper from Database.getInstance; every chat row makes two queries against it.
     */
    private Database db;

    public ChatsListPageAdapter(Activity activity, List<ChatsResult> list) {

        this.activity = activity;
        ChatsList = new ArrayList<>();

        // Insert a placeholder entry at the ad position
        if (list.size() >= ITEM_ADS_PLACE) {
            // For 5 chats the copy becomes c0, c1, c2, ad, c3, c4, six rows in all. With exactly 3
            // the loop never reaches i == 3, so the check after it appends the placeholder as the
            // fourth row.
            for (int i = 0; i < list.size(); i++) {
                if (i == ITEM_ADS_PLACE) {
                    ChatsList.add(new ChatsResult(0, "-", "-", 0, 0, 0, "-"));
                }
                ChatsList.add(list.get(i));
            }
            if (list.size() == ITEM_ADS_PLACE) {
                ChatsList.add(new ChatsResult(0, "-", "-", 0, 0, 0, "-"));
            }
        } else {

            // Shorter lists are used as the caller's own object with no ad slot, while longer ones
            // are copied.
            ChatsList = list;
        }
        db = Database.getInstance(activity);

    }

    @Override
    public int getCount() {
        return ChatsList.size();
    }

    @Override
    public Object getItem(int i) {
        return ChatsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the one position is the ad type; with fewer than 4 rows it is never reached.
        return position == ITEM_ADS_PLACE ? ITEM_ADS : ITEM_CHAT;
    }

    @Override
    public int getViewTypeCount() {
        // Chat rows and the ad slot are never recycled into each other.
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        int type = getItemViewType(i);
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (type == ITEM_CHAT) {

            // Every chat row is inflated fresh; the recycled view is reused only for the ad slot.
            View rowView = inflater.inflate(R.layout.chats_list_row, null);
            TextView message = rowView.findViewById(R.id.last_message_row);
            TextView time = rowView.findViewById(R.id.date_row);
            TextView counter = rowView.findViewById(R.id.counter);
            ImageView photo = rowView.findViewById(R.id.profile_photo_row_imageview);
            ImageView readStatus = rowView.findViewById(R.id.readStatus_row);
            ImageView messageTypeIcon = rowView.findViewById(R.id.messageType_row);
            TextView nameText = rowView.findViewById(R.id.name_text_row);

            nameText.setText(String.valueOf(ChatsList.get(i).getName()));

            // Kept so rows that are not unread can restore the layout's default time color.
            ColorStateList defaultTextColor = message.getTextColors();

            // Both reads run on every getView call: the last message feeds the preview and the
            // full list feeds the unread counter.
            MsgResult lastMessage = db.getLastMessage(ChatsList.get(i).getId());
            List<MsgResult> listMessages = db.getAllMessages(ChatsList.get(i).getId());
            int counterMessages = 0;

            // The counter loop walks back from the newest message and stops at the first one not
            // from the friend, never examining index 0; e.g. senders 0, 1, 1 give 2, and 1, 1, 1
            // also give 2.
            if (lastMessage != null) {
                // Count the trailing messages received from the friend
                for (int behind = listMessages.size() - 1; behind > 0; behind--) {
                    if (listMessages.get(behind).getFrom() == 1) {
                        counterMessages++;
                    } else {
                        break;
                    }
                }
                // The preview type follows the first non-null field of the last message, in the
                // order text, photo, record; with none of them the preview is emptied and hidden.
                if (lastMessage.getMessage() != null) {
                    message.setVisibility(View.VISIBLE);
                    message.setText(lastMessage.getMessage());

                    // For the user's own last message the read icon shows and the counter hides.
                    // Status 0 gives blue double ticks, 1 gray double ticks and 3 a single gray
                    // tick, and any other value leaves the layout's default icon.
                    if (lastMessage.getFrom() == 0) {
                        readStatus.setVisibility(View.VISIBLE);
                        counter.setVisibility(View.INVISIBLE);
                        time.setTextColor(defaultTextColor);
                        if (lastMessage.getStatus() == 0) {
                            readStatus.setImageResource(R.drawable.v_2_blues);
                        } else if (lastMessage.getStatus() == 1) {
                            readStatus.setImageResource(R.drawable.v_2_gray);
                        } else if (lastMessage.getStatus() == 3) {
                            readStatus.setImageResource(R.drawable.v_1_gray);
                        }
                    } else {

                        readStatus.setVisibility(View.GONE);
                        // For a friend's last message, getIsRead() == 1 shows the trailing-friend
                        // count and colors the time with a fixed highlight; any other value hides
                        // the counter.
                        if (ChatsList.get(i).getIsRead() == 1) {
                            counter.setVisibility(View.VISIBLE);
                            counter.setText(String.valueOf(counterMessages));
                            time.setTextColor(Color.parseColor("#05D364"));
                        } else {
                            counter.setVisibility(View.INVISIBLE);
                            time.setTextColor(defaultTextColor);
                        }
                    }
                    // Text previews need no type icon.
                    messageTypeIcon.setVisibility(View.GONE);
                } else if (lastMessage.getPhoto() != null) {
                    if (lastMessage.getFrom() == 0) {
                        readStatus.setVisibility(View.VISIBLE);
                        counter.setVisibility(View.INVISIBLE);
                        time.setTextColor(defaultTextColor);
                        if (lastMessage.getStatus() == 0) {
                            readStatus.setImageResource(R.drawable.v_2_blues);
                        } else if (lastMessage.getStatus() == 1) {
                            readStatus.setImageResource(R.drawable.v_2_gray);
                        } else if (lastMessage.getStatus() == 3) {
                            readStatus.setImageResource(R.drawable.v_1_gray);
                        }
                    } else {
                        readStatus.setVisibility(View.GONE);
                        if (ChatsList.get(i).getIsRead() == 1) {
                            counter.setVisibility(View.VISIBLE);
                            counter.setText(String.valueOf(counterMessages));
                            time.setTextColor(Color.parseColor("#05D364"));
                        } else {
                            counter.setVisibility(View.INVISIBLE);
                            time.setTextColor(defaultTextColor);
                        }
                    }
                    // Image previews show the camera icon and the R.string.image text in place of
                    // message text.
                    messageTypeIcon.setImageResource(R.drawable.camera);
                    message.setText(activity.getString(R.string.image));
                    message.setVisibility(View.VISIBLE);
                    messageTypeIcon.setVisibility(View.VISIBLE);

                } else if (lastMessage.getRecord() != null) {

                    if (lastMessage.getFrom() == 0) {
                        readStatus.setVisibility(View.VISIBLE);
                        counter.setVisibility(View.INVISIBLE);
                        time.setTextColor(defaultTextColor);
                        if (lastMessage.getStatus() == 0) {
                            readStatus.setImageResource(R.drawable.v_2_blues);
                        } else if (lastMessage.getStatus() == 1) {
                            readStatus.setImageResource(R.drawable.v_2_gray);
                        } else if (lastMessage.getStatus() == 3) {
                            readStatus.setImageResource(R.drawable.v_1_gray);
                        }

                        // Voice previews use the voice_mic icon for the user's messages and
                        // voice_mic_green for the friend's, with the record string as preview
                        // text.
                        messageTypeIcon.setImageResource(R.drawable.voice_mic);
                    } else {
                        readStatus.setVisibility(View.GONE);
                        if (ChatsList.get(i).getIsRead() == 1) {
                            counter.setVisibility(View.VISIBLE);
                            counter.setText(String.valueOf(counterMessages));
                            time.setTextColor(Color.parseColor("#05D364"));
                        } else {
                            counter.setVisibility(View.INVISIBLE);
                            time.setTextColor(defaultTextColor);
                        }
                        messageTypeIcon.setImageResource(R.drawable.voice_mic_green);
                    }
                    message.setText(lastMessage.getRecord());
                } else {
                    message.setText("");
                    message.setVisibility(View.GONE);
                    readStatus.setVisibility(View.GONE);
                    messageTypeIcon.setVisibility(View.GONE);
                }
                // A null time leaves the time blank; otherwise epoch milliseconds stored as a
                // string are printed as HH:mm in the default time zone.
                if (lastMessage.getTime() != null) {

                    time.setText(new SimpleDateFormat("HH:mm").format(new Date(Long.valueOf(lastMessage.getTime()))));


                } else {
                    time.setText("");

                }
            } else {
                // A chat with no messages shows only its name and photo.
                message.setText("");
                message.setVisibility(View.GONE);
                readStatus.setVisibility(View.GONE);
                messageTypeIcon.setVisibility(View.GONE);
                counter.setVisibility(View.INVISIBLE);
                time.setTextColor(defaultTextColor);
            }
            // The chat photo is decoded at a requested 100 by 100; a null photo gives the avatar
            // drawable.
            if (ChatsList.get(i).getPhoto() != null) {
                photo.setImageBitmap(Utils.decodeSampledBitmapFromResource(ChatsList.get(i).getPhoto(), 100, 100));
            } else {
                photo.setImageResource(R.drawable.avatar);
            }
            return rowView;
        }
        // The ad slot is a plain empty row, recycled when the list hands one back.
        return view != null ? view : new View(activity);
    }
}
