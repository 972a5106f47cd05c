/*
 * A loading dialog that cannot be cancelled by the back key or an outside touch. It spins an image
 * with the loading_anim animation and shows an optional tip text. The animation is loaded in
 * onCreate and restarted by show, so it plays again each time the dialog is reopened.
 */
package cn.galvavex.mymedbanks.view.PopWindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;

import com.blankj.utilcode.utils.EmptyUtils;

public class LoadingDialog extends Dialog {

    private Context context = null;
    private Animation animation;
    private ImageView imageView;
    private TextView tipView;
    private String tip;

    public LoadingDialog(Context context, String tip) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
        this.tip = tip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        imageView = findViewById(R.id.img);
        tipView = findViewById(R.id.tipTextView);

        // A null or empty tip keeps whatever text the layout defines.
        if (EmptyUtils.isNotEmpty(tip)) {
            tipView.setText(tip);
        }

        animation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        imageView.startAnimation(animation);
        setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // After the first super.show, onCreate has set both fields; on later shows the existing
        // animation is simply restarted.
        if (imageView != null && animation != null) {
            imageView.startAnimation(animation);
        }
    }

    /**
     * Needs onCreate to have run, since tipView is only assigned there.
     */
    public void setTipText(String text ) {
        tipView.setText(text);
    }
}
