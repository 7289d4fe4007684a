/*
 * Supplies the UserSession for the component; each call builds a new one from the static
 * App.context, so that field must already be set.
 */
package com.bridetia.app;

import android.content.Context;

import com.bridetia.db.UserSession;

public class AppModule {

    private Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    UserSession provideUserSession() {
        return new UserSession(App.context);
    }
}
