/*
 * Holds one chat profile's values for the list and chat screens. Only the constructors set the
 * fields, and getters read them; there are no setters.
 */
package app.dalnodor.fakechat.model;

/**
 * One chat profile, as Database reads it from the profiles table.
 */
public class ChatsResult {

    private int id;
    private String name;
    private String photo;
    private int isOnline;
    private int isTyping;
    /**
     * ChatsListPage flips this between 1 and 0 on a long press.
     */
    private int isRead;
    private String status;

    public ChatsResult(int id, String name, String photo, int isOnline, int isTyping, int isRead, String status) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.isOnline = isOnline;
        this.isTyping = isTyping;
        this.isRead = isRead;
        this.status = status;
    }

    /**
     * The short form leaves the online, typing and read flags at 0 and the status at null.
     */
    public ChatsResult(int id, String name, String photo) {
        this.id = id;
        this.name = name;
        this.photo = photo;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public int getIsTyping() {
        return isTyping;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getStatus() {
        return status;
    }
}
