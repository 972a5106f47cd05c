/*
 * A confirmation dialog in the customerDialog style that shows a message over OK and cancel
 * buttons and ignores taps outside its window. When the message is empty, the message view and its
 * divider line are hidden. Each time the dialog is shown, its window is widened to 70% of the
 * screen width.
 */
package cn.galvavex.mymedbanks.view.PopWindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.utils.DensityUtils;

/**
 * 弹窗手势不做响应的选择弹窗
 */
public class ConfirmDialog extends Dialog {
    private String confirmText;
    private String cancelText;
    private String message;
    private Context context;


    public ConfirmDialog(Context context, String message) {
        super(context, R.style.customerDialog);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_delete);
        setCanceledOnTouchOutside(false);
        TextView textview = findViewById(R.id.title);
        View line = findViewById(R.id.line);
        if( !TextUtils.isEmpty(message)){
            textview.setText(message);
        }else{
            textview.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // Button labels replace the layout's defaults only when a non-empty text is held;
        // otherwise the layout text stays.
        if( !TextUtils.isEmpty(confirmText)) {
            Button btn = findViewById(R.id.btn_ok);
            btn.setText(confirmText);
        }

        if( !TextUtils.isEmpty(cancelText)) {
            Button btn = findViewById(R.id.btn_cancel);
            btn.setText(cancelText);
        }

    }

    @Override
    public void show(){
        super.show();
        // Sized after super.show, once the dialog has been created; e.g. a 1080 px wide screen
        // gives (int)(1080 * 0.70) = 756 px.
        WindowManager.LayoutParams lp= getWindow().getAttributes();
        int width = DensityUtils.getScreenWidth(getContext());
        lp.width = (int)(width*0.70) ;
        getWindow().setAttributes(lp);
    }
}
