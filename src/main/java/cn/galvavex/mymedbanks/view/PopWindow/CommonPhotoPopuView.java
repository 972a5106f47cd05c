/*
 * A full-screen overlay with a bottom panel offering one or two choice buttons, animated in and
 * out. After inflation, xUtils injection fills popupLayout and rootView, so show and hide only
 * work once onFinishInflate has run. setButtons labels the buttons and routes their clicks, and
 * the background's, into onClick. onClick first fires the hide callback and then forwards button
 * clicks to the caller's listener. The host dialog supplies that hide callback and uses hide to
 * close itself once the slide-out ends.
 */
package cn.galvavex.mymedbanks.view.PopWindow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.net.ActionCallback;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonPhotoPopuView extends RelativeLayout implements View.OnClickListener {

    /**
     * Duration in milliseconds shared by the fade and the slide in both show and hide, so the two
     * effects finish together.
     */
    private final int animDuration = 300;
    private ActionCallback hideListener;
    private View.OnClickListener clickListener = null;

    @ViewInject(R.id.popu_layout)
    private LinearLayout popupLayout;

    @ViewInject(R.id.common_root)
    private View rootView;

    public CommonPhotoPopuView(Context context) {
        this(context, null);
    }

    public CommonPhotoPopuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonPhotoPopuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.common_photo_popu_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the @ViewInject fields to views from the layout inflated in the constructor.
        x.view().inject(this, this);
    }

    public void show() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(animDuration);
        rootView.startAnimation(alphaAnimation);

        // Parks the panel one full screen height below its resting place, e.g. 1920 px down on a
        // 1920 px tall display, then animates translationY back to 0 so it slides up while the
        // background fades in.
        int screenHeight = this.popupLayout.getResources().getDisplayMetrics().heightPixels;
        this.popupLayout.setTranslationY(screenHeight);

        PropertyValuesHolder pvhRotateY;
        pvhRotateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0);
        ObjectAnimator animation = new ObjectAnimator();
        animation.setTarget(popupLayout);
        animation.setValues(pvhRotateY);
        animation.setDuration(animDuration);
        animation.setStartDelay(10);
        animation.start();

    }

    public void hide(Animator.AnimatorListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(animDuration);
        rootView.startAnimation(alphaAnimation);

        // Slides the panel down by its own measured height, enough to move a bottom-placed panel
        // fully out of view; a given listener receives this animator's end event.
        int height = this.popupLayout.getHeight();
        PropertyValuesHolder pvhRotateY;
        pvhRotateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, height);
        ObjectAnimator animation = new ObjectAnimator();
        animation.setTarget(popupLayout);
        animation.setValues(pvhRotateY);
        animation.setDuration(animDuration);
        animation.start();

        if (listener != null) {
            animation.addListener(listener);
        }
    }

    public void setButtons(String[] buttons, OnClickListener clickListener) {
        this.clickListener = clickListener;

        TextView oneBtn = (TextView) findViewById(R.id.camera);
        TextView twoBtn = (TextView) findViewById(R.id.album);

        // A single entry shows only the first button, e.g. {"A"} hides the album button; with two
        // or more entries, any beyond the second are ignored.
        if (buttons.length < 2) {
            oneBtn.setText(buttons[0]);
            twoBtn.setVisibility(View.GONE);
        } else {
            oneBtn.setText(buttons[0]);
            twoBtn.setText(buttons[1]);
            twoBtn.setVisibility(View.VISIBLE);
        }
        // Tags 0 and 1 let the caller's listener tell which choice was tapped from the View it
        // receives.
        oneBtn.setTag(0);
        twoBtn.setTag(1);
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.album).setOnClickListener(this);
        // The background routes here too, so a tap outside the buttons still triggers the hide
        // callback.
        findViewById(R.id.common_root).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Runs for every click, background included, so any tap closes the host before the choice
        // is forwarded.
        if (hideListener != null) hideListener.execute();

        switch (v.getId()) {
            case R.id.common_root:
                // 点背景也不做任何事
                break;
            default:
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                break;
        }
    }

    public void setOnHideListener(ActionCallback listener) {
        this.hideListener = listener;
    }

}
