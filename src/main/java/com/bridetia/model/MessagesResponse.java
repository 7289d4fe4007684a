/*
 * Wraps a list of ChatMessage; the list is null until something fills it.
 */
package com.bridetia.model;

import java.util.List;

public class MessagesResponse {

    private List<ChatMessage> messages;

    public List<ChatMessage> getMessages() {
        return messages;
    }
}
