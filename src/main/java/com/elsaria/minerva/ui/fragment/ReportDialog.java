/*
 * Lets the user report a comment by picking one of five preset reasons or typing one, then sends
 * the report through CommentApi. The comment id comes from the "id" argument read in onCreate. The
 * radio button listeners set the reason string, which submit reads. Picking the sixth option
 * slides the preset list away and reveals a text field whose contents replace the reason at submit
 * time. The request runs on an IO thread and its result comes back on the main thread as a toast.
 */
package com.elsaria.minerva.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.ui.Navigator;

import rx.schedulers.Schedulers;

public class ReportDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreate, so getArguments() must be non-null and hold the "id"
     * key before the dialog is created.
     */
    String commentId;
    AQuery views;
    String reason;
    /**
     * Indexes 0 to 4 match the buttons rb_report_1 to rb_report_5.
     */
    int[] reasonResIds = new int[]{R.string.report_reason_1, R.string.report_reason_2, R.string.report_reason_3,
            R.string.report_reason_4, R.string.report_reason_5};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GetDialogTheme);
        commentId = getArguments().getString("id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_report, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        // The first preset is the default, so submitting without touching any option reports with
        // reason 1.
        reason = getString(reasonResIds[0]);
        views = new AQuery(root);
        views.id(R.id.btn_report_commit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        views.id(R.id.rb_report_1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason = getString(reasonResIds[0]);
            }
        });
        views.id(R.id.rb_report_2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason = getString(reasonResIds[1]);
            }
        });
        views.id(R.id.rb_report_3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason = getString(reasonResIds[2]);
            }
        });
        views.id(R.id.rb_report_4).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason = getString(reasonResIds[3]);
            }
        });
        views.id(R.id.rb_report_5).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason = getString(reasonResIds[4]);
            }
        });
        views.id(R.id.rb_report_6).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View layoutReasons = views.id(R.id.layout_reasons).getView();
                // The reasons block moves up by its own height and fades to alpha 0 over 1500 ms,
                // slowing with factor 2. The text field is made visible at once, not when the
                // animation ends.
                layoutReasons.animate().translationY(-layoutReasons.getHeight())
                        .setInterpolator(new DecelerateInterpolator(2)).setDuration(1500)
                        .alpha(0).start();
                views.id(R.id.et_report).visible();
            }
        });
    }

    private void submit() {
        // Only when the sixth option is checked does the typed text replace the preset: typing
        // "abc" and submitting sends "abc".
        if (views.id(R.id.rb_report_6).isChecked()) {
            reason = views.id(R.id.et_report).getEditable().toString();
        }
        // Empty typed text is rejected here with a toast, and no request is sent.
        if (TextUtils.isEmpty(reason)) {
            Navigator.showToast(getContext(), R.string.tip_empty_report);
            return;
        }
        // On success the dialog shows a toast and closes. On error it shows the server message and
        // stays open so the user can retry. The toasts use the context of this call, because the
        // answer can come after the dialog is closed.
        final Context context = getContext();
        IO.getInstance().execute(CommentApi.class).reportComment(commentId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new GetSubscriber<Action.CommonResult>() {
                    // Nothing to do here, since both outcomes are handled in onError and
                    // onSuccess.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Navigator.showToastText(context, errorMsg);
                    }

                    @Override
                    public void onSuccess(Action.CommonResult result) {
                        Navigator.showToast(context, R.string.tip_success_report);
                        // dismiss runs only while the fragment is still added, because the user
                        // may have closed the dialog while the request was in flight.
                        if (isAdded()) dismiss();
                    }
                });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
