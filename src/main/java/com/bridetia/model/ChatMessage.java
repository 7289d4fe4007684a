/*
 * Mutable chat message whose setters store their argument unchanged. toUserId can be written, but
 * this class has no getter for it.
 */
package com.bridetia.model;

public class ChatMessage {

    private String id;
    private String message;
    // sender id: written by setFromUserId()
    private String userId;
    private String toUserId;
    // time shown under the bubble: written by setTime()
    private String info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserId() {
        return userId;
    }

    public void setFromUserId(String fromUserId) {
        this.userId = fromUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getInfo() {
        return info;
    }

    /**
     * The time string is kept as given; no parsing or formatting happens here.
     */
    public void setTime(String time) {
        this.info = time;
    }
}
