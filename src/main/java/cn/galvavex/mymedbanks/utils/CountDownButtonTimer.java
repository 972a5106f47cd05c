package cn.galvavex.mymedbanks.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a button: while it runs the button is disabled and shows the seconds left, then it
 * gets its text back and is enabled again.
 */
public class CountDownButtonTimer extends CountDownTimer {

    private final Activity activity;
    private final TextView button;
    private final CharSequence text;

    public CountDownButtonTimer(Activity activity, TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A closed screen stops the count.
        if (activity.isFinishing()) {
            cancel();
            return;
        }
        button.setEnabled(false);
        // Rounded up, so 60000 ms shows "60s" first.
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
