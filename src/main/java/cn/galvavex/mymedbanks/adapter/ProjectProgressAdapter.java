/*
 * Binds ProjectProgress.DataBean rows to a list, inflating a read-only row when mode is 1 and an
 * editable row for any other mode. setData swaps in the caller's list and, only for modes 0 and 2,
 * seeds the shared values map with each bean's key and value. In edit rows, each EditText writes
 * what the user types back into that same map under its bean's key, and getValues hands the map to
 * the caller. Rows are inflated fresh on every getView call and convertView is ignored, so each
 * call attaches its watcher to a new EditText.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.ProjectProgress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ProjectProgressAdapter extends BaseAdapter {

    private List<ProjectProgress.DataBean> items = new ArrayList<>();
    /**
     * Key-to-value map built from seeding and typing; LinkedHashMap keeps first-insertion order,
     * so a duplicate key overwrites the value but keeps its original position. Nothing here clears
     * it, so entries from earlier setData calls stay.
     */
    private LinkedHashMap<String, String> values = new LinkedHashMap<>();

    private Context context;
    private int mode;   //1：查看模式；其他：编辑模式

    public ProjectProgressAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored as given, not copied, and mode chooses the row layout for every row. A
     * mode outside 0 and 2 skips seeding, so for a mode such as 3 the map holds only typed values
     * plus earlier entries.
     */
    public void setData(List<ProjectProgress.DataBean> data, int mode) {
        items = data;
        this.mode = mode;

        if (mode == 2 || mode == 0) {
            for (ProjectProgress.DataBean bean : data) {
                String key = bean.getKey();
                String value = bean.getValue();
                values.put(key, value);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // View mode: the value is shown in a plain TextView with the info_value color, and the
        // required star appears only when is_required is 1.
        if (mode == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_progress_item_scan, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_data_name);
            TextView tvStar = (TextView) view.findViewById(R.id.tv_star);
            TextView tvInput = (TextView) view.findViewById(R.id.add_input);
            View lineMatch = view.findViewById(R.id.line_match_header);

            ProjectProgress.DataBean itemData = items.get(position);
            tvName.setText(itemData.getName());
            tvInput.setText(itemData.getValue());
            tvInput.setTextColor(context.getResources().getColor(R.color.info_value));
            tvStar.setVisibility(itemData.getIs_required() == 1 ? View.VISIBLE : View.GONE);
            // Only the first row shows the line_match_header divider; the branch sets visibility
            // both ways.
            if (position == 0){
                lineMatch.setVisibility(View.VISIBLE);
            } else {
                lineMatch.setVisibility(View.GONE);
            }

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_progress_item_edit, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_data_name);
            TextView tvStar = (TextView) view.findViewById(R.id.tv_star);
            final EditText input = (EditText) view.findViewById(R.id.add_input);

            final ProjectProgress.DataBean bean = items.get(position);
            tvName.setText(bean.getName());
            String value = bean.getValue();
            input.setHint("请输入");
            // The initial text is set before the watcher is added below, so showing a stored value
            // does not write it into the map.
            input.setText(value);
            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            tvStar.setVisibility(bean.getIs_required() == 1 ? View.VISIBLE : View.GONE);

            // The row position is stored on the EditText so afterTextChanged can find the row
            // again.
            input.setTag(position);

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null) {
                        return;
                    }

                    //只操作当前的EditText,设置value为输入的内容
                    int poisition = (Integer) input.getTag();
                    // The row is looked up again by its tag and compared by key with the captured
                    // bean. If setData has since replaced the list and a different key now sits at
                    // that position, the edit is dropped instead of being written under the wrong
                    // key.
                    ProjectProgress.DataBean itemData = items.get(poisition);
                    if (TextUtils.equals(itemData.getKey(), bean.getKey())) {
                        values.put(bean.getKey(), s.toString());
                    }
                }
            });
        }

        return view;
    }

    public LinkedHashMap<String, String> getValues() {
        return values;
    }
}
