/*
 * Sends this device's Firebase messaging token to the server whenever Firebase reports a token
 * refresh, paired with the user's stored session token. The refresh callback first fills
 * userSession and apiService through the app's component. Only if the network is up does it start
 * the upload, which runs on an IO thread. Its result and any error are both dropped, so a failed
 * upload is not retried here.
 */
package com.bridetia.api.firebase;

import io.reactivex.functions.Consumer;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Both fields stay null until inject runs at the start of onTokenRefresh, so updateToken must
     * only run after it.
     */
    UserSession userSession;
    ApiService apiService;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        ((App) getApplication()).getAppComponent().inject(this);

        if (NasimHelper.isNetworkAvailable(this)) {
            updateToken();
        }
    }

    private void updateToken() {
        String token = FirebaseInstanceId.getInstance().getToken();

        apiService.updateGoogleToken(userSession.getToken(), token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object t) throws Exception {
                        // result is ignored
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // errors are ignored
                    }
                });
    }
}
