/*
 * Shows one editable text field, pre-filled from the launch Intent. On save, it sends the text to
 * the server as a single key/value pair through UpdateUserInfoReq. On success it sets RESULT_OK
 * with the key and text and finishes. On error it shows the server's message and stays open, so
 * the user can try again.
 */
package com.elsaria.minerva.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.UpdateUserInfoReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.base.BaseActivity;

import java.util.HashMap;

/**
 * Edits the one user field named by "key", starting from "user.info.value". Once the server has
 * saved it, "key" and "content" go back to the caller.
 */
public class ModifyInfoActivity extends BaseActivity {

    /**
     * Read once in onCreate and used both as the request's parameter name and in the result, so
     * the server and the caller see the same name.
     */
    String key;
    AQuery viewFinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_modify_info);

        // If the Intent has no "key" extra, key is null and the request map gets a null parameter
        // name.
        key = getIntent().getStringExtra("key");
        viewFinder = new AQuery(this);
        // Pre-filling the field with the current value lets the user edit it rather than retype
        // it.
        viewFinder.id(R.id.et_modify_info).text(getIntent().getStringExtra("user.info.value"));
        viewFinder.id(R.id.btn_modify_user_save).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The text is read when Save is pressed, and this same final string goes into both the
        // request and the result.
        final String content = viewFinder.id(R.id.et_modify_info).getEditable().toString();
        // Empty input is rejected before any request, so a field cannot be cleared through this
        // screen. Whitespace-only text still passes, since TextUtils.isEmpty treats it as
        // non-empty.
        if (TextUtils.isEmpty(content)) {
            Navigator.showToast(getApplicationContext(), R.string.tip_empty_content);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(key, content);
        new UpdateUserInfoReq(this, params).execute(new Action.Callback() {
            @Override
            public void onCompleted(Object result) {
                Intent intent = new Intent();
                intent.putExtra("key", key);
                intent.putExtra("content", content);
                // The result carries the text the user typed, not a value read back from the
                // server.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void progress() {
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure no result is set and the activity stays open with the text still in
                // the field.
                Navigator.showToastText(getApplicationContext(), message);
            }
        });
    }
}
