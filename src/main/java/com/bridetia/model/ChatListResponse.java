/*
 * Wraps the chats list; it is null if never filled, so callers must check it.
 */
package com.bridetia.model;

import java.util.List;

public class ChatListResponse {

    private List<Chat> chats;

    public List<Chat> getChats() {
        return chats;
    }
}
