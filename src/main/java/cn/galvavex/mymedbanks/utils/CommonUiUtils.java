/*
 * Static helpers shared across screens: request signing, a 999 marker for values the user left
 * blank, building and showing several dialog layouts, input-length limits on EditText fields,
 * device and app info lookups, colour, percent and date formatting, and logout and session-expiry
 * handling. The methods keep no state between calls apart from the placeholder text and the table
 * of random background drawables. The 999 helpers work as a pair: toStoredValue writes "999" for
 * empty input, and the format, setNumberText, setTextOrEmpty and setValueColor methods turn it
 * back into a blank field, the placeholder text or a grey colour. Each dialog method calls show()
 * before replacing the window content and returns the dialog so the caller can dismiss it.
 */
package cn.galvavex.mymedbanks.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.login.LoginActivity;
import cn.galvavex.mymedbanks.bean.AddImageEntity;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.ProjectListBean;
import cn.galvavex.mymedbanks.im.ImManager;
import cn.galvavex.mymedbanks.network.JsonUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.blankj.utilcode.utils.ConvertUtils;
import com.blankj.utilcode.utils.DeviceUtils;
import com.blankj.utilcode.utils.EmptyUtils;
import com.tencent.android.tpush.XGPushManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.MD5;
import org.xutils.image.ImageOptions;

public class CommonUiUtils {

    /**
     * Placeholder text shown by getFlowStatusText, formatIntValue and formatStringValue when there
     * is no real value to show.
     */
    private static String unfilledText = "未填";

    /**
     * Six drawables picked from by setRandomBackground; its nextInt(6) bound has to match the
     * length of this array.
     */
    static int[] randomBackgrounds = {R.drawable.random_shape_coner_1, R.drawable.random_shape_coner_2, R.drawable.random_shape_coner_3, R.drawable.random_shape_coner_4, R.drawable.random_shape_coner_5, R.drawable.random_shape_coner_6};


    /**
     * Builds a signature from any map: each entry becomes "key=value" using toString of both, so
     * null keys or values show up as the text "null".
     */
    public static String buildSign(Map params) {
        List<String> list = new ArrayList<String>();
        for (Object key : params.keySet()) {
            Object value = params.get(key);
            list.add(key + "=" + value);
        }
        // Sorting the whole "key=value" strings orders entries by key, so the result does not
        // depend on the map's iteration order; {b=2, a=1} becomes "a=1&b=2&".
        Collections.sort(list);
        String string = "";
        for (String s : list) {
            string += s + "&";
        }
        // The fixed key entry is appended after the trailing "&", so an empty map still hashes to
        // the MD5 of this entry alone.
        string += "key=YOUR_SIGN_KEY";
        string = MD5.md5(string);
        return string;

    }


    /**
     * Maps status 1, 2 and 3 to their string resources; any other value, including 0, falls
     * through to the placeholder text.
     */
    public static String getFlowStatusText(Context context, int follow_status) {
        String text = unfilledText;
        switch (follow_status) {
            case 1:
                text = context.getString(R.string.add_new);
                break;
            case 2:
                text = context.getString(R.string.complete);
                break;
            case 3:
                text = context.getString(R.string.followup);
                break;
        }
        return text;
    }


    /**
     * 999 is the marker for "not entered", so it shows as an empty field; any other number, 0
     * included, is shown as its decimal text.
     */
    public static void setNumberText(EditText editText, int num) {
        if (999 == num) {
            editText.setText("");
        } else {
            editText.setText("" + num);
        }
    }

    /**
     * String form of setNumberText: only the exact text "999" is blanked, and null or other text
     * is passed straight to setText.
     */
    public static void setTextOrEmpty(EditText editText, String num) {
        if ("999".equals(num)) {
            editText.setText("");
        } else {
            editText.setText(num);
        }
    }


    public static void setIntText(TextView textView, int value) {
        textView.setText(value + "");
    }

    //格式化int类型显示，通常是用户没有录入时，显示为999
    public static String formatIntValue(int value) {
        // Both 999 and 0 count as unfilled here, unlike setNumberText and setValueColorByInt,
        // which treat only 999 that way.
        String text = "";
        if (999 == value || 0 == value) {
            text = unfilledText;
        } else {
            text = value + "";
        }
        return text;
    }

    //格式化String类型显示，通常是用户没有录入时，显示为999
    public static String formatStringValue(String value) {
        // Null, empty and "999" all give the placeholder text; any other string, blank spaces
        // included, is returned unchanged.
        String text = "";
        if ("999".equals(value) || EmptyUtils.isEmpty(value)) {
            text = unfilledText;
        } else {
            text = value;
        }
        return text;
    }

    //存储值，如果为空，存为999
    public static String toStoredValue(String str) {
        // Null and "" both become "999", the value the format and display helpers above read back
        // as unfilled.
        if (TextUtils.isEmpty(str)) {
            return "999";
        }
        return str;
    }

    /**
     * Grey colour for the 999 marker, normal value colour for everything else, 0 included.
     */
    public static void setValueColorByInt(Context mContext, TextView viewToSet, int value) {
        if (999 == value) {
            viewToSet.setTextColor(mContext.getResources().getColor(R.color.color_cecdcd));
        } else {
            viewToSet.setTextColor(mContext.getResources().getColor(R.color.pre_value_color));
        }
    }

    /**
     * Same rule as formatStringValue: null, empty or "999" get the grey colour.
     */
    public static void setValueColorByString(Context mContext, TextView viewToSet, String value) {
        if ("999".equals(value) || EmptyUtils.isEmpty(value)) {
            viewToSet.setTextColor(mContext.getResources().getColor(R.color.color_cecdcd));
        } else {
            viewToSet.setTextColor(mContext.getResources().getColor(R.color.pre_value_color));
        }
    }

    /**
     * Logout first unregisters push and IM, then clears the stored login flag and user info,
     * closes every open activity, and opens the login screen.
     */
    public static void logout(Context context) {

        XGPushManager.unregisterPush(MyApplication.getInstance());
        ImManager.logoutIm();

        PrefsStore.saveBoolean("loginn_success", false);
        MyApplication.getInstance().saveUserInfo(null);
        MyApplication.getInstance().finishAllActivities();
        // FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity, and after
        // finishAllActivities there may be no task left to join.
        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The cancel listener is attached to dialog_cancel and the second listener to dialog_submit;
     * neither button dismisses the dialog, so each listener has to do that itself.
     */
    public static AlertDialog showCustomDialog(Context context, String title, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because the alert dialog builds its own content when
        // first shown; setting the layout afterwards replaces it.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.custom_dialog);
        TextView dialog_cancel = (TextView) dialog.getWindow().findViewById(R.id.dialog_cancel);
        TextView dialog_submit = (TextView) dialog.getWindow().findViewById(R.id.dialog_submit);
        TextView dialog_title = (TextView) dialog.getWindow().findViewById(R.id.dialog_title);
        dialog_cancel.setOnClickListener(onClickListener);
        dialog_submit.setOnClickListener(onClickListener2);
        dialog_title.setText(title);
        return dialog;
    }

    /**
     * Same as showCustomDialog, but the layout also has a dialog_body text set from body.
     */
    public static AlertDialog showTitleBodyDialog(Context context, String title, String body, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.custom_title_body_dialog);
        TextView dialog_cancel = (TextView) dialog.getWindow().findViewById(R.id.dialog_cancel);
        TextView dialog_submit = (TextView) dialog.getWindow().findViewById(R.id.dialog_submit);
        TextView dialog_title = (TextView) dialog.getWindow().findViewById(R.id.dialog_title);
        TextView dialog_body = (TextView) dialog.getWindow().findViewById(R.id.dialog_body);
        dialog_cancel.setOnClickListener(onClickListener);
        dialog_submit.setOnClickListener(onClickListener2);
        dialog_title.setText(title);
        dialog_body.setText(body);
        return dialog;

    }

    /**
     * Any layoutId passed in must contain dialog_submit, dialog_title and dialog_body views, or
     * the findViewById results are null and setting the listener or text fails.
     */
    public static AlertDialog showLayoutDialog(Context context, String title, String body, int layoutId) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(layoutId);
        TextView dialog_submit = (TextView) dialog.getWindow().findViewById(R.id.dialog_submit);
        TextView dialog_title = (TextView) dialog.getWindow().findViewById(R.id.dialog_title);
        TextView dialog_body = (TextView) dialog.getWindow().findViewById(R.id.dialog_body);
        dialog_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The submit button only closes the dialog; callers that need a result must add
                // their own listener to the returned dialog.
                dialog.dismiss();
            }
        });
        dialog_title.setText(title);
        dialog_body.setText(body);

        return dialog;

    }

    public static String getDeviceIdentifier(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can return null, for example on devices without telephony; the Android ID is
        // used then.
        String Imei = telephonyManager.getDeviceId();

        if (Imei == null) {
            return DeviceUtils.getAndroidID();
        } else {
            return Imei;
        }
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }


    // 获取版本名称
    public static String getAppVersionName(Context context) {
        // Returns null if the package info lookup throws, so callers must handle a null version
        // name.
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getAppVersionCode(Context context) {
        // Returns 0 when the lookup fails, which callers cannot tell apart from a real version
        // code of 0.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 计算字符长度，汉字算2，英文算1
     */
    public static int getTextLength(String value) {
        // Weighted length: any char at or above 0x80 counts 2, since the last test already covers
        // the two CJK ranges before it, and ASCII counts 1; "ab中" gives 1 + 1 + 2 = 4.
        int valueLength = 0;
        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
        for (int i = 0; i < value.toCharArray().length; i++) {
            char temp = value.toCharArray()[i];
            if ((temp >= 0x2E80 && temp <= 0xFE4F) || (temp >= 0xA13F && temp <= 0xAA40) || temp >= 0x80) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        Log.d("TextChanged", "varlength = " + valueLength);
        return valueLength;
    }


    /**
     * 限制输入框输入字符
     */

    public static void limitCharCount(final EditText editText, final int maxLength, final boolean isEnglish) {
        // Length is measured with getTextLength, so maxLength is in weighted units; a limit of 10
        // allows 5 Chinese chars or 10 ASCII letters.
        editText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                /** 得到光标开始对象属性 */
                selectionStart = editText.getSelectionStart();
                // Selection positions are read before any deletion, because the edit below moves
                // them.
                selectionEnd = editText.getSelectionEnd();

                // When over the limit, the char just before the cursor is removed, which is the
                // one just typed when typing at the end; with maxLength 10 and five Chinese chars,
                // a sixth makes 12 and is deleted.
                if (getTextLength(editable.toString()) > maxLength) {
                    editable.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    // setText resets the cursor, so it is put back one place left of where it was
                    // before the deletion.
                    editText.setText(editable);
                    editText.setSelection(tempSelection);
                    // Both branches show the same message, with the limit halved to count Chinese
                    // chars.
                    if (isEnglish)
                        ToastUtils2.showText("最多输入" + maxLength / 2 + "个字");
                    else {
                        ToastUtils2.showText("最多输入" + maxLength / 2 + "个字");
                    }
                }

            }
        });
    }


    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        // peekDecorView does not create the decor view, so if the window has none yet there is no
        // token and nothing is hidden.
        View view = activity.getWindow().peekDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /* @param context
     * @return true 表示本应用的任务正在运行
     */
    public static boolean isAppInForeground(Context context) {

        // True only when some running task has both its top and base activity in this app's
        // package; the scan covers at most 100 tasks.
        ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isAppRunning = false;

        List<ActivityManager.RunningTaskInfo> list = activityMgr.getRunningTasks(100);//获取安卓任务栈


        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals("cn.galvavex.mymedbanks") && info.baseActivity.getPackageName().equals("cn.galvavex.mymedbanks")) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }


    /**
     * 显示底部垂直弹框
     *
     * @param activity
     * @param itemsOnClick
     * @return
     */
    public static AlertDialog showBottomDialog(Activity activity, View.OnClickListener itemsOnClick, View.OnClickListener itemsOnClick2, View.OnClickListener itemsOnClick3) {
        // Passes null for the share slot, so itemsOnClick goes to edit, itemsOnClick2 to delete
        // and itemsOnClick3 to cancel, and the share button gets no listener.
        return showBottomActionDialog(activity, itemsOnClick, null, itemsOnClick2, itemsOnClick3);
    }

    public static AlertDialog showBottomActionDialog(Activity activity, View.OnClickListener itemsOnClick,
                                                     View.OnClickListener itemsOnClick2, View.OnClickListener itemsOnClick3, View.OnClickListener itemsOnClick4) {
        // The four listeners go, in order, to the edit, share, delete and cancel views of the
        // default bottom layout; none of them dismisses the dialog.
        View view = LayoutInflater.from(activity).inflate(R.layout.default_bottom_dialog_layout, null);

        View edit_but = view.findViewById(R.id.dg_edit);
        View share_but = view.findViewById(R.id.dg_share);
        View delete_but = view.findViewById(R.id.dg_delete);
        View cancel_but = view.findViewById(R.id.dg_cancel);

        edit_but.setOnClickListener(itemsOnClick);
        share_but.setOnClickListener(itemsOnClick2);
        delete_but.setOnClickListener(itemsOnClick3);
        cancel_but.setOnClickListener(itemsOnClick4);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.style_dialog).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);//消除边距
        dialogWindow.setWindowAnimations(R.style.dialog_animation);//添加动画
        // The window is set to full width and wrap-content height after show(), so it fills the
        // bottom edge with no padding.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    /**
     * resID must contain a RadioGroup with id work_content; one radio button is added per project,
     * so an empty list gives a dialog with no choices.
     */
    public static AlertDialog showProjectListDialog(Context context, int resID, List<ProjectListBean.DataBean> pltList) {

        View view = LayoutInflater.from(context).inflate(resID, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.work_content);

        for (int i = 0; i < pltList.size(); i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.work_load_list_item, null);
            radioButton.setPadding(ConvertUtils.dp2px(5), 0, ConvertUtils.dp2px(5), 0);
            radioButton.setHeight(ConvertUtils.dp2px(45));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            radioButton.setText(pltList.get(i).getProject_name());
            // Each button carries its DataBean as a tag, so a listener on the group can read the
            // chosen project back from the checked button.
            radioButton.setTag(pltList.get(i));
            radioGroup.addView(radioButton, params);
        }

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.style_dialog).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);//消除边距
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    /**
     * 获取屏幕宽度
     *
     * @param activity
     * @return 屏幕宽度
     */

    public static int getScreenWidth(Activity activity) {
        // Reads the default display metrics into dm and returns the width in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return screenWidth;
    }

    /**
     * 设置随机背景
     *
     * @param imageView
     */
    public static void setRandomBackground(ImageView imageView) {
        // nextInt(6) gives 0 to 5, one index for each drawable in randomBackgrounds.
        Random random = new Random();
        int nextInt = random.nextInt(6);
        imageView.setBackgroundResource(randomBackgrounds[nextInt]);

    }


    /**
     * Fixed options: radius 20, cropped, with memory cache; buildRoundImageOptions is the same
     * with a caller-chosen radius.
     */
    public static ImageOptions buildDefaultImageOptions() {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setRadius(20)
                .setCrop(true)
                .setUseMemCache(true)
                .build();
        return imageOptions;
    }
    public static ImageOptions buildRoundImageOptions(int roundRadius) {

        ImageOptions imageOptions = new ImageOptions.Builder()
                .setRadius(roundRadius)
                .setCrop(true)
                .setUseMemCache(true)
                .build();
        return imageOptions;
    }


    public static void sendEmail(Context context,String[] emailSubject,String subject ,String content) {
        // The array given as emailSubject is put under EXTRA_EMAIL, so it holds the recipient
        // addresses; the "message/rfc822" type narrows the chooser to mail apps.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, emailSubject);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(email, "请选择邮件类应用"));

    }

    /**
     * 用来判断一个字符串是什么类型
     * 数字或其他是：0
     * 字母是：1
     * 汉字是：2
     * @param str
     * @return
     */


    public static int getStringType(String str) {
        // Tested in order: digits only gives 0, Latin letters only gives 1, chars in U+4E00 to
        // U+9FA5 only gives 2, and anything mixed gives 0; "[0-9]*" also matches "", so an empty
        // string returns 0.
        int info;
        String num = "[0-9]*";
        Pattern pattern = Pattern.compile(num);
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            info = 0;
        } else if (str.matches("[a-zA-Z]+")) {
            info = 1;
        } else if (str.matches("[\\u4e00-\\u9fa5]+")) {
            info = 2;

        } else {
            info = 0;
        }
        return info;
    }

    /**
     * 输入框的最大位数
     * @param editText
     * @param maxLength 最大长度
     */

    public static void truncateInputText(final EditText editText, final int maxLength) {

        // Unlike limitCharCount, this counts plain chars; with maxLength 5, pasting "abcdefg"
        // keeps "abcde".
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = editText.getText();
                int len = EmptyUtils.isNotEmpty(editable) ? editable.length() : 0;
                if (len > maxLength) {
                    ToastUtils2.showLong("最多输入" + maxLength + "个字");
                    // The cursor position is saved before setText resets it, then clamped to the
                    // new length; a cursor at 7 in "abcdefg" ends at 5.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    editText.setText(str.substring(0, maxLength));
                    editable = editText.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * 比较集合中是否包含当前Phone
     * @param addImageEntityList
     * @param addImageEntity
     */
    public static boolean containsPhone(List<AddImageEntity> addImageEntityList, AddImageEntity addImageEntity) {
        // Returns true on the first entry whose non-empty phone equals the target's phone; an
        // empty list, a null target or no match gives false.
        boolean contains = false;
        if(EmptyUtils.isNotEmpty(addImageEntityList)){
            for (AddImageEntity addImageEntity1 : addImageEntityList) {
                if (EmptyUtils.isNotEmpty(addImageEntity1) && EmptyUtils.isNotEmpty(addImageEntity)) {
                    if (EmptyUtils.isNotEmpty(addImageEntity1.getPhone()) && addImageEntity1.getPhone().equals(addImageEntity.getPhone())) {
                        return true;
                    }
                }
            }
        }
        return contains;
    }

    /**
     * colorValue:状态背景颜色
     * 创建圆角状态背景
     */
    @SuppressLint("ResourceAsColor")
    public static GradientDrawable createDefaultCornerBackground(String colorValue) {
        // An empty colorValue falls back to the default colour resource; otherwise
        // Color.parseColor needs a form such as "#RRGGBB" and throws IllegalArgumentException on
        // text it cannot parse.
        GradientDrawable gradientDrawable = new GradientDrawable();

        if (EmptyUtils.isEmpty(colorValue)) {
            gradientDrawable.setColor(MyApplication.getInstance().getResources().getColor(R.color.defualt_color));
        } else {
            gradientDrawable.setColor(Color.parseColor(colorValue));
        }
        // The corner radius is 15 dp converted to pixels, so the rounding looks the same on every
        // screen density.
        gradientDrawable.setCornerRadius(ConvertUtils.dp2px(15));
        return gradientDrawable;
    }


    @SuppressLint("ResourceAsColor")
    public static GradientDrawable createCornerBackground(String colorValue, int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (EmptyUtils.isEmpty(colorValue)) {
            gradientDrawable.setColor(MyApplication.getInstance().getResources().getColor(R.color.defualt_color));
        } else {
            gradientDrawable.setColor(Color.parseColor(colorValue));
        }
        gradientDrawable.setCornerRadius(ConvertUtils.dp2px(radius));
        return gradientDrawable;
    }



    /**
     * The defutedate value preselects the picker, so it must not be null; type picks which of six
     * fields are shown.
     */
    public static void showDatePicker(Context context, Date defutedate, int type, com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener onTimeSelectListener){
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(defutedate);
        boolean[] type_1 = new boolean[]{true, true, true, false, false, false};
        boolean[] type_2 = new boolean[]{true, true, true, true, true, true};
        boolean[] type_3 = new boolean[]{true, true, true, true, true, false};
        // Type 2 turns all six fields on, type 3 all but the last, and any other value keeps
        // type_1, where only the first three are on.
        switch (type) {
            case 2:
                type_1 = type_2;
                break;
            case 3:
                type_1 = type_3;
        }

        com.bigkoo.pickerview.TimePickerView timePickerView = new com.bigkoo.pickerview.TimePickerView.Builder(
                context, onTimeSelectListener)
                .b("取消").b(context.getResources().getColor(R.color.case_green))
                .a("确认").a(context.getResources().getColor(R.color.case_green))
                .setType(type_1)
                .c(20)
                .setLabel("", "", "", "", "", "")
                .a(true)
                .build();

        timePickerView.setDate(selectedDate);
        timePickerView.e();
    }


    /**
     * 格式化百分比格式
     */
    public static  String formatPercent(String percent){

        // DecimalFormat with "%" multiplies by 100 and keeps two decimals, so "0.1234" gives
        // "12.34%"; text that is not a number throws NumberFormatException.
        double d = Double.parseDouble(percent);
        DecimalFormat df2 = new DecimalFormat("0.00%");
        String percentResult = df2.format(d);
        return percentResult;
    }

    /**
     * 百分数转换浮点型
     */

    public static Number parsePercent(String percent){
        // Parses with the default locale's percent format, so "12%" gives 0.12; the result may be
        // a Long or a Double, and 0.0 is returned when parsing fails.
        NumberFormat format = NumberFormat.getPercentInstance();
        Number result = 0.0;
        try {
            result = format.parse(percent);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }




    /**
     * 将String类型的百分比转换成浮点型
     * @param percentStr
     * @return
     */
    public static float percentToFloat(String percentStr){
        // Every "%" is removed and the rest divided by 100, so "12.5%" gives 0.125; null, empty or
        // text without "%" gives 0.
        float f = 0.00F;
        if(EmptyUtils.isNotEmpty(percentStr) && percentStr.contains("%")){
            String replace = percentStr.replaceAll("%","");
            f = Float.valueOf(replace) / 100f;
        }
        return f;
    }


    /**
     * @param activity
     * @param result
     *
     * 处理登录过期
     */
    public static boolean handleSessionExpired(Activity activity, String result) {
        // Only a parsed code of 30002 is handled: the server message is shown, the activity is
        // closed and true is returned so the caller can stop its own processing.
        BaseBean data = JsonUtils.fromJson(result,BaseBean.class);
        boolean returnValue;
        if(data.getCode()==30002){
            ToastUtils2.showText(data.getMessage());
            activity.finish();
            returnValue = true;
        }else{
            returnValue = false;
        }
        return returnValue;
    }


    /**
     * 获取像素密度
     */
    public static float getScreenDensity(Activity activity){
        // Density is the scale factor from dp to pixels, such as 2.0 or 3.0.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }


    /**
     * Maps the four known level keys to their display labels; any other key gives "", and a null
     * level throws NullPointerException because switch on a String dereferences it.
     */
    public static String translateNoticeLevel(String level){
        String notice  = "";
        switch (level){
            case "good":
                notice = "良好";
                break;
            case "abnormal":
                notice = "异常";
                break;
            case "healthy":
                notice = "正常";
                break;
            case "danger":
                notice = "危险";
                break;
        }
        return notice;
    }

    public static int getNoticeLevelColor(String level){

        // 0 is returned for unknown levels and is not a valid colour resource, so callers must
        // check it before use.
        int colorRes = 0;
        switch (level){
            case "good":
                colorRes = R.color.notice_good;
                break;
            case "abnormal":
                colorRes = R.color.notice_abnormal;
                break;
            case "healthy":
                colorRes = R.color.notice_normal;
                break;
            case "danger":
                colorRes = R.color.notice_danger;
                break;
        }
        return colorRes;
    }


    /**
     * If a equals b the else branch is taken, and c wins any tie with the larger int; (3, 5, 4.5)
     * gives 5.0.
     */
    public static double maxOfThree(int a,int b, double c){
        double max ;
        if(a>b){
            if(a>c){
                max = a;
            }else{
                max = c;
            }
        }else{
            if(b>c){
                max = b;
            }else{
                max = c;
            }
        }
        return max;
    }


    /**
     * The int is widened to double for the comparison; (3, 3.0) returns b.
     */
    public static double maxOfIntAndDouble(int a ,double b){
        double max;
        if(a > b){
            max = a;
        }else{
            max = b;
        }
        return max;
    }

    public static boolean isSameDay(Calendar date){
        Calendar calendar = Calendar.getInstance();
        boolean isSameDay;
        // Compares year, month and day of date with the current time; the comparison uses the
        // fields of each Calendar, so a date in another time zone is read in that zone.
        isSameDay = (calendar.get(Calendar.YEAR)==date.get(Calendar.YEAR))&&(calendar.get(Calendar.MONTH)==date.get(Calendar.MONTH))&&(calendar.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH));
        return isSameDay;
    }
}
