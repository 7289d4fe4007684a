/*
 * Runs the privacy screen: a pass-code lock switch with a change-password row, a link to blocked
 * users, and three mutually exclusive private-message levels kept on the server. onCreate injects
 * the UserSession and ApiService; onCreateView builds the view once, seeds the switch from the
 * store, and then calls loadPrivacyState to fetch the saved level. Picking a level checks its box
 * at once and calls setPrivateLevel, whose failure path reloads the server state. Turning the lock
 * on without a stored pass code starts ResetPassCodeActivity with request code 666, and
 * onActivityResult completes the enabling when that activity returns RESULT_OK.
 */
package com.bridetia.view.fragment.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.model.ApiResult;
import com.bridetia.model.StatusResponse;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.auth.ResetPassCodeActivity;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment2.SubCategoryFragment;

import java.util.ArrayList;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PrivacySettingsFragment extends BaseFragment {

    public static PrivacySettingsFragment newInstance() {
        PrivacySettingsFragment fragment = new PrivacySettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Injected in onCreate; supplies the token sent with every request and holds the pass-code
     * flags that the switch reads and writes.
     */
    UserSession settingsStore;
    ApiService apiService;


    View rootView;
    SwitchCompat passCodeSwitch;
    TextView changePasswordText;
    TextView changePasswordIcon;
    View passCodeLayout;

    /**
     * The three rows and their boxes stand, in order, for the level codes "0", "1" and "2", both
     * when a choice is sent and when the saved level is read back.
     */
    View privateLevel1Layout;
    View privateLevel2Layout;
    View privateLevel3Layout;
    CheckBox privateCheck1;
    CheckBox privateCheck2;
    CheckBox privateCheck3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).getAppComponent().inject(this);
        if (getArguments() != null) {

        }
    }

    /**
     * Sends the chosen level code together with the session token. When the network check fails,
     * nothing is sent, and the boxes keep the choice the click already made.
     */
    private void setPrivateLevel(String level) {
        if (NasimHelper.isNetworkAvailable(getContext())) {
            apiService.getPrivateProfile(settingsStore.getToken(), level)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ArrayList<ApiResult>>() {
                        @Override
                        public void accept(ArrayList<ApiResult> apiResults) throws Exception {
                            // Success only reads the first result's status and changes no view. An
                            // empty list makes get(0) throw, and RxJava 2 passes that to the error
                            // consumer below.
                            apiResults.get(0).getStatus();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.toString();
                            if (getActivity() == null) return; // the screen was left
                            NasimHelper.showToast(getActivity(), "خطا در ارسال اطلاعات :(");
                            loadPrivacyState(); // the boxes show the level that is saved
                        }
                    });
        }
    }

    /**
     * Shows a progress dialog, fetches the profile status, and checks exactly one box for "0", "1"
     * or "2"; any other status leaves the boxes as they were. The dialog is dismissed on success,
     * on error while the fragment is attached, and immediately when offline.
     */
    private void loadPrivacyState() {
        final Dialog dialog = NasimHelper.showProgressDialog(getActivity(), "در حال دریافت اطلاعات...");
        dialog.show();
        if (NasimHelper.isNetworkAvailable(getActivity())) {
            apiService.getProfile(settingsStore.getToken(), "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<StatusResponse>() {
                        @Override
                        public void accept(StatusResponse statusResponse) throws Exception {
                            dialog.dismiss();
                            switch (statusResponse.getStatus()) {
                                case "0":
                                    privateCheck1.setChecked(true);
                                    privateCheck2.setChecked(false);
                                    privateCheck3.setChecked(false);

                                    break;
                                case "1":
                                    privateCheck1.setChecked(false);
                                    privateCheck2.setChecked(true);
                                    privateCheck3.setChecked(false);
                                    break;
                                case "2":
                                    privateCheck1.setChecked(false);
                                    privateCheck2.setChecked(false);
                                    privateCheck3.setChecked(true);
                                    break;
                            }


                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (getActivity() == null) return; // the screen was left
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();

                                }
                            });


                        }
                    });
        } else {
            dialog.dismiss();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only code 666, which both the switch and the change-password row use. A
        // cancelled result changes nothing here, so the switch stays off as its listener left it.
        if (requestCode == 666) {
            if (resultCode == Activity.RESULT_OK) {
                settingsStore.setPassCodeEnabled(true);
                // The Handler is created on the main thread, so this posted runnable sets the
                // unlocked flag there 1000 ms later, whether or not this screen is still showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        settingsStore.setPassCodeUnlocked(true);
                    }
                }, 1000);


                // Checking the switch fires its listener with isChecked true, which tests
                // getPassCode again. If a code is stored, it repeats the recolouring and the
                // enable below; if not, it turns the switch back off and starts
                // ResetPassCodeActivity once more.
                passCodeSwitch.setChecked(true);
                changePasswordText.setTextColor(getResources().getColor(R.color.softBlack));
                changePasswordIcon.setTextColor(getResources().getColor(R.color.softBlack));

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Listeners and the server load run only on the first inflation; later calls return the
        // cached view without fetching the privacy level again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings_privacy, container, false);

            passCodeLayout = rootView.findViewById(R.id.pass_code_lock);
            passCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row flips the switch, which runs the same listener as touching
                    // the switch directly.
                    passCodeSwitch.setChecked(!passCodeSwitch.isChecked());
                }
            });
            changePasswordText = (TextView) rootView.findViewById(R.id.change_password);
            changePasswordIcon = (TextView) rootView.findViewById(R.id.icon_change_password);

            passCodeSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_pass_code_lock);
            // The switch is seeded before its listener is attached, so this first setChecked
            // writes nothing to the store and starts no activity.
            passCodeSwitch.setChecked(settingsStore.isPassCodeEnabled());

            // Only the enabled state recolours the password row here; when the lock is off, the
            // colours stay as the layout inflated them.
            if (settingsStore.isPassCodeEnabled()) {
                changePasswordText.setTextColor(getResources().getColor(R.color.softBlack));
                changePasswordIcon.setTextColor(getResources().getColor(R.color.softBlack));

            }


            passCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Trace with no stored pass code: turning the switch on immediately turns it
                    // back off, which re-enters this listener with false, greys the row and stores
                    // the lock as disabled, and then ResetPassCodeActivity is started. With a
                    // stored code, the lock is enabled in place. Turning it off greys the row with
                    // silver2 and stores it as disabled.
                    if (isChecked) {
                        if (settingsStore.getPassCode() == null) {
                            passCodeSwitch.setChecked(false);
                            startActivityForResult(new Intent(getActivity(), ResetPassCodeActivity.class), 666);
                        } else {
                            changePasswordText.setTextColor(getResources().getColor(R.color.softBlack));
                            changePasswordIcon.setTextColor(getResources().getColor(R.color.softBlack));
                            settingsStore.setPassCodeEnabled(true);
                        }
                    } else {
                        changePasswordText.setTextColor(getResources().getColor(R.color.silver2));
                        changePasswordIcon.setTextColor(getResources().getColor(R.color.silver2));
                        settingsStore.setPassCodeEnabled(false);
                    }
                }
            });

            rootView.findViewById(R.id.change_password_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Changing the password works only while the lock is on; otherwise the tap
                    // does nothing. The result returns through the same code 666, so a successful
                    // change also passes through the enabling steps in onActivityResult.
                    if (passCodeSwitch.isChecked()) {
                        startActivityForResult(new Intent(getActivity(), ResetPassCodeActivity.class), 666);
                    }
                }
            });

            rootView.findViewById(R.id.blocked_users).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigator.pushFragment(SubCategoryFragment.newInstance("TYPE_BLOCKED", ""));

                }
            });
            privateLevel1Layout = rootView.findViewById(R.id.privateMassageLevel1);
            privateLevel2Layout = rootView.findViewById(R.id.privateMassageLevel2);
            privateLevel3Layout = rootView.findViewById(R.id.privateMassageLevel3);
            privateCheck1 = (CheckBox) rootView.findViewById(R.id.privateMassageCheck1);
            privateCheck2 = (CheckBox) rootView.findViewById(R.id.privateMassageCheck2);
            privateCheck3 = (CheckBox) rootView.findViewById(R.id.privateMassageCheck3);

            // Each level row checks its own box and clears the other two before the request is
            // sent, so the screen shows the new level at once. Only setPrivateLevel's error path
            // brings the boxes back to the saved level.
            privateLevel1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    privateCheck1.setChecked(true);
                    privateCheck2.setChecked(false);
                    privateCheck3.setChecked(false);
                    setPrivateLevel("0");
                }
            });
            privateLevel2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    privateCheck2.setChecked(true);
                    privateCheck1.setChecked(false);
                    privateCheck3.setChecked(false);
                    setPrivateLevel("1");

                }
            });
            privateLevel3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    privateCheck3.setChecked(true);
                    privateCheck1.setChecked(false);
                    privateCheck2.setChecked(false);
                    setPrivateLevel("2");

                }
            });

            rootView.findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
            // The load is started after every checkbox has been found, because its success
            // consumer writes to privateCheck1 through privateCheck3.
            loadPrivacyState();

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
