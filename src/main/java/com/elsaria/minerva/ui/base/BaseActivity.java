/*
 * Base for the app's activities. It pushes each one onto ActivityStackManager in onCreate and
 * removes it in onDestroy, and applies custom transition animations whenever an activity starts or
 * finishes. It also owns a LoadingDialog, created in onCreate and dismissed in onDestroy if still
 * showing, whose ProgressView animates only between show and cancel or dismiss. loadingDialog
 * stays null until super.onCreate has run, so subclasses must call it first.
 */
package com.elsaria.minerva.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import android.app.ProgressDialog;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.ActivityStackManager;
import com.elsaria.minerva.ui.widget.progress.ProgressView;

public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog progress;
    /**
     * Set in onDestroy and read through wasDestroyed; it never goes back to false.
     */
    boolean destroyed = false;
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().pushActivity(this);
        loadingDialog = new LoadingDialog(this, R.style.GetDialogTheme);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The toolbar's home button closes this activity, and finish() plays the closing
            // animation.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The dialog is created on the first call and reused; each call only sets its progress value.
     */
    public void showProgress(int pro) {
        if (progress == null) {
            progress = new ProgressDialog(BaseActivity.this);
            progress.setCancelable(true);
        }
        progress.setProgress(pro);
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition is called right after finish() or the start call so that it
        // replaces the animation of that transition.
        overridePendingTransition(R.anim.act_finish_in, R.anim.act_finish_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.act_start_in, R.anim.act_start_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.act_start_in, R.anim.act_start_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Dismissing here keeps a dialog that is still showing from outliving its activity's
        // window.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ActivityStackManager.getInstance().removeActivity(this);
    }

    public boolean wasDestroyed() {
        return destroyed;
    }

    public class LoadingDialog extends Dialog {
        ProgressView progressView;

        public LoadingDialog(Context context, int themeResId) {
            super(context, themeResId);
            setupView();
        }

        public void setupView() {
            // The ProgressView fills the dialog's content, and both window dimensions are set to
            // MATCH_PARENT.
            progressView = new ProgressView(BaseActivity.this);
            setContentView(progressView);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // Cancel and dismiss both stop the animation, so it does not keep running once the
            // dialog is hidden.
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressView.stop();
                }
            });

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    progressView.stop();
                }
            });
        }

        @Override
        public void show() {
            super.show();
            // The animation starts only after the dialog is showing.
            progressView.start();
        }
    }
}
