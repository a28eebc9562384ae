/*
 * Keeps chat profiles, their messages and a list of status entries in a local SQLite database
 * through one shared helper instance. Write methods put values into ContentValues and insert, or
 * update rows matched by ID. Read methods run SQL and map each row by column index into a HashMap,
 * a MsgResult or a ChatsResult, so those indexes must follow the column order set in onCreate. A
 * message belongs to a profile through its PID column, and deleting a profile also deletes the
 * messages carrying that PID. Most methods open the database and close it again before returning.
 */
package app.dalnodor.fakechat.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.dalnodor.fakechat.model.ChatsResult;
import app.dalnodor.fakechat.model.MsgResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Database extends SQLiteOpenHelper {



    /**
     * onCreate runs only when no database file with this name exists yet, so schema edits in
     * onCreate reach only a new file.
     */
    private static final String DATABASE_NAME = "sqlite_db_3";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade instead of onCreate for an
     * existing file.
     */
    private static final int DATABASE_VERSION = 3;


    private static Database instance;


    private static final String PROFILE_TABLE_NAME = "profiles";
    private static final String STATUS_TABLE_NAME = "status";
    /**
     * The profiles, chats and status tables all name their key column "ID". The status table also
     * reuses the Name and Photo column names from the profile constants.
     */
    private static String PROFILE_ID = "ID";
    private static String PROFILE_NAME = "Name";

    private static String PROFILE_PHOTO = "Photo";
    private static String PROFILE_ONLINE = "isOnline";
    private static String PROFILE_TYPING = "isTyping";
    private static String PROFILE_ISREAD = "isRead";
    private static String PROFILE_STATUS = "Status";
    private static String PROFILE_CONSV_DATE = "ConcvDate";
    private static String STATUS_ID = "ID";


    private static final String CHAT_TABLE_NAME = "chats";
    private static String CHAT_ID = "ID";
    private static String CHAT_PROFILE_ID = "PID";
    private static String CHAT_MESSAGE = "Message";
    private static String CHAT_TIME = "SentTime";
    private static String CHAT_PHOTO = "Photo";
    private static String CHAT_RECORD = "Record";
    private static String CHAT_FROM = "toFrom";
    private static String CHAT_TYPE= "Type";
    private static String CHAT_STATUS= "Status";



    /**
     * The method is synchronized, so two threads calling it together still share a single helper.
     * Only the first context passed in is kept; later calls ignore their argument and return the
     * same object.
     */
    public static synchronized Database getInstance(Context context) {
        /**
         * instance will be created only once
         */
        if (instance == null) {
            instance = new Database(context);
        }
        return instance;
    }

    public Database(Context context) {
        super(context,DATABASE_NAME, null,DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column order here fixes the indexes that getProfile and getAllProfile read: ID 0, Name
        // 1, Photo 2, isOnline 3, isTyping 4, isRead 5, Status 6, ConcvDate 7.
        String CREATE_Profile_TABLE = "CREATE TABLE " + PROFILE_TABLE_NAME + "("
                + PROFILE_ID      + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PROFILE_NAME    + " TEXT,"
                + PROFILE_PHOTO   + " TEXT,"
                + PROFILE_ONLINE  + " INTEGER,"
                + PROFILE_TYPING  + " INTEGER,"
                + PROFILE_ISREAD  + " INTEGER,"
                + PROFILE_STATUS  + " TEXT,"
                + PROFILE_CONSV_DATE  + " TEXT"
                + ")";


        // Column order here fixes the indexes every message reader uses: ID 0, PID 1, Type 2,
        // Message 3, Photo 4, Record 5, toFrom 6, SentTime 7, Status 8.
        String CREATE_MSG_TABLE = "CREATE TABLE " + CHAT_TABLE_NAME + "("
                + CHAT_ID         + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CHAT_PROFILE_ID + " INTEGER,"
                + CHAT_TYPE       + " INTEGER,"
                + CHAT_MESSAGE    + " TEXT,"
                + CHAT_PHOTO      + " TEXT,"
                + CHAT_RECORD     + " TEXT,"
                + CHAT_FROM       + " INTEGER,"
                + CHAT_TIME       + " TEXT,"
                + CHAT_STATUS     + " INTEGER"
                + ")";

        // Column positions: ID 0, Name 1, Photo 2, as getStatusProfile reads them.
        String CREATE_STATUS_TABLE = "CREATE TABLE " + STATUS_TABLE_NAME + "("
                + STATUS_ID       + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PROFILE_NAME    + " TEXT,"
                + PROFILE_PHOTO   + " TEXT"
                + ")";

        String[] queries = {CREATE_Profile_TABLE ,CREATE_MSG_TABLE, CREATE_STATUS_TABLE};

        for (String query: queries) {
            db.execSQL(query);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }





    public void deleteMessage(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(CHAT_TABLE_NAME, CHAT_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * The profile row and every chats row whose PID equals the id are removed in two separate
     * statements, while the status table is left as it is.
     */
    public void deleteProfile(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(PROFILE_TABLE_NAME, PROFILE_ID + " = ?", new String[]{String.valueOf(id)});
        db.delete(CHAT_TABLE_NAME, CHAT_PROFILE_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * SQLite assigns the profile ID. A new profile always starts with isRead set to 0, and the
     * inserted row ID is not returned to the caller.
     */
    public void createChat(String name, String photo,  int online,  int isTyping,String status,String time ) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME , name);
        values.put(PROFILE_PHOTO  , photo);
        values.put(PROFILE_ONLINE , online);
        values.put(PROFILE_TYPING , isTyping);
        values.put(PROFILE_ISREAD , 0);
        values.put(PROFILE_STATUS , status);
        values.put(PROFILE_CONSV_DATE, time);

        db.insert(PROFILE_TABLE_NAME, null, values);
        db.close();

    }
    /**
     * chatID is stored as the message's PID, which links the message to a profile for
     * getAllMessages, getLastMessage and deleteProfile.
     */
    public void createMessage(final int chatID, MsgResult msg) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CHAT_PROFILE_ID, chatID);
        values.put(CHAT_TYPE      , msg.getChatType());
        values.put(CHAT_MESSAGE   , msg.getMessage());
        values.put(CHAT_PHOTO     , msg.getPhoto());
        values.put(CHAT_RECORD    , msg.getRecord());
        values.put(CHAT_FROM      , msg.getFrom());
        values.put(CHAT_TIME      , msg.getTime());
        values.put(CHAT_STATUS    , msg.getStatus());
        db.insert(CHAT_TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Values are keyed by column name. Index 5 (isRead) and the ID are not copied, and an unknown
     * id yields an empty map.
     */
    public HashMap<String, String> getProfile(final int id) {

        HashMap<String, String> profile = new HashMap<>();

        String selectQuery = "SELECT * FROM " + PROFILE_TABLE_NAME + " WHERE id=" +id ;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount()>0) {
            profile.put(PROFILE_NAME, cursor.getString(1));
            profile.put(PROFILE_PHOTO, cursor.getString(2));
            profile.put(PROFILE_ONLINE, cursor.getString(3));
            profile.put(PROFILE_TYPING, cursor.getString(4));
            profile.put(PROFILE_STATUS, cursor.getString(6));
            profile.put(PROFILE_CONSV_DATE, cursor.getString(7));


        }
        cursor.close();
        db.close();
        return profile;
    }

    /**
     * The single selected column is read at index 0 right after moveToFirst, with no count check
     * first.
     */
    public String getConsvDate(final int id) {
        String selectQuery = "SELECT " + PROFILE_CONSV_DATE + " FROM " + PROFILE_TABLE_NAME + " WHERE id=" + id;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        String msg = cursor.getString(0);

        cursor.close();
        db.close();
        return msg;
    }

    public void setConsvDate(final int id, String dateTime) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(PROFILE_CONSV_DATE, dateTime);

        // Only the conversation date changes, and an id that matches no row updates nothing.
        db.update(PROFILE_TABLE_NAME, values, PROFILE_ID + " = ?", new String[]{String.valueOf(id)});


    }

    /**
     * The isRead column takes isread exactly as given, so the caller chooses the flag value.
     */
    public void setUnReadProfile(final int id,int isread) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PROFILE_ISREAD, isread);

        db.update(PROFILE_TABLE_NAME, values, PROFILE_ID + " = ?", new String[]{String.valueOf(id)});


    }

    /**
     * Values are keyed by chats column names, and all values come back as strings. The message ID
     * (index 0) is not included, and an unknown id gives an empty map.
     */
    public HashMap<String, String> getMessage(final int id) {
        HashMap<String, String> msg = new HashMap<>();
        String selectQuery = "SELECT * FROM " + CHAT_TABLE_NAME + " WHERE id=" + id;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount()>0) {

            msg.put(CHAT_PROFILE_ID  , cursor.getString(1));
            msg.put(CHAT_TYPE        , cursor.getString(2));
            msg.put(CHAT_MESSAGE     , cursor.getString(3));
            msg.put(CHAT_PHOTO       , cursor.getString(4));
            msg.put(CHAT_RECORD      , cursor.getString(5));
            msg.put(CHAT_FROM        , cursor.getString(6));
            msg.put(CHAT_TIME        , cursor.getString(7));
            msg.put(CHAT_STATUS      , cursor.getString(8));
        }

        cursor.close();
        db.close();
        return msg;
    }

    /**
     * ID is the primary key, so the loop sees at most one row. The result is null when no message
     * has this id.
     */
    public MsgResult getMessages(final int id) {

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + CHAT_TABLE_NAME + " WHERE id=" + id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        MsgResult msg = null;
        if (cursor.moveToFirst()) {
            do {
                msg = new MsgResult(
                        Integer.valueOf(cursor.getString(0)),
                        Integer.valueOf(cursor.getString(2)),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        Integer.valueOf(cursor.getString(6)),
                        cursor.getString(7),
                        Integer.valueOf(cursor.getString(8)));

              } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return msg;
    }

    public List<MsgResult> getAllMessages(int profileID) {
        List<MsgResult> msgList = new ArrayList<>();

        // A blank MsgResult always sits at index 0, so a profile's real messages start at index 1.
        // A profile with no messages gives a list of size 1.
        msgList.add(new MsgResult(0,0,"","","",0,"",0));

        SQLiteDatabase db = this.getReadableDatabase();

        // Messages are sorted by the SentTime text first and then by insertion ID. For example,
        // two messages with the same time and IDs 4 and 9 keep the order 4, 9.
        String selectQuery = "SELECT * FROM " + CHAT_TABLE_NAME + " WHERE " + CHAT_PROFILE_ID + "=" + profileID + " ORDER BY " + CHAT_TIME + " ASC, "+CHAT_ID+" ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {
                MsgResult msg = new MsgResult(
                        Integer.valueOf(cursor.getString(0)),
                        Integer.valueOf(cursor.getString(2)),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        Integer.valueOf(cursor.getString(6)),
                        cursor.getString(7),
                        Integer.valueOf(cursor.getString(8)));

                msgList.add(msg);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return msgList;
    }

    public List<ChatsResult> getAllProfile() {
        List<ChatsResult> chats = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Profiles ordered by the time of their latest message
        String selectQuery = "SELECT * FROM (" +
                " SELECT p.*, ( SELECT max(SentTime) FROM chats c" +
                " WHERE c.PID = p.ID ) as ord FROM profiles p ) ORDER BY ord DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Only indexes 0 to 6 are read, and index 5 is isRead. ConcvDate (index 7) and the
                // computed ord column are not passed on.
                ChatsResult chat = new ChatsResult(
                        Integer.valueOf(cursor.getString(0)),
                        cursor.getString(1),
                        cursor.getString(2),
                        Integer.valueOf(cursor.getString(3)),
                        Integer.valueOf(cursor.getString(4)),
                        Integer.valueOf(cursor.getString(5)),
                        cursor.getString(6));

                chats.add(chat);

            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();
        return chats;
    }

    public List<ChatsResult> getStatusProfile() {
        List<ChatsResult> status = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " +
                " " + STATUS_TABLE_NAME + " ";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // This uses the three-argument ChatsResult constructor, filled from the status
                // table's ID, Name and Photo.
                ChatsResult chat = new ChatsResult(
                        Integer.valueOf(cursor.getString(0)),
                        cursor.getString(1),
                        cursor.getString(2)) ;

                status.add(chat);

            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();
        return status;
    }

    /**
     * Here the last message is the one with the highest ID, which is the newest insert, not the
     * latest SentTime. For example, if ID 5 has "10:00" and ID 7 has "09:00", this returns ID 7,
     * while getAllMessages puts 7 before 5. The result is null when the profile has no messages.
     */
    public MsgResult getLastMessage(final int id) {
        MsgResult msg = null;
        String selectQuery = "SELECT * FROM " + CHAT_TABLE_NAME + " WHERE " + CHAT_PROFILE_ID + "=" + id + " ORDER BY " + CHAT_ID + " DESC LIMIT 1";


        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount()>0) {
            msg = new MsgResult(
                    Integer.valueOf(cursor.getString(0)),
                    Integer.valueOf(cursor.getString(2)),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    Integer.valueOf(cursor.getString(6)),
                    cursor.getString(7),
                    Integer.valueOf(cursor.getString(8)));

        }

        cursor.close();
        db.close();
        return msg;
    }

    /**
     * Every editable column is overwritten, so callers must pass the current values for fields
     * they don't mean to change. isRead is not touched here.
     */
    public void profileUpdate(final int id, String name, String photo, int isOnline, int isTyping,  String status, String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, name);
        values.put(PROFILE_PHOTO, photo);
        values.put(PROFILE_ONLINE, isOnline);
        values.put(PROFILE_TYPING, isTyping);
        values.put(PROFILE_STATUS, status);
        values.put(PROFILE_CONSV_DATE, time);

        db.update(PROFILE_TABLE_NAME, values,PROFILE_ID + " = ?", new String[]{String.valueOf(id)});

    }


    /**
     * Returns the number of rows changed, which is 1 when a message with this id exists and 0
     * otherwise. PID is not part of the update, so a message can't move to another profile this
     * way.
     */
    public int messageUpdate(final int id, int type, String message, String photo, String rec, int from, String time, int status) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(CHAT_TYPE     , type);
        values.put(CHAT_MESSAGE  , message);
        values.put(CHAT_PHOTO    , photo);
        values.put(CHAT_RECORD   , rec);
        values.put(CHAT_FROM     , from);
        values.put(CHAT_TIME     , time);
        values.put(CHAT_STATUS   , status);

        return db.update(CHAT_TABLE_NAME, values, CHAT_ID + " = ?",
                new String[]{String.valueOf(id)});
    }



    /**
     * The count comes from the cursor of a full SELECT over the profiles table.
     */
    public int getRowCount() {
        String countQuery = "SELECT  * FROM " + PROFILE_TABLE_NAME;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        db.close();
        cursor.close();
        return rowCount;

    }

    /**
     * Only the profiles table is emptied, and the chats and status tables keep their rows.
     */
    public void resetTables() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(PROFILE_TABLE_NAME, null, null);

        db.close();
    }




}
