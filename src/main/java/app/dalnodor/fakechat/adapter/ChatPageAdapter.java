/*
 * Renders a chat conversation as list rows, choosing one of six bubble layouts from each
 * MsgResult's chat type (0 text, 1 picture, anything else voice) and sender (0 the user, otherwise
 * the friend). Position 0 is always an empty invisible row. getView binds the widget fields to the
 * row being built and then calls isRead, which reads those same fields, so the fields are only
 * meaningful during that one call. Consecutive messages from one sender are grouped by hiding the
 * bubble corner and top spacer, and every row from 1 on ends with its time printed as HH:mm.
 */
package app.dalnodor.fakechat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.activity.AutoChangeProfilePhoto;
import app.dalnodor.fakechat.model.MsgResult;
import app.dalnodor.fakechat.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatPageAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<MsgResult> messageList;
    /**
     * These widget fields are reassigned on every getView call and point at the row currently
     * being built; they are shared scratch state, not per-row holders.
     */
    private TextView messageTW, timeTW, recordVoice;
    private ImageView msgPicture;
    private ImageView corner_user, corner_friend, corner_record;
    private View topView;
    private ImageView readStatus;
    /**
     * Encoded friend photo used for the friend's voice rows; null falls back to the avatar
     * drawable.
     */
    private String profilePhoto;


    /**
     * Default preferences, read for the textSize setting on text rows.
     */
    private SharedPreferences sharedPreferences;

    public ChatPageAdapter(Activity activity, List<MsgResult> list, String photo) {
        this.activity = activity;
        messageList = list;
        profilePhoto = photo;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int i) {
        return messageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Sets the icon of whatever view readStatus currently holds, so it must run after readStatus
     * is bound to this row. Status 0 gives the blue double tick, 1 the gray double tick, and any
     * other value, e.g. 2 or -1, the single gray tick.
     */
    private void isRead(int behind) {
        // Blue double tick
        if (messageList.get(behind).getStatus() == 0) {
            readStatus.setImageResource(R.drawable.v_2_blues);
        }
        // Gray double tick
        else if (messageList.get(behind).getStatus() == 1) {
            readStatus.setImageResource(R.drawable.v_2_gray);
        }
        // Single gray tick
        else {
            readStatus.setImageResource(R.drawable.v_1_gray);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The inflater is fetched on the first getView call and reused for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        // Row 0 never reads messageList, so entry 0 is never displayed; topView is removed so only
        // the invisible bubble still takes space.
        if (i == 0) {
            // The first row is an invisible placeholder
            rowView = inflater.inflate(R.layout.conversation_user, null);
            LinearLayout rootRL = rowView.findViewById(R.id.rootRL);
            rootRL.setVisibility(View.INVISIBLE);
            topView = rowView.findViewById(R.id.topView);
            topView.setVisibility(View.GONE);
            return rowView;
        } else {

            // Text message; the user and friend branches differ in layout and in that only the
            // user's bubble has a read-status icon.
            if (messageList.get(i).getChatType() == 0) {
                if (messageList.get(i).getFrom() == 0) {
                    rowView = inflater.inflate(R.layout.conversation_user, null);
                    messageTW = rowView.findViewById(R.id.msgTextView);
                    timeTW = rowView.findViewById(R.id.timeTextView);
                    corner_user = rowView.findViewById(R.id.corner_user);
                    readStatus = rowView.findViewById(R.id.readStatus);
                    topView = rowView.findViewById(R.id.topView);
                    // Hides the corner and spacer when the previous row has the same sender. The i
                    // > 1 bound keeps row 1 from comparing with the placeholder, so row 1 always
                    // starts a group; e.g. senders 0, 0, 1 on rows 1 to 3 show corners on rows 1
                    // and 3 only. Only getFrom is compared, so a picture after a text from the
                    // same sender also groups.
                    if (i > 1 && messageList.get(i - 1).getFrom() == messageList.get(i).getFrom()) {
                        corner_user.setVisibility(View.INVISIBLE);
                        topView.setVisibility(View.GONE);
                    } else {
                        corner_user.setVisibility(View.VISIBLE);
                        topView.setVisibility(View.VISIBLE);
                    }

                    // Runs after readStatus is bound above; the friend branch skips it because its
                    // layout has no read icon.
                    isRead(i);

                } else {
                    rowView = inflater.inflate(R.layout.conversation_friend, null);
                    messageTW = rowView.findViewById(R.id.msgTextView);
                    timeTW = rowView.findViewById(R.id.timeTextView);
                    corner_friend = rowView.findViewById(R.id.corner_friend);
                    topView = rowView.findViewById(R.id.topView);
                    if (i > 1 && messageList.get(i - 1).getFrom() == messageList.get(i).getFrom()) {
                        corner_friend.setVisibility(View.INVISIBLE);
                        topView.setVisibility(View.GONE);
                    } else {
                        corner_friend.setVisibility(View.VISIBLE);
                        topView.setVisibility(View.VISIBLE);
                    }
                }
                // Text size in sp comes from the textSize preference string, e.g. "20" gives 20
                // sp; an empty value falls back to 16.
                if (Utils.getData(sharedPreferences, "textSize").isEmpty()) {
                    messageTW.setTextSize(16);
                } else {
                    messageTW.setTextSize(Float.valueOf(Utils.getData(sharedPreferences, "textSize")));
                }
                messageTW.setText(messageList.get(i).getMessage());
            } else if (messageList.get(i).getChatType() == 1) {
                if (messageList.get(i).getFrom() == 0) {
                    rowView = inflater.inflate(R.layout.conversation_user_picture, null);
                    msgPicture = rowView.findViewById(R.id.msgPicture);
                    timeTW = rowView.findViewById(R.id.timeTextView);
                    corner_user = rowView.findViewById(R.id.corner_user_photo);
                    readStatus = rowView.findViewById(R.id.readStatus);
                    topView = rowView.findViewById(R.id.topView);
                    if (i > 1 && messageList.get(i - 1).getFrom() == messageList.get(i).getFrom()) {
                        corner_user.setVisibility(View.INVISIBLE);
                        topView.setVisibility(View.GONE);
                    } else {
                        corner_user.setVisibility(View.VISIBLE);
                        topView.setVisibility(View.VISIBLE);
                    }

                    isRead(i);
                } else {
                    rowView = inflater.inflate(R.layout.conversation_friend_picture, null);
                    msgPicture = rowView.findViewById(R.id.msgPicture);
                    timeTW = rowView.findViewById(R.id.timeTextView);
                    corner_friend = rowView.findViewById(R.id.corner_friend_photo);
                    topView = rowView.findViewById(R.id.topView);
                    if (i > 1 && messageList.get(i - 1).getFrom() == messageList.get(i).getFrom()) {
                        corner_friend.setVisibility(View.INVISIBLE);
                        topView.setVisibility(View.GONE);
                    } else {
                        corner_friend.setVisibility(View.VISIBLE);
                        topView.setVisibility(View.VISIBLE);
                    }
                }


                // Both picture branches bound msgPicture above, so this one call fills the image
                // for either sender, requesting 500 by 500.
                msgPicture.setImageBitmap(Utils.decodeSampledBitmapFromResource(messageList.get(i).getPhoto(), 500, 500));
            } else {
                if (messageList.get(i).getFrom() == 0) {
                    rowView = inflater.inflate(R.layout.conversation_user_voice, null);

                    msgPicture = rowView.findViewById(R.id.msgPicture);
                    timeTW = rowView.findViewById(R.id.timeTextView);
                    recordVoice = rowView.findViewById(R.id.voice_record_time);
                    corner_record = rowView.findViewById(R.id.corner_user_voice);
                    readStatus = rowView.findViewById(R.id.readStatus);
                    topView = rowView.findViewById(R.id.topView);
                    if (i > 1 && messageList.get(i - 1).getFrom() == messageList.get(i).getFrom()) {
                        corner_record.setVisibility(View.INVISIBLE);
                        topView.setVisibility(View.GONE);
                    } else {
                        corner_record.setVisibility(View.VISIBLE);
                        topView.setVisibility(View.VISIBLE);
                    }

                    isRead(i);

                    // The user's own photo comes from preferences through Utils.getMyPP; an empty
                    // string selects the avatar drawable.
                    String link = Utils.getMyPP(PreferenceManager.getDefaultSharedPreferences(activity));

                    if (link.equals("")) {
                        msgPicture.setImageResource(R.drawable.avatar);
                    } else {
                        msgPicture.setImageBitmap(Utils.decodeSampledBitmapFromResource(link, 500, 500));

                    }
                    // Tapping the photo area starts AutoChangeProfilePhoto from the adapter's
                    // activity.
                    RelativeLayout relativeLayout = rowView.findViewById(R.id.voice_my_profile_photo);
                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.startActivity(new Intent(activity, AutoChangeProfilePhoto.class));
                        }
                    });

                } else {
                    rowView = inflater.inflate(R.layout.conversation_friend_voice, null);
                    msgPicture = rowView.findViewById(R.id.msgPicture);
                    timeTW = rowView.findViewById(R.id.timeTextView);
                    recordVoice = rowView.findViewById(R.id.voice_record_time);
                    corner_record = rowView.findViewById(R.id.corner_user_voice);
                    topView = rowView.findViewById(R.id.topView);
                    if (i > 1 && messageList.get(i - 1).getFrom() == messageList.get(i).getFrom()) {
                        corner_record.setVisibility(View.INVISIBLE);
                        topView.setVisibility(View.GONE);
                    } else {
                        corner_record.setVisibility(View.VISIBLE);
                        topView.setVisibility(View.VISIBLE);
                    }

                    // Uses the constructor's profilePhoto; only null selects the avatar drawable.
                    if (profilePhoto != null) {
                        msgPicture.setImageBitmap(Utils.decodeSampledBitmapFromResource(profilePhoto, 500, 500));
                    } else {
                        msgPicture.setImageResource(R.drawable.avatar);
                    }
                }
                // Both voice branches bound recordVoice above, so one call sets the label for
                // either sender.
                recordVoice.setText(messageList.get(i).getRecord());

            }

            // getTime holds epoch milliseconds as a string; Long.valueOf parses it and
            // SimpleDateFormat prints 24-hour HH:mm in the default time zone, e.g. "3600000"
            // prints 01:00 when that zone is UTC.
            timeTW.setText(new SimpleDateFormat("HH:mm").format(new Date(Long.valueOf(messageList.get(i).getTime()))));
            return rowView;
        }
    }
}
