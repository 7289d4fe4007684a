/*
 * Wraps a list of NotificationModel from the db package; the getter returns the stored list
 * itself.
 */
package com.bridetia.model;

import com.bridetia.db.NotificationModel;

import java.util.List;

public class NotificationsResponse {

    private List<NotificationModel> notifications;

    public List<NotificationModel> getNotifications() {
        return notifications;
    }
}
