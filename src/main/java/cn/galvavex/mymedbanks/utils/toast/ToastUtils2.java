/*
 * Shows short or long toasts, from text or from a string resource, through one shared Toast. That
 * Toast is reused by swapping its text and duration rather than built anew per message. Null or
 * empty text shows nothing. cancel discards the shared Toast, so the next message creates a fresh
 * one.
 */
package cn.galvavex.mymedbanks.utils.toast;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.utils.Utils;

/**
 * 单例Toast
 */
public class ToastUtils2 {
    private static Toast toast;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean cancelPending = false;

    public static void showText(CharSequence str){
        showWithDuration(str, Toast.LENGTH_SHORT);
    }
    public static void showResource(@StringRes int resId){
        showResourceText(resId, Toast.LENGTH_SHORT);
    }
    public static void showLong(CharSequence str){
        showWithDuration(str, Toast.LENGTH_LONG);
    }

    private static void showResourceText(@StringRes int resId, int duration){
        // Resolves resId through the context from Utils; Resources.getText throws if the id is
        // unknown.
        String str = Utils.getContext().getResources().getText(resId).toString();
        showWithDuration(str, duration);
    }

    private static void showWithDuration(CharSequence str, int duration){
        if (!TextUtils.isEmpty(str)) {
            // When set, the current toast is cancelled and nulled first, so the branch below
            // builds a new one instead of reusing it.
            if (cancelPending) {
                cancel();
            }
            if (toast == null){
                toast = Toast.makeText(Utils.getContext(), str, duration);
            } else {
                toast.setText(str);
                toast.setDuration(duration);
            }
            toast.show();
        }
    }

    public static void cancel(){
        if (toast != null){
            toast.cancel();
            toast = null;
        }
    }

}
