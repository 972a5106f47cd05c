/*
 * A full-screen popup window holding a bottom single-column wheel picker, a title and
 * cancel/confirm buttons, configured through its Builder. The constructor copies the builder's
 * settings, and initView inflates the layout, styles it and fills the LoopView, whose listener
 * keeps selectedIndex in step with the wheel. showAtBottom slides the picker container up from
 * below. A click on the content area, cancel or confirm leads to dismissWithAnimation, which
 * slides the container down and dismisses when the animation ends. Confirm also reports the chosen
 * string and index to the PickerListener.
 */
package cn.galvavex.mymedbanks.view.PopWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;

import com.bruce.pickerview.LoopListener;
import com.bruce.pickerview.LoopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单项选择器弹窗
 *
 */
public class PickerPopupWindow extends PopupWindow implements View.OnClickListener {

    public Button confirmButton;
    public Button cancelButton;
    public LoopView loopView;
    private String cancelText;
    private String confirmText;
    private String title;
    public View contentView;
    public View pickerContainer;
    private Context context;
    /**
     * Stays false until a confirm click sets it; cancel or a tap on the content area sets it back
     * to false.
     */
    public boolean confirmed;

    private PickerListener listener;
    private List<String> items = new ArrayList<>();
    /**
     * Starts as the builder's index and is overwritten by the wheel's listener on each selection.
     */
    private int selectedIndex;
    private int cancelColor;
    private int confirmColor;
    private int titleColor;
    private int buttonTextSize;
    private int titleTextSize;

    public PickerPopupWindow(Builder builder) {
        this.cancelText = builder.cancelText;
        this.confirmText = builder.confirmText;
        this.title = builder.title;
        this.context = builder.context;
        this.listener = builder.listener;
        this.cancelColor = builder.cancelColor;
        this.confirmColor = builder.confirmColor;
        this.titleColor = builder.titleColor;
        this.buttonTextSize = builder.buttonTextSize;
        // The title size comes from the builder's cancelTextSize, 16 by default, while both
        // buttons use buttonTextSize, 18 by default.
        this.titleTextSize = builder.cancelTextSize;
        int confirmTextSize_ = builder.confirmTextSize;
        this.items = builder.items;
        this.selectedIndex = builder.selectedIndex;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_sigle_picker, null);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        loopView  = (LoopView) contentView.findViewById(R.id.picker_unit);
        pickerContainer = contentView.findViewById(R.id.container_picker);

        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);

        cancelButton.setTextColor(cancelColor);
        confirmButton.setTextColor(confirmColor);

        cancelButton.setTextSize(buttonTextSize);
        confirmButton.setTextSize(buttonTextSize);

        tv_title.setText(title);

        tv_title.setTextSize(titleTextSize);
        tv_title.setTextColor(titleColor);

        // init loopView
        loopView.setNotLoop();
        loopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                selectedIndex = item;
            }
        });
        setupLoopView();

        // listener
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The content view spans the whole screen, so a tap outside the picker reaches it and
        // cancels.
        contentView.setOnClickListener(this);

        setTouchable(true);
        setFocusable(true);
        // Giving the window a background drawable, together with focus, lets it react to the back
        // key and to outside touches.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.FadeInPopWin);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * init loop view
     *
     */
    private void setupLoopView() {
        // Without items the wheel is left empty; a given list must be an ArrayList, since it is
        // cast to one for LoopView.
        if (items != null) {
            // set arrayList to loop adapter
            loopView.setArrayList((ArrayList) items);
            // set init position
            loopView.setInitPosition(selectedIndex);
        }
    }

    public void showAtBottom(Activity activity) {
        if (activity != null) {
            // Moves from one full height of the container below its place (fromY 1 relative to
            // self) up to its resting position (toY 0).
            TranslateAnimation trans = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0
            );

            // The window is shown first, so the container is attached before its 400 ms slide-in
            // starts.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            pickerContainer.startAnimation(trans);
        }
    }

    public void dismissWithAnimation() {
        // The reverse path: from the resting place down by the container's own height,
        // accelerating, over 400 ms.
        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1
        );
        trans.setDuration(400);
        trans.setInterpolator(new AccelerateInterpolator());
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal waits for the slide to end, so the picker is seen leaving before the
                // window closes.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pickerContainer.startAnimation(trans);
    }

    /************************** on click ********************************/
    @Override
    public void onClick(View v) {
        if (v == contentView || v == cancelButton) {
            dismissWithAnimation();
            confirmed = false;
        } else if (v == confirmButton) {
            confirmed = true;
            if (listener != null) {
                // Clamps a stale index to the last item before reading the string to report, e.g.
                // index 7 with 5 items becomes 4.
                if (selectedIndex > items.size() - 1) {
                    selectedIndex = items.size() - 1;
                }
                String item = items.get(selectedIndex);
                listener.onPick(item, selectedIndex);
            }
            // The listener is called before the slide-out starts, so it runs while the window is
            // still shown.
            dismissWithAnimation();
        }
    }

    /**
     * Receives the confirmed item text together with its position in the list.
     */
    public interface PickerListener {
        // selected
        void onPick(String selectedItem, int position);
    }

    /**
     * Collects settings for PickerPopupWindow. Context and listener come through the constructor,
     * and every other field has a default that the setters override. Items default to null, which
     * leaves the wheel empty, and selectedIndex defaults to 0.
     */
    public static class Builder {
        private String cancelText = "\u53d6\u6d88";
        private String confirmText = "\u786e\u8ba4";
        private String title = "\u7b5b\u9009\u6761\u4ef6\u9009\u62e9";
        private Context context;
        private PickerListener listener;

        private int cancelColor = Color.parseColor("#6BBC90");
        private int confirmColor = Color.parseColor("#6BBC90");
        private int titleColor = Color.parseColor("#7CCFA2");

        private int buttonTextSize = 18;
        private int cancelTextSize = 16;
        private int confirmTextSize = 16;

        List<String> items;
        private int selectedIndex;

        public Builder(Context context, PickerListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder setSelectedIndex(int index) {
            this.selectedIndex = index;
            return this;
        }

        /**
         * Each call builds a new window that inflates its own views from the current settings.
         */
        public PickerPopupWindow build() {
            return new PickerPopupWindow(this);
        }

    }
}
