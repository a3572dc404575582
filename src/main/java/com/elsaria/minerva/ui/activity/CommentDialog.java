/*
 * Collects a comment in a full-width dialog pinned to the bottom of the screen and posts it
 * through CommentApi when the keyboard's send action fires. showReply records the comment being
 * answered, sets the input hint and shows the dialog; the editor listener then reads the trimmed
 * text and hands it to submitComment. Sending needs a logged-in user, non-empty text and no
 * request already running, the last tracked by the submitting flag that the subscriber callbacks
 * reset. A successful post clears the field, shows a toast and dismisses the dialog.
 */
package com.elsaria.minerva.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.ui.Navigator;

import rx.schedulers.Schedulers;

public class CommentDialog extends Dialog {

    AQuery viewHolder;
    /**
     * Set only by showReply; its id is the target of the post, so showReply has to run before a
     * send can go out.
     */
    Comment comment;

    public CommentDialog(Context context) {
        super(context, R.style.CalendarDialogTheme);
        initView();
    }

    public void initView() {
        View v = getLayoutInflater().inflate(R.layout.dialog_input_comment, null);
        setContentView(v);

        viewHolder = new AQuery(v);

        // Full width, wrapped height and bottom gravity make the dialog sit along the lower edge
        // of the screen.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;

        // allow the dialog to take focus and show the soft keyboard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard stays hidden on creation, and ADJUST_RESIZE lets the window shrink above
        // the keyboard once it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        viewHolder.id(R.id.et_comment).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The text is trimmed first, so input made only of spaces counts as empty and is
                // rejected in submitComment.
                String content = viewHolder.id(R.id.et_comment).getText().toString().trim();
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitComment(content);
                    handled = true;
                }
                // Only the send action is consumed; any other action returns false and gets the
                // editor's default handling.
                return handled;
            }
        });

    }

    /**
     * Guards against double sends: it becomes true when the request starts and false again on
     * completion, error or success, and submitComment ignores calls while it is true.
     */
    boolean submitting = false;

    private void submitComment(final String content) {
        // Without a user the login screen opens and nothing is sent, whatever the text holds.
        if (AppPreferences.getInstance().getUser() == null) {
            Navigator.startLogin(getOwnerActivity());
        } else if (!submitting) {
            if (TextUtils.isEmpty(content)) {
                Navigator.showToast(getContext(), R.string.tip_empty_comment);
            } else {

                // The request runs on the io scheduler, and its callbacks come back on the main
                // thread so they can update views and show toasts.
                IO.getInstance().execute(CommentApi.class)
                        .addComment(comment.getId(), "TYPE_COMMENT", content)
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new GetSubscriber<Action.CommonResult>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                submitting = true;
                            }

                            @Override
                            public void onCompleted() {
                                submitting = false;
                            }

                            @Override
                            public void onError(int errorcode, String msg) {
                                submitting = false;
                                // The message from the failed request is shown as is, and the
                                // dialog stays open with the text kept so the user can try again.
                                Navigator.showToastText(getContext(), msg);
                            }

                            @Override
                            public void onSuccess(Action.CommonResult result) {
                                submitting = false;
                                viewHolder.id(R.id.et_comment).clear();
                                Navigator.showToast(getContext(), R.string.tip_success_add_comment);
                                dismiss();
                            }
                        });
            }
        }
    }


    public void showReply(Comment comment) {
        this.comment = comment;
        // With a nickname the hint is the reply string followed by that nickname; with an empty or
        // null nickname the generic comment hint is used.
        if (!TextUtils.isEmpty(comment.getNickname())) {
            viewHolder.id(R.id.et_comment).getEditText().setHint(getContext().getString(R.string.reply) + comment.getNickname());
        } else {
            viewHolder.id(R.id.et_comment).getEditText().setHint(getContext().getString(R.string.hint_input_comment));
        }
        // Requests that the keyboard be shown as soon as the dialog appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.show();
    }
}
