package com.bridetia.api.firebase;

import c.a.d.d_2;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {

    UserSession userSession;
    ApiService apiService;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        ((App) getApplication()).getComponent().inject(this);

        if (NasimHelper.isNetworkAvailable(this)) {
            updateToken();
        }
    }

    private void updateToken() {
        String token = FirebaseInstanceId.getInstance().getToken();

        apiService.updateGoogleToken(userSession.getUserToken(), token)
                .b(c.a.g.a_2.b())
                .a(c.a.a.b.a_2.a())
                .a(new d_2<Object>() {
                    @Override
                    public void a(Object t) throws Exception {
                        // result is ignored
                    }
                }, new d_2<Throwable>() {
                    @Override
                    public void a(Throwable t) throws Exception {
                        // errors are ignored
                    }
                });
    }
}
