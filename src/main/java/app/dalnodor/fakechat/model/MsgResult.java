/*
 * Carries one chat message between the database, the chat screen and the edit screens.
 * writeToParcel and the Parcel constructor must keep the same field order, because the parcel
 * holds the fields by position only, so a field added to one needs the same place in the other.
 * The no-argument constructor stamps the current time. Setters change a message's type, content
 * and author, while chatID, time and status stay as built.
 */
package app.dalnodor.fakechat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of a chat. Parcelable, because ChatPage hands it to the edit screens under
 * "editMessage". Chat type 0 is text, 1 a photo and 2 a voice record; from 0 is the user and 1
 * the friend. The time is epoch milliseconds as a decimal string.
 */
public class MsgResult implements Parcelable {

    private int chatID;
    private int chatType;
    private String message;
    private String photo;
    private String record;
    private int from;
    private String time;
    /**
     * Shown as the read mark: in ChatPageTest, status 1 draws v_2_gray and status 2 draws
     * v_1_gray.
     */
    private int status;

    /**
     * A new message, sent now.
     */
    public MsgResult() {
        time = String.valueOf(System.currentTimeMillis());
    }

    public MsgResult(int chatID, int chatType, String message, String photo, String record, int from, String time, int status) {
        this.chatID = chatID;
        this.chatType = chatType;
        this.message = message;
        this.photo = photo;
        this.record = record;
        this.from = from;
        this.time = time;
        this.status = status;
    }

    protected MsgResult(Parcel in) {
        // Reads back in the order writeToParcel writes: int, int, three strings, int, string, int.
        this(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readString(), in.readInt());
    }

    public static final Creator<MsgResult> CREATOR = new Creator<MsgResult>() {
        @Override
        public MsgResult createFromParcel(Parcel in) {
            return new MsgResult(in);
        }

        @Override
        public MsgResult[] newArray(int size) {
            return new MsgResult[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chatID);
        dest.writeInt(chatType);
        dest.writeString(message);
        dest.writeString(photo);
        dest.writeString(record);
        dest.writeInt(from);
        dest.writeString(time);
        dest.writeInt(status);
    }

    public int getChatID() {
        return chatID;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }
}
