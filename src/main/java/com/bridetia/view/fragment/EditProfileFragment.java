/*
 * Lets the user edit their display name, username and bio, pick a new avatar, or log out. The send
 * button's listener checks the fields, then updateProfile posts them through apiService; on an
 * "update" status it copies the values into userSession and leaves the screen. The camera button
 * opens SelectImageActivity with request code 717. onActivityResult starts ImageResizeTask, which
 * writes a 256x256 JPEG to the cache directory and then calls uploadAvatar. progressDialog is
 * shared by the resize task and the upload, so one dialog stays open across both steps.
 */
package com.bridetia.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.bridetia.R;
import com.bridetia.model.ApiResult;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.auth.LoginActivity;
import com.bridetia.view.activity.selection.SelectImageActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EditProfileFragment extends BaseFragment {

    /**
     * Set by injection in onCreate, so this and userSession are null before onCreate has run.
     */
    ApiService apiService;

    UserSession userSession;

    EditText nameEdit, usernameEdit, bioEdit;

    /**
     * Cached across view recreation: onCreateView inflates and wires the layout only while this is
     * null, so a returning fragment reuses the same views and their edited text.
     */
    View rootView;

    ImageView avatarView;

    /**
     * selectedImagePath is the file returned by the selector. tempImagePath is the cropped JPEG in
     * the cache directory. It is null when the picture can't be decoded or the temp file can't be
     * created, and onPostExecute then skips the upload.
     */
    String selectedImagePath, tempImagePath;

    /**
     * Opened in ImageResizeTask.onPreExecute and dismissed either in onPostExecute when there is
     * nothing to send, or by one of uploadAvatar's callbacks.
     */
    Dialog progressDialog;




    /**
     * Sends the session token, the three fields and an empty last argument. Because of
     * subscribeOn(io) and observeOn(main), both callbacks run on the UI thread. Only the first
     * result's status is read.
     */
    private void updateProfile(final String name, final String username, final String bio) {

        final Dialog dialog = NasimHelper.showProgressDialog(getContext(), "یه لحظه...");

        dialog.show();

        apiService.updateProfile(
                userSession.getToken(),
                username,
                name,
                bio, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ApiResult>>() {
                    @Override
                    public void accept(ArrayList<ApiResult> apiResults) throws Exception {

                        // The session copies are updated before onBackPressed, so the screen shown
                        // next reads the new values from userSession.
                        if (apiResults.get(0).getStatus().equals("update")) {
                            userSession.setBio(bio);
                            userSession.setUserDisplayName(name);
                            userSession.setUsername(username);

                            NasimHelper.showToast(getActivity(), "نمایه با موفقیت ویرایش شد");

                            getActivity().onBackPressed();

                        } else if (apiResults.get(0).getStatus().equals("username_is_available")) {
                            NasimHelper.showToast(getActivity(), "این نام‌کاربری قبلا انتخاب شده!");

                            usernameEdit.requestFocus();
                        }

                        // Runs for every status, including after onBackPressed has popped the
                        // screen.
                        dialog.cancel();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        throwable.toString();

                        if (getActivity() == null) return; // the screen was left
                        // The callback already runs on the main thread through observeOn, and
                        // runOnUiThread runs the block at once when called from the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                dialog.cancel();

                                NasimHelper.showToast(getActivity(), "خطا در ارسال اطلاعات :(");

                            }
                        });

                    }
                });

    }

    /**
     * Takes no arguments; all shown values come from userSession when the view is built.
     */
    public static EditProfileFragment newInstance()
    {

        return new EditProfileFragment();
    }

    /**
     * Only the exit button is wired here. The session is cleared and the navigator is reset before
     * LoginActivity starts with code 998. That request goes through the activity, so its result
     * reaches the activity's onActivityResult, not this fragment's.
     */
    private void showLogoutDialog() {

        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_logout);

        dialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userSession.clearSession();

                dialog.cancel();

                navigator.resetFragments();

                navigator.switchTab(4);

                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 998);
            }
        });

        dialog.show();

    }

    /**
     * Decodes and shrinks the picked image on a background thread, then calls uploadAvatar from
     * onPostExecute on the main thread. It reads selectedImagePath and writes tempImagePath on the
     * enclosing fragment.
     */
    private class ImageResizeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = NasimHelper.showProgressDialog(getActivity(), "در حال ارسال اطلاعات...");
            progressDialog.show();
        }

        /**
         * Takes the centred square whose side is the shorter edge, then scales it to the requested
         * size. For example, a 1200x800 source is cropped from x = 1200/2 - 800/2 = 200 to an
         * 800x800 square, and a scale of 256/800 = 0.32 gives 256x256. The source bitmap is
         * recycled, so the caller must use only the returned bitmap.
         */
        private Bitmap cropAndScale(Bitmap source, int scaleWidthSize, int scaleHeightSize) {

            //create a square crop bitmap
            Bitmap bmp;
            if (source.getWidth() >= source.getHeight()) {
                bmp = Bitmap.createBitmap(
                        source,
                        source.getWidth() / 2 - source.getHeight() / 2,
                        0,
                        source.getHeight(),
                        source.getHeight()
                );
            } else {
                bmp = Bitmap.createBitmap(
                        source,
                        0,
                        source.getHeight() / 2 - source.getWidth() / 2,
                        source.getWidth(),
                        source.getWidth()
                );
            }

            int width = bmp.getWidth();
            int height = bmp.getHeight();

            //scale the bitmap
            float scaleWidth = ((float) scaleWidthSize) / width;
            float scaleHeight = ((float) scaleHeightSize) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
            source.recycle();
            return resizedBitmap;

        }

        // decode input image and crop, scale and compress it then save it in cache directory
        protected Void processImage(Void... voids) {
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 keeps full colour depth through the crop and scale, before JPEG
                // compression.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap sourceImage = BitmapFactory.decodeFile(selectedImagePath, options);
                // Cleared before the null check, so a file that fails to decode can't leave an
                // earlier run's path set for onPostExecute to upload.
                tempImagePath = null;
                if (sourceImage == null) return null; // not a picture: nothing is sent

                File cacheDir = getActivity().getCacheDir();
                // The current time in milliseconds is the name prefix, and createTempFile adds a
                // unique part, so repeated picks write separate files.
                File image = File.createTempFile(System.currentTimeMillis() + "", ".jpg", cacheDir);

                tempImagePath = image.getAbsolutePath();

                FileOutputStream fileOutputStream = new FileOutputStream(image);

                // The decoded bitmap is replaced by the 256x256 result; cropAndScale has recycled
                // the original.
                sourceImage = cropAndScale(sourceImage, 256, 256);

                // The JPEG is written at quality 90 straight into the temp file opened above.
                sourceImage.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);

                fileOutputStream.flush();
                fileOutputStream.close();

            } catch (IOException e) {
                // An IOException is only logged. If it happens after createTempFile, tempImagePath
                // is already set and onPostExecute still uploads that file.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the AsyncTask worker thread; onPreExecute and onPostExecute wrap it on the
            // main thread.
            return processImage(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Nothing was written, so the dialog from onPreExecute is closed here and no upload
            // starts.
            if (tempImagePath == null) {
                progressDialog.dismiss();
                return;
            }

            uploadAvatar();
        }
    }

    /**
     * Sends tempImagePath as the multipart part "avatar" under its cache file name, plus the token
     * and an empty string as text/plain parts. A reply that starts with "http" is taken as the new
     * avatar URL.
     */
    private void uploadAvatar() {

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), new File(tempImagePath));

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("avatar", new File(tempImagePath).getName(), requestFile);

        MediaType mediaType = MediaType.parse("text/plain");

        apiService.uploadAvatar(
                RequestBody.create(mediaType, userSession.getToken()),
                body,
                RequestBody.create(mediaType, "")).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                        if (s.startsWith("http")) {

                            // The server URL goes into the session, but the on-screen avatar is
                            // loaded from the local selectedImagePath, centre-cropped to 256x256
                            // and made round.
                            userSession.setAvatarUrl(s);

                            Glide
                                    .with(EditProfileFragment.this)
                                    .load(new File(selectedImagePath))
                                    .override(256, 256)
                                    .centerCrop()
                                    .transform(new CircleTransformation(getContext()))
                                    .crossFade()
                                    .into(avatarView);


                        } else {

                            // Throwing inside the success consumer sends the error to the error
                            // consumer below, which shows the failure toast and closes the dialog.
                            throw new Exception(s);

                        }

                        // Reached only on success; failures dismiss the dialog in the error
                        // consumer.
                        progressDialog.dismiss();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        if (getActivity() == null) return; // the screen was left
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NasimHelper.showToast(getActivity(), "مشکلی در ارسال تصویر بوجود اومد!");

                                progressDialog.dismiss();
                            }
                        });

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 717 is the request code from the camera button; cancelled picks and other codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 717) {

            try {
                // An exception here is only logged, and the resize task still starts with whatever
                // selectedImagePath then holds.
                selectedImagePath = data.getStringExtra("path");
            } catch (Exception e) {
                e.printStackTrace();
            }

            new ImageResizeTask().execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((App) getActivity().getApplication()).getAppComponent().inject(this);

        // The injection above must run before onCreateView, which reads userSession at once.
        setScreenName("EditProfileFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call builds and wires the views; later calls return the cached rootView
        // with its current text and listeners.
        if (rootView == null)
        {

            rootView = inflater.inflate(R.layout.fragment_edit_account, container, false);

            avatarView = (ImageView) rootView.findViewById(R.id.user_avatar);

            Glide
                    .with(this)
                    .load(userSession.getAvatarUrl())
                    .centerCrop()
                    .transform(new CircleTransformation(getContext()))
                    .crossFade()
                    .into(avatarView);

            nameEdit = (EditText) rootView.findViewById(R.id.edit_name);
            nameEdit.setText(userSession.getDisplayName());
            // A selection at the text's length puts the cursor at the end of the prefilled value;
            // the same is done for the other two fields.
            nameEdit.setSelection(nameEdit.getText().toString().length());

            usernameEdit = (EditText) rootView.findViewById(R.id.username);
            usernameEdit.setText(userSession.getUsername());
            usernameEdit.setSelection(usernameEdit.getText().toString().length());

            bioEdit = (EditText) rootView.findViewById(R.id.bio);
            bioEdit.setText(userSession.getBio());
            bioEdit.setSelection(bioEdit.getText().toString().length());

            final FloatingActionButton button = (FloatingActionButton)
                    rootView.findViewById(R.id.fab_edit_profile_image);

            button.setImageDrawable(new IconDrawable(getContext(), MaterialCommunityIcons.mdi_camera).colorRes(R.color.white));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(getActivity(), SelectImageActivity.class);

                    intent.putExtra("singleMode", true);

                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, 717);
                }
            });

            rootView.findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    getActivity().onBackPressed();
                }
            });

            rootView.findViewById(R.id.ic_logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showLogoutDialog();
                }
            });

            rootView.findViewById(R.id.send_data).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Checks run in order. The name needs a non-space character. A non-empty
                    // username needs at least 5 characters, so "" and "abcde" pass and "abcd"
                    // fails. The network must also be available.
                    if (nameEdit.getText().toString().trim().length() == 0)
                    {
                        NasimHelper.showToast(getActivity(), "نمیشه اسم نداشته باشی!");
                    }

                    else if (!usernameEdit.getText().toString().isEmpty() && usernameEdit.getText().toString().length() < 5) {

                        NasimHelper.showToast(getActivity(), "نام‌کاربری صحیح نیست!");

                    } else if (!NasimHelper.isNetworkAvailable(getContext())) {

                        NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");

                    } else {

                        // "^ *" strips only leading space characters, not tabs or trailing spaces;
                        // the username is sent exactly as typed.
                        updateProfile(
                                nameEdit.getText().toString().replaceFirst("^ *", ""), //remove first spaces
                                usernameEdit.getText().toString(),
                                bioEdit.getText().toString().replaceFirst("^ *", "")
                        );
                    }

                }
            });


        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Shows the bottom navigation again, which onStart hid.
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hidden while this screen is started; it comes back only in onDestroy, not in onStop.
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
    }

}
