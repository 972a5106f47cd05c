/*
 * A horizontal LinearLayout that keeps at most one compound button checked, finding buttons nested
 * inside its child layouts. The HierarchyForwarder installed in init attaches CheckedChangeHandler
 * to each added child's first compound button and detaches it on removal. suppressListener is
 * raised around programmatic setChecked calls so they don't re-enter the handler. Every change of
 * the recorded id goes through setCheckedId, which reports it to the callback.
 */
package cn.galvavex.mymedbanks.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.galvavex.mymedbanks.activity.MainActivity;

/**
 * 定制横向RadioGroup
 */
public class CustomRadioGroup extends LinearLayout {

    /**
     * Receives the group and the new id, which is -1 after check(-1) clears the selection.
     */
    public interface CheckedChangeCallback{
        public void onCheckedChanged2(CustomRadioGroup group, int checkedId);
    }

    // holds the checked id; the selection is empty by default
    private int checkedId = -1;
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    // when true, mOnCheckedChangeListener discards events
    private boolean suppressListener = false;
    private CheckedChangeCallback checkedChangeCallback;
    private HierarchyForwarder hierarchyForwarder;

    public CustomRadioGroup(Context context) {
        super(context);
        init();
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        checkedId = -1;
        setOrientation(LinearLayout.HORIZONTAL);
        checkedChangeListener = new CheckedChangeHandler();
        hierarchyForwarder = new HierarchyForwarder();
        // Registering through super keeps the forwarder as the real listener. The override below
        // only stores an outside listener as the forwarder's delegate, so outside code cannot
        // displace it.
        super.setOnHierarchyChangeListener(hierarchyForwarder);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        hierarchyForwarder.delegate = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // checks the appropriate radio button as requested in the XML file
        if (checkedId != View.NO_ID) {
            // This will trigger a call to setCheckeId(),
            // hence suppressing the listener
            suppressListener = true;
            // suppress the listener during the refreshing
            setButtonChecked(checkedId, true);
            suppressListener = false;
            setCheckedId(checkedId);
        }
    }

    private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Events raised while the old button is unchecked below arrive with suppressListener
            // true and are ignored. Example: with A checked and the user tapping B, B's event
            // arrives, A is unchecked silently, and checkedId becomes B's id.
            if (!suppressListener) {
                suppressListener = true;
                if (CustomRadioGroup.this.checkedId != -1) {
                    setButtonChecked(checkedId, false);
                }
                suppressListener = false;
                int id = buttonView.getId();
                CustomRadioGroup.this.setCheckedId(id);
            }
        }
    }

    private class HierarchyForwarder implements OnHierarchyChangeListener{
        private OnHierarchyChangeListener delegate;
        @TargetApi(17)
        @Override
        public void onChildViewAdded(View parent, View child) {
            // 为子radiobutton设置监听checkedchangelistener
            if (parent == CustomRadioGroup.this) {
                // 查找成员radiobutton，私有方法
                CompoundButton button = findCompoundButton(child);
                if (button != null) {
                    // Selection is tracked by id, so id-less buttons get a generated id on API 17
                    // and later. Below 17 such a button keeps NO_ID, which is -1.
                    if (button.getId() == View.NO_ID && Build.VERSION.SDK_INT >= 17) {
                        button.setId(View.generateViewId());
                    }
                    button.setOnCheckedChangeListener(checkedChangeListener);
                }
            }

            // 转发给外部设置的监听器
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == CustomRadioGroup.this) {
                // 去除radiobutton的监听器，私有方法
                CompoundButton button = findCompoundButton(child);
                if (button != null) {
                    button.setOnCheckedChangeListener(null);
                }
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * Depth-first search that returns the view itself if it is a compound button, otherwise the
     * first one found among its descendants in child order, or null. Only that first button of
     * each added child is wired to the group.
     */
    private static CompoundButton findCompoundButton(View view) {
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }

        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int index = 0;
            int count = parent.getChildCount();
            while(index < count) {
                CompoundButton child = findCompoundButton(parent.getChildAt(index));
                if (child != null) {
                    return child;
                }
                index++;
            }
        }
        return null;
    }

    public static class RadioLayoutParams extends LinearLayout.LayoutParams {
        public RadioLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public RadioLayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * A missing layout_width or layout_height falls back to WRAP_CONTENT instead of failing,
         * so children can leave these attributes out of XML.
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {

            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    /**
     * A child that arrives already checked takes over the selection. The previous button is
     * unchecked silently and the new id is recorded before super.addView attaches the handler.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // checks the radio button if any
        CompoundButton button = findCompoundButton(child);
        if (button != null && button.isChecked()) {
            suppressListener = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            suppressListener = false;
            // sets the id as checked; the new radiobutton must be checked, takes precedence
            setCheckedId(button.getId());
        }
        super.addView(child, index, params);
    }

    /**
     * Checking the already recorded id returns early. Example: with 5 recorded, check(7) unchecks
     * 5 and checks 7 with the handler muted, then reports 7 once; check(-1) only unchecks.
     */
    public void check(int id) {
        // don't check if already checked
        if (id != -1 && (id == checkedId)) {
            return;
        }
        suppressListener = true;
        // 清除原来的选择
        if (checkedId != -1) {
            setButtonChecked(checkedId, false);
        }
        // 设置新的选择
        if (id != -1) {
            setButtonChecked(id, true);
        }
        suppressListener = false;
        // 更新自定义的
        setCheckedId(id);
    }

    // 更新自定义的选择id
    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedChangeCallback != null) {
            checkedChangeCallback.onCheckedChanged2(this, checkedId);
        }
    }

    // 设置button的选择状态
    private void setButtonChecked(int id, boolean checked) {
        // findViewById searches all descendants. An unknown id or a view that is not a compound
        // button is skipped, while the caller still records the id.
        View view = findViewById(id);
        if (view != null && view instanceof CompoundButton) {
            ((CompoundButton)view).setChecked(checked);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * The parameter type is MainActivity, which must implement CheckedChangeCallback for this
     * assignment to compile. Only one callback is kept, and each call replaces it.
     */
    public void setOnCheckedChangeListener(MainActivity listener){
        this.checkedChangeCallback = listener;
    }

    @Override
    public RadioLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof RadioLayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new RadioLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }
}
