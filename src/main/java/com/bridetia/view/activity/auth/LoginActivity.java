/*
 * Runs a phone-number sign-in across three screens that fade in and out in place: phone entry,
 * code entry and, for accounts with no display name, name entry. submitPhone validates the input
 * and goes through ensureSmsPermission, which may ask for RECEIVE_SMS before requestCode asks
 * apiService to send a code. A local broadcast receiver can fill the code field, and its text
 * watcher then submits the code. submitCode either stores the returned user through saveUser and
 * finishes with RESULT_OK, or keeps it in pendingUser until submitName sends a name. A two-minute
 * countdown, restarted whenever the code screen shows, sets canResend.
 */
package com.bridetia.view.activity.auth;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.model.ApiResult;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.activity.other.TermsActivity;
import com.bridetia.view.activity.selection.SelectCountryCodeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;
import android.support.v4.content.ContextCompat;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Ends with RESULT_OK only after a user has been written to UserSession, so callers can read
 * success from the result code.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Passed as the type argument of apiService.login. The resend dialog can choose this or
     * callVerifyType; every other path asks for an SMS.
     */
    private final String smsVerifyType = "sms"; //get sms
    private final String callVerifyType = "call"; // get call
    /**
     * Field-injected in onCreate. Every use of the injected fields sits in listeners or Rx
     * callbacks, and these run after that.
     */
    @Inject
    UserSession userDao;
    @Inject
    ApiService apiService;
    View emailPhoneLayout;
    ImageView backgroundImage;
    View emailPhoneNextButton;
    EditText phoneEdit;
    CheckBox termsCheckBox;
    View termsLayout;
    View nameLayout;
    EditText nameEdit;
    View nameNextButton;
    /**
     * Set true only by the countdown when it runs out. It is cleared when a code is requested
     * again and checked before the resend dialog opens.
     */
    boolean canResend = false;
    /**
     * One Calendar is reused by every countdown. Only its minute, second and millisecond fields
     * are reset, so only the minute value decides when the countdown ends.
     */
    Calendar countdownTime;
    int screenWidth;
    /**
     * Dialing prefix joined in front of the phone field for both login and verifyLogin. It is
     * replaced by the value returned from the country picker.
     */
    String countryCode = "+98";
    TextView countryCodeText;
    // count down
    private Handler handler = new Handler();
    private Runnable countdownRunnable;
    View codeLayout;
    TextView resendCodeView;
    View codeNextButton;
    EditText codeEdit;
    /**
     * Null until registerSmsReceiver first runs. It is unregistered and replaced on each later
     * run, and unregistered again in onDestroy.
     */
    private BroadcastReceiver smsReceiver;

    /**
     * Holds the verified user between submitCode and submitName when the server returned an empty
     * display name.
     */
    private UserModel pendingUser;

    public LoginActivity() {
        countdownTime = Calendar.getInstance();
    }

    /**
     * Copies each profile field of the user into the injected UserSession. Both sign-in paths call
     * it just before finishing.
     */
    private void saveUser(UserModel user) {
        userDao.setUserId(user.getUserID());
        userDao.setUserNasimId(user.getUserNasimID());
        userDao.setUsername(user.getUsername());
        userDao.setUserDisplayName(user.getUserDisplayName());
        userDao.setPhoneNumber(user.getPhoneNumber());
        userDao.setBio(user.getBio());
        userDao.setAvatarUrl(user.getAvatarUrl());
    }

    /**
     * Hides the phone screen, shows a progress dialog and asks the server for a code for the full
     * number. The request runs on the io scheduler and its result is handled on the main thread.
     */
    private void requestCode(final String type) {
        hideEmailPhoneLayout();

        final Dialog dialog = NasimHelper.createProgressDialog(this, "یه لحظه...");
        dialog.show();


        apiService.login(countryCode + phoneEdit.getText().toString(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // A "Blocked" reply is thrown so that RxJava routes it into the error
                        // consumer below. That consumer tells it apart from other failures by its
                        // message and cancels the dialog there.
                        if (s.equals("Blocked")) {
                            throw new Exception(s);
                        }
                        dialog.cancel();
                        // Each new code request locks resending until the countdown started by
                        // showCodeLayout ends.
                        canResend = false;
                        showCodeLayout();
                    }
                }, new Consumer<Throwable>() { // error
                    @Override
                    public void accept(final Throwable e) throws Exception {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.cancel();
                                // On any failure the phone screen comes back so the user can try
                                // again.
                                showEmailPhoneLayout();
                                if ("Blocked".equals(e.getMessage()))
                                    NasimHelper.showToast(LoginActivity.this, "دسترسی شما به نسیم موقتاً محدود شده!");
                                else
                                    NasimHelper.showToast(LoginActivity.this, "خطا در ارسال کد فعالسازی");
                            }
                        });

                    }
                });
    }

    /**
     * Checks in order: network, terms accepted, then a phone number of exactly ten characters that
     * NasimHelper.isPhoneNumber accepts. The first failing check shows its toast and stops.
     * Passing all three leads to the permission step, which ends in requestCode.
     */
    private void submitPhone() {
        hideKeyboard();
        if (NasimHelper.isNetworkAvailable(LoginActivity.this)) {
            if (termsCheckBox.isChecked()) {
                // The text watcher on phoneEdit removes a lone leading zero, so the ten characters
                // are the number without it. For example, "+98" plus ten digits gives the server a
                // thirteen-character string.
                if (NasimHelper.isPhoneNumber(phoneEdit.getText().toString()) && phoneEdit.getText().length() == 10) {
                    ensureSmsPermission();
                } else {
                    NasimHelper.showToast(this, "شماره موبایل معتبر وارد کن!");
                }
            } else {
                NasimHelper.showToast(this, "لطفا قوانین نسیم رو مطالعه و تایید کنید.");
            }
        } else {
            NasimHelper.showToast(this, "خطا در اتصال به اینترنت!");
        }

    }

    /**
     * Blank or whitespace-only names are rejected. Otherwise the trimmed name is sent for
     * pendingUser, with the other profile arguments left empty.
     */
    private void submitName() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            NasimHelper.showToast(this, "نمیشه اسم نداشته باشی!");
        } else {
            hideNameLayout();
            hideKeyboard();

            final Dialog dialog = NasimHelper.createProgressDialog(this, "یه لحظه...");
            dialog.show();

            apiService.updateProfile(pendingUser.getUserNasimID(), "", nameEdit.getText().toString().trim(), "", "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ArrayList<ApiResult>>() {
                        @Override
                        public void accept(ArrayList<ApiResult> results) throws Exception {
                            // Only a first result whose status is "update" counts as success. Any
                            // other status, or an empty list (where get(0) throws), ends in the
                            // error consumer.
                            if (!results.get(0).getStatus().equals("update")) throw new Exception("ex");
                            // The local copy takes the name only after the server confirms it, so
                            // saveUser stores what the server holds.
                            pendingUser.setUserDisplayName(nameEdit.getText().toString().trim());
                            saveUser(pendingUser);
                            setResult(Activity.RESULT_OK);
                            finish();
                            dialog.cancel();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            e.toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.cancel();
                                    showNameLayout();
                                    NasimHelper.showToast(LoginActivity.this, "خطا در ارسال اطلاعات :(");
                                }
                            });
                        }
                    });

        }
    }

    /**
     * Requires at least five characters. The code watcher submits at exactly five, while the
     * button and the editor action reach here with any length.
     */
    private void submitCode() {
        if (codeEdit.getText().toString().length() < 5) {
            NasimHelper.showToast(this, "کد رو وارد کن");
        } else {
            hideKeyboard();
            hideCodeLayout();
            final Dialog dialog = NasimHelper.createProgressDialog(LoginActivity.this, "یه لحظه...");
            dialog.show();
            // Verifies the code for the same full number that requestCode used. countryCode and
            // the phone field are read again here, so they must not change in between.
            apiService.verifyLogin(countryCode + phoneEdit.getText().toString(), codeEdit.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ArrayList<UserModel>>() {
                        @Override
                        public void accept(final ArrayList<UserModel> users) throws Exception {
                            // A null or empty list means the code was rejected; otherwise the
                            // first element is the signed-in user.
                            if (users != null && users.size() > 0) {
                                dialog.cancel();
                                // An empty display name means the account has no name yet. The
                                // user is kept in pendingUser and the name screen is shown instead
                                // of finishing.
                                if (users.get(0).getUserDisplayName().isEmpty()) {
                                    pendingUser = users.get(0);
                                    showNameLayout();
                                } else {
                                    saveUser(users.get(0));
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            } else {
                                dialog.cancel();
                                // Showing the code screen again also restarts the countdown,
                                // because showCodeLayout calls startCountdown.
                                showCodeLayout();
                                NasimHelper.showToast(LoginActivity.this, "کد وارد شده صحیح نیست!");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        // if error
                        @Override
                        public void accept(Throwable e) throws Exception {
                            e.toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.cancel();
                                    showCodeLayout();
                                    NasimHelper.showToast(LoginActivity.this, "مشکلی در ارسال اطلاعات بوجود اومد!");
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Opened from the resend link once it is active. Each choice checks the network, hides the
     * code screen and calls requestCode with its type; on success that shows the code screen and
     * restarts the countdown.
     */
    private void showVerifyTypeDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verifry_type);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // sms
        dialog.findViewById(R.id.send_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NasimHelper.isNetworkAvailable(LoginActivity.this)) {
                    hideCodeLayout();
                    requestCode(smsVerifyType);
                    dialog.dismiss();
                } else
                    NasimHelper.showToast(LoginActivity.this, "خطا در اتصال به اینترنت!");

            }
        });
        // call
        dialog.findViewById(R.id.get_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NasimHelper.isNetworkAvailable(LoginActivity.this)) {
                    hideCodeLayout();
                    requestCode(callVerifyType);
                    dialog.dismiss();
                } else
                    NasimHelper.showToast(LoginActivity.this, "خطا در اتصال به اینترنت!");
            }
        });
        // cancel
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Listens for the local broadcast action CODE_BROADCAST and puts its INTENT_CODE extra into
     * codeEdit. That text change fires the code watcher, which submits a five-character code.
     */
    private void registerSmsReceiver() {
        try {
            // a code asked again replaces the receiver of the last request
            LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
            smsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getExtras() != null) {
                        String code = intent.getStringExtra("INTENT_CODE");
                        codeEdit.setText(code);
                    }
                }
            };
            IntentFilter smsFilter = new IntentFilter("CODE_BROADCAST");
            LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, smsFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //show hide layouts
    private void hideEmailPhoneLayout() {
        // Fades the view out over 150 ms and sets it GONE only when the animation ends, so it
        // keeps its space until the fade finishes.
        emailPhoneLayout.animate().alpha(0.0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                emailPhoneLayout.setVisibility(View.GONE);
            }
        }).start();
    }

    private void showEmailPhoneLayout() {
        // The view must be VISIBLE before the fade-in starts, since a GONE view is not drawn
        // during the animation.
        emailPhoneLayout.setVisibility(View.VISIBLE);
        emailPhoneLayout.animate().alpha(1.0f).setDuration(150).start();
    }

    private void hideCodeLayout() {
        codeLayout.animate().alpha(0.0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                codeLayout.setVisibility(View.GONE);
            }
        }).start();
    }

    private void showCodeLayout() {
        // Each time the code screen appears, the resend countdown starts again from two minutes.
        startCountdown();
        codeLayout.setVisibility(View.VISIBLE);
        codeLayout.animate().alpha(1.0f).setDuration(150).start();
        codeEdit.requestFocus();
    }

    private void hideNameLayout() {
        nameLayout.animate().alpha(0.0f).setDuration(150).start();
        // Sets GONE after a delay equal to the 150 ms animation, instead of using an end action.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nameLayout.setVisibility(View.GONE);
            }
        }, 150);
    }

    private void showNameLayout() {
        nameLayout.setVisibility(View.VISIBLE);
        nameLayout.animate().alpha(1.0f).setDuration(150).start();
    }

    /**
     * Exceptions are printed and swallowed, so callers carry on with their flow.
     */
    private void hideKeyboard() {
        try {
            // only when a view has focus
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run after setContentView. The phone and code fields are cast to TextInputEditText and
     * get the same asset font, so the layout must supply that type.
     */
    private void bindViews() {
        resendCodeView = (TextView) findViewById(R.id.resendCode);
        codeLayout = findViewById(R.id.enter_code);
        emailPhoneLayout = findViewById(R.id.set_email_phone);
        backgroundImage = (ImageView) findViewById(R.id.background);
        emailPhoneNextButton = findViewById(R.id.email_phone_next);
        termsCheckBox = (CheckBox) findViewById(R.id.termsCheck);
        termsLayout = findViewById(R.id.terms);
        nameLayout = findViewById(R.id.set_name);
        nameNextButton = findViewById(R.id.set_name_next);
        codeNextButton = findViewById(R.id.enter_code_next);
        countryCodeText = (TextView) findViewById(R.id.countryCodeTx);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        phoneEdit = (TextInputEditText) findViewById(R.id.edit_phone);
        phoneEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFa.ttf"));
        codeEdit = (TextInputEditText) findViewById(R.id.editCode);
        codeEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFa.ttf"));
    }

    /**
     * Counts down from 2:00 once a second by moving the shared Calendar back 1000 ms per tick. The
     * ticks show 02:00, 01:59 … 00:00. One more step wraps the minute to 59, which is above 2, so
     * the next tick shows the resend text and sets canResend, about 121 seconds after the start.
     */
    private void startCountdown() {
        countdownTime.set(Calendar.MINUTE, 2);
        countdownTime.set(Calendar.SECOND, 0);
        countdownTime.set(Calendar.MILLISECOND, 0);
        // Cancels any countdown still pending from an earlier code screen, so two runnables never
        // tick the same Calendar.
        stopCountdown();
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (countdownTime.get(Calendar.MINUTE) > 2) {
                    resendCodeView.setText("ارسال مجدد کد فعالسازی");
                    canResend = true;
                    stopCountdown();
                } else {
                    canResend = false;
                    String second;
                    // Pads seconds below ten; for example, minute 1 and second 5 read as 01:05.
                    // The minute here never exceeds 2, so its leading zero is part of the literal.
                    if (countdownTime.get(Calendar.SECOND) < 10)
                        second = "0" + countdownTime.get(Calendar.SECOND);
                    else
                        second = "" + countdownTime.get(Calendar.SECOND);
                    resendCodeView.setText("ارسال مجدد کد تا 0" + countdownTime.get(Calendar.MINUTE) + ":" + second);
                }
                countdownTime.setTimeInMillis(countdownTime.getTimeInMillis() - 1000);
                handler.postDelayed(countdownRunnable, 1000);
            }
        };
        // The first tick runs at once on the calling thread; later ticks come through handler.
        countdownRunnable.run();
    }

    /**
     * Clearing the field lets startCountdown install a fresh runnable.
     */
    private void stopCountdown() {
        handler.removeCallbacks(countdownRunnable);
        countdownRunnable = null;
    }

    /**
     * Explains the SMS permission before the system prompt. Accept dismisses the dialog and asks
     * for RECEIVE_SMS with request code 1234, which onRequestPermissionsResult handles. Cancelling
     * by back or outside touch requests an SMS code at once, with no receiver registered. dismiss
     * does not fire the cancel listener, so the accept path requests only one code.
     */
    public void showReadSmsDialog() {
        final Dialog dialog = new Dialog(LoginActivity.this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_request_read_sms);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // accept
        TextView accept = (TextView) dialog.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marshmallow+
                List<String> neededPermissions = new ArrayList<>();
                neededPermissions.add(Manifest.permission.RECEIVE_SMS);
                requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]), 1234);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestCode(smsVerifyType);
            }
        });
        dialog.show();
    }

    /**
     * When RECEIVE_SMS is not granted on M and above, the explanation dialog decides the next
     * step. Otherwise the receiver is registered and an SMS code is requested.
     */
    public void ensureSmsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int receiveSms = checkSelfPermission(Manifest.permission.RECEIVE_SMS);
            List<String> neededPermissions = new ArrayList<>();
            if (receiveSms != PackageManager.PERMISSION_GRANTED)
                neededPermissions.add(Manifest.permission.RECEIVE_SMS);

            if (!neededPermissions.isEmpty()) {
                showReadSmsDialog();
            } else {
                registerSmsReceiver();
                requestCode(smsVerifyType);
            }
        } else {
            // Android Pre Marshmallow
            registerSmsReceiver();
            requestCode(smsVerifyType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 654 is the request code used when opening SelectCountryCodeActivity below. Results with
        // any other code, or not OK, are ignored.
        if (requestCode == 654 && resultCode == Activity.RESULT_OK) {
            countryCode = data.getStringExtra("code");
            String countryName = data.getStringExtra("name");
            // Names longer than five characters are cut to their first four, so "Germany" becomes
            // "Germ"; a five-character name stays whole.
            if (countryName.length() > 5) {
                countryName = countryName.substring(0, 4);
            }
            // Drops the plus sign and places it after the digits; for example, "+12" with "Abcd"
            // shows "12+ Abcd".
            countryCodeText.setText(countryCode.replace("+", "") + "+ " + countryName);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the window draws behind a transparent status bar, with flags that let
        // content extend to full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_login);
        bindViews();

        // The pattern background is loaded by Glide and tinted below with softBlue in MULTIPLY
        // mode. Injection follows on the next line, before any listener can use apiService or
        // userDao.
        Glide.with(this).load(R.drawable.pattern).centerCrop().into((backgroundImage));
        ((App) getApplication()).getAppComponent().inject(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        backgroundImage.setColorFilter(ContextCompat.getColor(this, R.color.softBlue), PorterDuff.Mode.MULTIPLY);


        // The phone field's IME action submits and returns true, which consumes the action.
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitPhone();
                return true;
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A first character of 0 is cleared at once. This keeps the field to the number
                // without its leading zero, which the ten-character check in submitPhone expects.
                if (phoneEdit.getText().toString().length() == 1 && phoneEdit.getText().toString().startsWith("0"))
                    phoneEdit.setText("");
            }
        });

        //btn
        emailPhoneNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPhone();
            }
        });
        //btn
        codeNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NasimHelper.isNetworkAvailable(LoginActivity.this))
                    submitCode();
                else
                    NasimHelper.showToast(LoginActivity.this, "خطا در اتصال به اینترنت!");
            }
        });
        // Returning false lets the default IME handling continue after submitting.
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (NasimHelper.isNetworkAvailable(LoginActivity.this))
                    submitCode();
                else
                    NasimHelper.showToast(LoginActivity.this, "خطا در اتصال به اینترنت!");

                return false;
            }
        });
        // ended by text change
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submits automatically once the code is exactly five characters, whether typed or
                // filled by the SMS receiver. When offline it only shows a toast and leaves the
                // code screen in place.
                if (codeEdit.getText().toString().length() == 5) {
                    if (NasimHelper.isNetworkAvailable(LoginActivity.this)) {
                        hideKeyboard();
                        submitCode();
                    } else
                        NasimHelper.showToast(LoginActivity.this, "خطا در اتصال به اینترنت!");
                }
            }
        });
        // The whole terms row toggles the checkbox, while the terms text opens TermsActivity.
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsCheckBox.setChecked(!termsCheckBox.isChecked());
            }
        });
        findViewById(R.id.termsTx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, TermsActivity.class));
            }
        });
        //btn
        nameNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NasimHelper.isNetworkAvailable(LoginActivity.this))
                    submitName();
                else
                    NasimHelper.showToast(LoginActivity.this, "خطا در اتصال به اینترنت!");
            }
        });
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (NasimHelper.isNetworkAvailable(LoginActivity.this))
                    submitName();
                else
                    NasimHelper.showToast(LoginActivity.this, "خطا در اتصال به اینترنت!");
                return false;
            }
        });

        // Clicks do nothing until the countdown has set canResend.
        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canResend) {
                    if (NasimHelper.isNetworkAvailable(LoginActivity.this))
                        showVerifyTypeDialog();
                    else
                        NasimHelper.showToast(LoginActivity.this, "خطا در اتصال به اینترنت!");
                }
            }
        });

        countryCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 654 ties this launch to the branch in onActivityResult.
                startActivityForResult(new Intent(LoginActivity.this, SelectCountryCodeActivity.class), 654);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the code receiver so that later broadcasts no longer write into this activity's
        // views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // 1234 matches the request made from showReadSmsDialog; all other codes go to the
        // superclass.
        switch (requestCode) {
            case 1234:
                boolean readSmsPermissionGranted = true;
                // Any denied entry clears the flag, so the receiver is registered only when no
                // entry was denied.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        readSmsPermissionGranted = false;
                    }
                }
                if (readSmsPermissionGranted) {
                    registerSmsReceiver();
                }
                // An SMS code is requested either way; without the permission the user types the
                // code in.
                requestCode(smsVerifyType);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
