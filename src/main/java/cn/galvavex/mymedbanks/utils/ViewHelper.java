/*
 * View and date helpers: focusing an input with the soft keyboard, reading the current year or
 * month, saving and reading back a timestamp in the app cache under a key, showing a dialog sized
 * to a fraction of the screen width, and expanding every group of an expandable list.
 * saveCurrentDate and getStoredDate work as a pair over the same key, writing the current time and
 * formatting it later as a date string.
 */
package cn.galvavex.mymedbanks.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;

import cn.galvavex.mymedbanks.R;

import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ViewHelper {

    /**
     * 弹出软键盘并且获取焦点
     *
     * @param editText
     */
    public static void focusInputWithKeyboard(EditText editText, Activity activity) {
        // Focus is requested first, then the view is made focusable in touch mode, and the window
        // is asked to keep the soft keyboard visible.
        editText.requestFocus();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }



    public static int getCurrentYearOrMonth(int flag) {
        Calendar calendar = Calendar.getInstance();
        // Flag 1 gives the year; any other flag gives the month from Calendar, which counts from
        // 0, so March is 2.
        if (flag == 1) {
            return calendar.get(Calendar.YEAR);
        }
        return calendar.get(Calendar.MONTH);
    }

    public static String getStoredDate(Context context, String key) {
        // Reads the Long stored under key, passing the current time as the fallback argument, and
        // formats it with DateUtils.formatDate.
        Long nextTime = (Long) CacheUtils.get(CacheUtils.getCache(context), key,
                System.currentTimeMillis());

        String date = "";
        if (!TextUtils.isEmpty(String.valueOf(nextTime))) {
            date = DateUtils.formatDate((new Date(nextTime)));
        } else
            date = DateUtils.formatDate((new Date(System.currentTimeMillis())));
        return date;
    }

    public static String getTodayDate() {

        String date = DateUtils.formatDate((new Date(System.currentTimeMillis())));
        return date;
    }


    public static void saveCurrentDate(Context context, String key) {
        Long nextTime = System.currentTimeMillis();
        // Stores the current time in milliseconds under key, for getStoredDate to read back.
        CacheUtils.put(CacheUtils.getCache(context), key, nextTime);
    }

    public static AlertDialog showWidthDialog(Activity activity,
                                              View.OnClickListener itemsOnClick,
                                              View.OnClickListener itemsOnClick2, int resId, double widthFactor) {
        // The layout resId must contain views with ids title and tv_ok, which get itemsOnClick and
        // itemsOnClick2.
        View view = LayoutInflater.from(activity).inflate(resId, null);

        View edit_but = view.findViewById(R.id.title);

        View share_but = view.findViewById(R.id.tv_ok);

        edit_but.setOnClickListener(itemsOnClick);
        share_but.setOnClickListener(itemsOnClick2);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(view);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is the screen width times widthFactor; 1080 px × 0.8 gives 864 px.
        lp.width = (int) (DensityUtils.getScreenWidth(activity) *widthFactor);
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    /**
     * 将ExpandableListView默认展开
     */
    public static void expandAllGroups(List<?> l, ExpandableListView listView) {
        // A null or empty list does nothing; otherwise groups 0 to size − 1 are expanded, so the
        // list must have one entry per adapter group.
        if (l == null || l.isEmpty()) {
            return;
        }

        for (int i = 0; i < l.size(); i++) {
            listView.expandGroup(i);
        }
    }
    /**
     * 将ExpandableListView默认展开
     */
    public static void expandAllRefreshableGroups(List<?> l, PullToRefreshExpandableListView pullToRefreshExpandableListView) {
        if (l == null || l.isEmpty()) {
            return;
        }
        for (int i = 0; i < l.size(); i++) {
            // Same as expandAllGroups, applied to the list view inside the pull-to-refresh
            // wrapper.
            pullToRefreshExpandableListView.getRefreshableView().expandGroup(i);
        }
    }
}
