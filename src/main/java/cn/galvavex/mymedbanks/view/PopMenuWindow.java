/*
 * Shows a full-width popup that lists the given PopItemEntity values as TextView rows, in list
 * order, inside a ScrollView so long lists scroll. A checked entity's row is tinted with
 * R.color.case_green and the others are dark grey. Tapping a row first dismisses the popup and
 * then passes that row's entity to the listener. The listener can be set at any time before the
 * tap, because it is read only when a row is tapped. showAsDropDownById anchors the popup under a
 * view found in the activity given to the constructor.
 */
package cn.galvavex.mymedbanks.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.PopItemEntity;
import cn.galvavex.mymedbanks.utils.DensityUtils;

import java.util.ArrayList;

/**
 * Drop-down list of choices under a view. The checked choice is shown in green; tapping a choice
 * closes the list and reports it.
 */
public class PopMenuWindow extends PopupWindow {

    public interface ItemClickListener {
        void onItemClick(PopItemEntity entity);
    }

    private final Activity activity;
    private ItemClickListener itemClickListener;

    public PopMenuWindow(Activity activity, ArrayList<PopItemEntity> items) {
        super(activity);
        this.activity = activity;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // The 12 dp padding is converted to pixels once and applied on all four sides of every
        // row.
        int padding = DensityUtils.dp2px(12);
        for (PopItemEntity item : items) {
            TextView row = new TextView(activity);
            row.setText(item.getValue());
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(item.isChecked() ? activity.getResources().getColor(R.color.case_green) : Color.DKGRAY);
            // The listener is looked up when the row is tapped, so a listener set after
            // construction still gets the tap. With no listener, the tap only closes the list.
            row.setOnClickListener(v -> {
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            });
            list.addView(row);
        }
        ScrollView content = new ScrollView(activity);
        content.addView(list);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background, a touch outside closes the list.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // Being focusable makes the popup take focus while it is shown, so taps on the rows reach
        // it.
        setFocusable(true);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Shows the list under the activity's view with this id.
     */
    public void showAsDropDownById(int viewId) {
        showAsDropDown(activity.findViewById(viewId));
    }
}
