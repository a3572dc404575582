/*
 * Shows the stored user's profile and lets each field be edited: text fields through a modify or
 * change-area screen, gender through a choice dialog, and the avatar through an album-or-camera
 * pick, a square crop and an upload. The user loaded from AppPreferences is the shared state; each
 * successful edit changes it, saves it back and refreshes its view. Launched screens report back
 * through onActivityResult by request code, which chains the avatar steps: pick or capture, crop,
 * upload. chooseIconSource sets iconFile, which the camera and crop write and the upload reads.
 * The event-bus listener closes the screen on logout and redraws a changed avatar.
 */
package com.elsaria.minerva.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.R;
import com.elsaria.minerva.event.UserEventBus;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.UploadFileResult;
import com.elsaria.minerva.data.io.user.UpdateUserInfoReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.utils.CacheSizeCalculator;
import com.elsaria.minerva.utils.Logger;

import java.io.File;
import java.util.Map;

/**
 * 用户信息详情
 */
public class UserInfoDetailActivity extends BaseActivity implements UserEventBus.UserChangeListener {

    private static final String TAG = UserInfoDetailActivity.class.getSimpleName();

    /**
     * Current user, loaded from preferences in onCreate. A gender update replaces it with the
     * server's copy, other edits change it in place, and each change is saved back to
     * AppPreferences.
     */
    User user;
    /**
     * AQuery wrapper over this activity, used to find views, set their text and attach click
     * listeners; it is created only after a stored user is found.
     */
    AQuery viewFinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));

        user = AppPreferences.getInstance().getUser();
        // Without a stored user, onCreate stops here, so the toolbar, field texts, click handlers
        // and event-bus registration are all skipped.
        if (user == null){
            System.err.println("没有找到用户。。。");
            return;
        } else {
            System.out.println(user.toString());
        }

        initToolbar();

        viewFinder = new AQuery(this);

        // An empty icon string leaves the layout's default image in place; otherwise the URL is
        // loaded into the drawee view.
        if (!TextUtils.isEmpty(user.getIcon())) {
            SimpleDraweeView iconView = (SimpleDraweeView) findViewById(R.id.image_userdetail_icon);
            iconView.setImageURI(Uri.parse(user.getIcon()));
        }

        viewFinder.find(R.id.btn_user_icon).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIconPicker();
            }
        });

        viewFinder.find(R.id.tv_userdetail_name).text(user.getNickname());
        viewFinder.find(R.id.btn_user_name).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each modify screen gets a field key plus the current value; the same key strings
                // are matched against the "key" extra of a request-8016 result in
                // onActivityResult.
                Navigator.startModifyInfo(UserInfoDetailActivity.this, "nickname", user.getNickname());
            }
        });

        viewFinder.find(R.id.tv_userdetail_gender).text(user.getGender());
        viewFinder.find(R.id.btn_user_gender).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGenderDialog();
            }
        });

        viewFinder.find(R.id.tv_userdetail_area).text(user.getState());
        viewFinder.find(R.id.btn_user_area).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The area screen is opened with the "address" key and the address value, while
                // the area text shown here comes from getState.
                Navigator.startChangeArea(UserInfoDetailActivity.this, "address", user.getAddress());
            }
        });

        viewFinder.find(R.id.tv_userdetail_email).text(user.getEmail());
        viewFinder.find(R.id.btn_user_email).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.startModifyInfo(UserInfoDetailActivity.this, "email", user.getEmail());
            }
        });

        viewFinder.find(R.id.tv_userdetail_phone).text(user.getPhone());
        viewFinder.find(R.id.btn_user_phone).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.startModifyInfo(UserInfoDetailActivity.this, "phone", user.getPhone());
            }
        });

        viewFinder.find(R.id.tv_userdetail_introduction).text(user.getIntroduction());
        viewFinder.find(R.id.btn_user_introduction).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.startModifyInfo(UserInfoDetailActivity.this, "introduction", user.getIntroduction());
            }
        });

        // Registration happens last and only when a user exists; onDestroy unregisters it.
        UserEventBus.getInstance().register(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_userinfo);
    }

    protected void showGenderDialog() {
        // Item index i in the dialog maps to genders[i]. The dialog preselects the first entry
        // whatever the current gender is.
        final String[] genders = {getString(R.string.male), getString(R.string.female)};

        new AlertDialog.Builder(this)
                .setTitle(R.string.user_gender)
                .setSingleChoiceItems(genders, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Picking an item closes the dialog and sends the update at once; there is
                        // no confirm button.
                        dialog.dismiss();
                        updateGender(genders[i]);
                    }
                })
                .create()
                .show();
    }

    private void updateGender(String gender) {
        // The request carries a fresh User that holds only the gender, not the full local copy.
        User user = new User();
        user.setGender(gender);

        new UpdateUserInfoReq(this, user)
                .execute(new Action.Callback() {
                    @Override
                    public void progress() {
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // A failure only shows the server's message; the local user and the gender
                        // text stay as they were.
                        Navigator.showToastText(getApplicationContext(), msg);
                    }

                    @Override
                    public void onCompleted(Object result) {
                        // A null result leaves the screen unchanged. On success the returned user
                        // replaces the field and is saved, so later edits build on the server's
                        // copy.
                        User user = (User) result;
                        if (user != null) {
                            UserInfoDetailActivity.this.user = user;
                            AppPreferences.getInstance().setUser(user);

                            viewFinder.find(R.id.tv_userdetail_gender).text(user.getGender());
                        }
                    }
                });
    }

    private void showIconPicker() {
        // Item order matters: chooseIconSource treats index 0 as the album and any other index as
        // the camera.
        final String[] items = {getString(R.string.pick_img_from_album), getString(R.string.take_photo)};

        new AlertDialog.Builder(this)
                .setTitle(R.string.title_choose_pic)
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        chooseIconSource(which);

                    }
                })
                .create()
                .show();
    }

    File iconFile;

    protected void chooseIconSource(int which) {
        // Both sources share one fixed file, temp.jpg in the app's external pictures directory,
        // and it is reused for every pick.
        File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        iconFile = new File(picturesDir, "temp.jpg");

        if (which == 0) {
            pickFromAlbum();
        } else {
            captureFromCamera();
        }
    }

    private void pickFromAlbum() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        // Request code 8017 sends the chosen image's URI on to cropIcon in onActivityResult.
        startActivityForResult(pickIntent, 8017);
    }

    private void captureFromCamera() {
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes its photo straight into iconFile, so it is launched only when external
        // storage is mounted; otherwise a toast is shown and nothing starts.
        if (AppPreferences.isExternalStorageMounted()) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(iconFile));
            startActivityForResult(captureIntent, 8014);
        } else {
            Navigator.showToast(getApplicationContext(), R.string.tip_sdcard_error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug(TAG, "onActivityResult:" + resultCode + ",requestCode:" + requestCode);

        // Any non-OK result, such as a cancelled pick, crop or edit, is only logged.
        if (resultCode == RESULT_OK) {
            // 8017: 相册选图, 8014: 拍照, 8018: 裁剪, 8016: 修改资料
            if (requestCode == 8017) {
                // The album returns the image as the intent's data URI; a null intent is logged
                // and the flow stops.
                if (data != null) {
                    Uri uri = data.getData();
                    cropIcon(uri);
                } else {
                    Logger.error(TAG, "没有返回图片");
                }
            } else if (requestCode == 8014) {
                // The photo is already in iconFile, so the crop reads from and writes back to that
                // same file.
                if (AppPreferences.isExternalStorageMounted()) {
                    cropIcon(Uri.fromFile(iconFile));
                } else {
                    Navigator.showToast(getApplicationContext(), R.string.tip_sdcard_error);
                }
            } else if (requestCode == 8018) {
                // After cropping, the new avatar is shown from the local file right away, before
                // the upload has finished.
                SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.image_userdetail_icon);
                imageView.setImageURI(Uri.fromFile(iconFile));

                try {
                    uploadHead(iconFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestCode == 8016) {
                // A modify-screen result: the "key" extra names the field and "content" holds its
                // new value.
                String key = data.getStringExtra("key");
                String content = data.getStringExtra("content");
                switch (key) {
                    case "nickname":
                        user.setNickname(content);
                        viewFinder.find(R.id.tv_userdetail_name).text(user.getNickname());
                        // Only nickname and introduction changes go out on the event bus; email,
                        // phone and area update just this screen and the preferences.
                        UserEventBus.getInstance().notifyNicknameChanged(user.getNickname());
                        break;
                    case "introduction":
                        user.setIntroduction(content);
                        UserEventBus.getInstance().notifyIntroductionChanged(content);
                        viewFinder.find(R.id.tv_userdetail_introduction).text(user.getIntroduction());
                        break;
                    case "email":
                        user.setEmail(content);
                        viewFinder.find(R.id.tv_userdetail_email).text(user.getEmail());
                        break;
                    case "phone":
                        user.setPhone(content);
                        viewFinder.find(R.id.tv_userdetail_phone).text(user.getPhone());
                        break;
                    case "area":
                        user.setState(content);
                        viewFinder.find(R.id.tv_userdetail_area).text(user.getState());
                        break;
                }
                // Saved after every 8016 result; an unmatched key leaves the user unchanged but
                // still writes it back.
                AppPreferences.getInstance().setUser(user);
            }
        } else {
            Logger.error(TAG, "onActivityResult failed...");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserEventBus.getInstance().unregister(this);
    }

    /**
     * Uploads the avatar asynchronously through AQuery. The anonymous callback sets up the request
     * in its initializer block and handles the reply in callback.
     */
    private void uploadHead(File file) throws Exception {
        String url = Action.SERVER + "/clientuser/headupload";
        Logger.debug(TAG, "url:" + url);
        Logger.debug(TAG, "file:" + file.getAbsolutePath());

        new AQuery(getApplicationContext())
                .ajax(new AjaxCallback<String>() {
                    {
                        // Every header from Action.getHeaders is copied onto the request before
                        // the URL, the String result type and the "file" parameter are set.
                        for (Map.Entry<String, String> header : Action.getHeaders(UserInfoDetailActivity.this).entrySet()) header(header.getKey(), header.getValue());
                        url(url).type(String.class).param("file", file);
                    }

                    @Override
                    public void callback(String url, String result, AjaxStatus status) {
                        // A null body counts as failure and is reported with the status message;
                        // any non-null body goes to handleResponse, even if the server reports an
                        // error inside it.
                        if (result != null) onResponse(result); else onError(status, new Exception(status.getMessage()));
                    }

                    public void onResponse(Object result) {
                        handleResponse((String) result);
                    }

                    public void onError(AjaxStatus request, Exception e) {
                        Log.e(TAG, e.getMessage());
                        // The retry dialog needs a live activity window, so it is skipped once the
                        // activity is destroyed.
                        if (!wasDestroyed()) {
                            showUploadFailedDialog();
                        }
                    }

                    public User parseUser(String result) throws Exception {
                        Gson gson = new Gson();
                        // Parses the body as UploadFileResult and returns its entity, or null when
                        // parsing yields nothing or no entity; a Gson parse error propagates to
                        // handleResponse.
                        UploadFileResult res = gson.fromJson(result, new TypeToken<UploadFileResult>() {
                        }.getType());

                        if (res != null && res.entity != null) {
                            return res.entity;
                        } else {
                            return null;
                        }
                    }

                    public void handleResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);

                        try {
                            User user = parseUser(response);
                            if (user != null) {
                                // The temporary avatar file is deleted only after a successful
                                // upload, so a retry after a failure can still send it.
                                CacheSizeCalculator.deleteFile(iconFile);

                                // Only the head URL is copied from the server's user; the other
                                // local fields are kept, then the user is saved and listeners get
                                // getIcon of the updated local user.
                                UserInfoDetailActivity.this.user.setFullHeadUrl(user.getFullHeadUrl());
                                AppPreferences.getInstance().setUser(UserInfoDetailActivity.this.user);

                                UserEventBus.getInstance().notifyIconChanged(UserInfoDetailActivity.this.user.getIcon());
                            } else {
                                if (!wasDestroyed()) {
                                    showUploadFailedDialog();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Offers a retry: OK uploads the same iconFile again, and Cancel just closes the dialog.
     */
    private void showUploadFailedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_dialog_upload_failed)
                .setMessage(R.string.msg_dialog_upload_failed)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            uploadHead(iconFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void cropIcon(Uri uri) {
        // Crops to a 1:1 square scaled to 144 by 144 pixels and written as JPEG into iconFile;
        // return-data false keeps the bitmap out of the result intent, so request 8018 reads the
        // image back from the file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 144);
        intent.putExtra("outputY", 144);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(iconFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 8018);
    }

    /**
     * Only logout and icon changes act on this screen; the other event callbacks are left empty.
     */
    @Override
    public void onUserUpdated(User user) {
    }

    @Override
    public void onUserLoaded(User user) {
    }

    @Override
    public void onUserLogout() {
        // Logging out closes the profile screen.
        finish();
    }

    @Override
    public void onUserIconChanged(String iconUrl) {
        Logger.debug(TAG, "onUserIconChanged:" + iconUrl);
        // An empty URL is ignored, leaving the current image.
        if (!TextUtils.isEmpty(iconUrl)) {
            SimpleDraweeView iconView = (SimpleDraweeView) findViewById(R.id.image_userdetail_icon);
            iconView.setImageURI(Uri.parse(iconUrl));
        }
    }

    @Override
    public void onUserNicknameChanged(String nickName) {

    }

    @Override
    public void onUserIntroductionChanged(String introduction) {

    }
}
