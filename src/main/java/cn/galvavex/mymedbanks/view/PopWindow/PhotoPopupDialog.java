/*
 * A full-screen dialog hosting CommonPhotoPopuView that turns the view's animations into the
 * dialog's own show and dismiss. show hands the view the items, the caller's click listener and a
 * hide callback that calls dismiss. dismiss plays the view's slide-out and closes the window only
 * when that animation ends. Back presses and every click in the view, background included,
 * therefore all go through the animated close.
 */
package cn.galvavex.mymedbanks.view.PopWindow;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.net.ActionCallback;

public class PhotoPopupDialog extends Dialog {

    private CommonPhotoPopuView popupView;
    private String[] items;
    Context context;
    View.OnClickListener clickListener;

    /**
     * Called by the view on each click, so picking an item or tapping the background closes the
     * dialog.
     */
    private ActionCallback hideListener = new ActionCallback() {
        @Override
        public void execute() {
                PhotoPopupDialog.this.dismiss();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_photo_popu_dailog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public PhotoPopupDialog(Context context, String[] items, View.OnClickListener clickListener) {
        super(context, R.style.popuDialog);
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public void show() {
        super.show();
        // The view is looked up after super.show because onCreate, which sets the content view,
        // runs during the first show.
        popupView = (CommonPhotoPopuView) findViewById(R.id.commonPopuView);
        popupView.setOnHideListener(hideListener);
        popupView.setButtons(items, clickListener);
        popupView.show();

    }

    @Override
    public void dismiss() {
        popupView = (CommonPhotoPopuView) findViewById(R.id.commonPopuView);
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Calls Dialog.dismiss directly, closing the window without re-entering this
                // override and its animation.
                PhotoPopupDialog.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        popupView.hide(listener);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

}
