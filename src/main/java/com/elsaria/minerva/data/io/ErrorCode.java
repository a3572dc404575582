/*
 * Maps a numeric error code to a localized message by looking up a string resource named "error_"
 * plus the code, falling back to the message for ERROR_UNKNOWN.
 */
package com.elsaria.minerva.data.io;

import android.content.Context;

public class ErrorCode {


    public static final int ERROR_UNKNOWN = 2000;



    public static String getError(Context context, int errorCode){
        int resId = context.getResources().getIdentifier("error_" + errorCode, "string", context.getPackageName());
        if (resId == 0) return getError(context, ERROR_UNKNOWN);
        return context.getResources().getString(resId);
    }

}
