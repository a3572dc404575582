/*
 * Turns RxJava callbacks into two outcomes: onSuccess for results whose resultCode is 200, and
 * onError(code, tip) with a user-facing message otherwise. Subclasses still supply onCompleted.
 */
package com.elsaria.minerva.data.io;

import android.util.Log;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.App;

import rx.Subscriber;

public abstract class GetSubscriber<T extends Action.CommonResult> extends Subscriber<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(int code, String tip);

    @Override
    public void onError(Throwable error) {
        try {
            // Only a message containing the HTTP 500 status text maps to code 500, passing the raw
            // message as the tip. Any other failure, including one with a null message, becomes
            // -101 with the network-error string.
            if (error.getMessage() != null && error.getMessage().contains("500 Internal Server Error")) {

                onError(500, error.getMessage());
            } else {
                onError(-101, App.getInstance().getString(R.string.tip_network_error));
            }
        } catch (Exception e) {
            Log.e(GetSubscriber.class.getSimpleName(), e.getMessage());
        }
    }

    @Override
    public void onNext(T result) {
        try {
            // A null result is reported as code -1 with the parse-error text. Any non-200 code is
            // passed on together with its localized text from ErrorCode. Exceptions thrown by the
            // subclass callbacks are caught and printed here, so they never reach onError.
            if (result != null) {
                if (result.resultCode == 200) {
                    onSuccess(result);
                } else {
                    String error = ErrorCode.getError(App.getInstance(), result.resultCode);
                    onError(result.resultCode, error);
                }
            } else {
                onError(-1, App.getInstance().getString(R.string.tip_error_parse));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
