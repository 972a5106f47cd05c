/*
 * Renders a contact's detail rows in a ListView and edits them in place. Row 0 is a header that
 * shows either a colored tile with text or a loaded image. Rows with a null key are plain
 * dividers, rows named like the related-cases or remark strings use a multi-line input layout, and
 * the rest are labeled value rows. Editable rows (is_edit 1) either open UpdateInfoActivity for a
 * result or, for gender and date fields, show a picker whose choice goes through submitValue to
 * the server. On success the matching beans in the shared list are overwritten, the list is
 * redrawn and two UiFlags marks are set.
 */
package cn.galvavex.mymedbanks.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.contact.ContactsDetailActivity;
import cn.galvavex.mymedbanks.activity.contact.UpdateInfoActivity;
import cn.galvavex.mymedbanks.bean.ContactInfoDetail;
import cn.galvavex.mymedbanks.bean.UpdateContactInfo;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.DateUtils;
import cn.galvavex.mymedbanks.utils.ImageLoader;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.view.PopWindow.PickerPopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;

/**
 * 联系人信息详情Adapter
 */

public class ContactDetailAdapter extends BaseAdapter{
    /**
     * Row beans, with index 0 feeding the header row. setData stores the caller's list reference,
     * so the in-place value updates made by submitValue are visible to whoever supplied the list.
     */
    private List<ContactInfoDetail.DataBean.ListBean> items = new ArrayList<>();
    /**
     * Only the keys are read here: each key is a row position whose divider line is hidden in
     * value rows.
     */
    private TreeMap<Integer,Integer> hiddenDividers = new TreeMap<>();
    private Activity activity;
    /**
     * Weak handle to the same activity, used by the header click to open its photo picker. The
     * constructor's cast requires the activity to be a ContactsDetailActivity; any other activity
     * throws ClassCastException.
     */
    private WeakReference<ContactsDetailActivity> activityRef;
    /**
     * Selects the header rendering in getView: 0 shows the not-activated text on a colored tile, 1
     * shows the tail of headerName on the tile, and 2 loads the header row's value as an image.
     */
    private int headerType;
    private String headerName;
    private String headerColor;
    /**
     * Index last picked in the gender picker. It is also passed back as the picker's initial
     * selection, so the next opening starts on the previous choice.
     */
    private int selectedGender;
    /**
     * Picked date in whole seconds, sent as the value when pendingFieldType is 4.
     */
    private long selectedTime;
    /**
     * Each of these is set by its picker, and submitValue reads both to build the request.
     */
    private int pendingType;
    private int pendingFieldType;

    public ContactDetailAdapter(Activity activity) {
        this.activity = activity;
        this.activityRef = new WeakReference<ContactsDetailActivity>((ContactsDetailActivity) activity);

    }

    /**
     * Replaces both the rows and the hidden-divider positions and triggers a redraw. submitValue
     * also calls it with the current fields just to refresh the list.
     */
    public void setData(List<ContactInfoDetail.DataBean.ListBean> items, TreeMap<Integer, Integer> hiddenDividers) {
        this.items = items;
        this.hiddenDividers = hiddenDividers;
        notifyDataSetChanged();
    }

    /**
     * Stores the header fields without notifying the list, so they appear only once something
     * redraws the header row, such as setData or notifyDataSetChanged.
     */
    public void setHeader(int headerType, String headerName, String headerColor) {
        this.headerType = headerType;
        this.headerName = headerName;
        this.headerColor = headerColor;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    /**
     * Returns four row kinds, matching getViewTypeCount: 0 for position 0 whatever its bean, 2
     * when the key is null, 3 when the name equals the localized related-cases or remark string,
     * and 1 otherwise. The checks run in that order, so a null-key row named like remark is still
     * a divider.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        if (items.get(position).getKey() == null) {
            return 2;
        }
        boolean isSpecial = TextUtils.equals(items.get(position).getName(), activity.getString(R.string.related_cases))
                || TextUtils.equals(items.get(position).getName(), activity.getString(R.string.remark));
        return isSpecial ? 3 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * A null list is reported as zero rows.
     */
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    /**
     * Only the header reuses convertView through a holder. Kinds 1, 2 and 3 inflate a new layout
     * on every call, so no click listener or visibility setting from a previous row carries over.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Read before branching because every kind, the header included, decides its edit
        // affordances from the bean at this position.
        int isEdit = items.get(position).getIs_edit();
        switch (getItemViewType(position)) {
            case 0:
                ContactDetailViewHolder holder0;
                if (convertView == null) {
                    holder0 = new ContactDetailViewHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.contacts_detail_header, null);
                    holder0.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
                    holder0.initialsText = (TextView) convertView.findViewById(R.id.tv_img);
                    holder0.directIcon = (ImageView) convertView.findViewById(R.id.iv_direct);
                    holder0.photoLayout = (FrameLayout) convertView.findViewById(R.id.fl_photo);
                    convertView.setTag(holder0);
                } else {
                    holder0 = (ContactDetailViewHolder) convertView.getTag();
                }
                // An editable header shows the arrow and widens the right padding from 15dp to
                // 35dp to leave room for it. Tapping it opens the activity's photo picker.
                if (isEdit == 1) {
                    holder0.directIcon.setVisibility(View.VISIBLE);
                    holder0.photoLayout.setPadding(0, 0, DensityUtil.dip2px(35), 0);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activityRef.get().showPhotoPicker();
                        }
                    });
                } else {
                    holder0.directIcon.setVisibility(View.GONE);
                    holder0.photoLayout.setPadding(0, 0, DensityUtil.dip2px(15), 0);
                }
                // mutate gives this view its own drawable state, so tinting the tile does not
                // recolor other views that share the same background resource.
                GradientDrawable drawable = (GradientDrawable) holder0.initialsText.getBackground().mutate();
                if (headerType == 0) {
                    holder0.headerImage.setVisibility(View.GONE);
                    holder0.initialsText.setVisibility(View.VISIBLE);
                    // An empty color string falls back to the default color; otherwise
                    // Color.parseColor reads a string such as "#3F51B5".
                    if (TextUtils.isEmpty(headerColor)) {
                        drawable.setColor(activity.getResources().getColor(R.color.defualt_color));
                    } else {
                        drawable.setColor(Color.parseColor(headerColor));
                    }
                    holder0.initialsText.setText(R.string.not_activated);
                } else if (headerType == 1) {
                    holder0.headerImage.setVisibility(View.GONE);
                    holder0.initialsText.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(headerColor)) {
                        drawable.setColor(activity.getResources().getColor(R.color.defualt_color));
                    } else {
                        drawable.setColor(Color.parseColor(headerColor));
                    }
                    // at most the last two characters of the name
                    String name = headerName.substring(Math.max(0, headerName.length() - 2), headerName.length());
                    // For example, a headerName "abcd" yields "cd", and a one-character name is
                    // shown whole because the start index is clamped to 0.
                    holder0.initialsText.setText(name);
                } else if (headerType == 2) {
                    holder0.initialsText.setVisibility(View.GONE);
                    holder0.headerImage.setVisibility(View.VISIBLE);
                    // In image mode the header bean's value is the image source, with the default
                    // avatar as the fallback resource.
                    ImageLoader.getInstance().displayImage(activity, items.get(position).getValue(),
                            R.mipmap.default_avatar, 18, holder0.headerImage);
                }
                break;
            case 1:
                // Inflated fresh each time, so a row that is not editable never keeps a listener
                // from an earlier use.
                convertView = LayoutInflater.from(activity).inflate(R.layout.contacts_detail_item, null);
                TextView name = (TextView) convertView.findViewById(R.id.tv_name);
                TextView content = (TextView) convertView.findViewById(R.id.tv_content);
                TextView direct = (TextView) convertView.findViewById(R.id.iv_direct);
                View line = (View) convertView.findViewById(R.id.line_normal_div);
                // Any position present as a key hides this row's divider. For example, keys {3, 7}
                // hide the line on rows 3 and 7 only.
                for (Integer pos : hiddenDividers.keySet()) {
                    if (pos == position) {
                        line.setVisibility(View.GONE);
                    }
                }
                // Same 35dp/15dp padding rule as the header, applied here to the value text.
                if (isEdit == 1) {
                    direct.setVisibility(View.VISIBLE);
                    content.setPadding(0, 0, DensityUtil.dip2px(35), 0);
                } else {
                    content.setPadding(0, 0, DensityUtil.dip2px(15), 0);
                    direct.setVisibility(View.GONE);
                }
                name.setText(items.get(position).getName());
                // Type 5 is a choice field and type 4 a date stored as a number. In the default
                // branch only types 2 and 3 set the text, so any other type keeps the layout's own
                // text.
                switch (items.get(position).getType()) {
                    case 5:
                        String intValue = items.get(position).getValue();
                        List<String> item = items.get(position).getItem();
                        // "0" or empty means nothing is chosen. Otherwise the value is an index
                        // into the bean's item list, and only 0, 1 or 2 are shown: "1" displays
                        // item.get(1), while "4" displays the not-chosen label.
                        if (TextUtils.equals("0", intValue) || TextUtils.isEmpty(intValue)) {
                            content.setText(R.string.not_choosed);
                            content.setTextColor(activity.getResources().getColor(R.color.color_not_filled));
                        } else {
                            Integer index = Integer.valueOf(intValue);
                            if (index == 0 || index == 1 || index == 2) {
                                content.setText(item.get(index));
                                content.setTextColor(activity.getResources().getColor(R.color.info_value));
                            } else {
                                content.setText(R.string.not_choosed);
                                content.setTextColor(activity.getResources().getColor(R.color.color_not_filled));
                            }
                        }

                        if (isEdit == 1) {
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Passes the row key and type 5, so submitValue sends a gender
                                    // value for this key.
                                    showGenderPicker(items.get(position).getKey(), 5);
                                }
                            });
                        }
                        break;
                    case 4:
                        String str1 = items.get(position).getValue();
                        // "0" or empty shows the not-chosen label; any other value is parsed as a
                        // long and formatted by DateUtils.formatDate.
                        if (TextUtils.equals("0", str1) || TextUtils.isEmpty(str1)) {
                            content.setText(R.string.not_choosed);
                            content.setTextColor(activity.getResources().getColor(R.color.color_not_filled));
                        } else if (!TextUtils.isEmpty(str1)) {
                            String time = DateUtils.formatDate(Long.parseLong(str1));
                            content.setText(time);
                            content.setTextColor(activity.getResources().getColor(R.color.info_value));
                        }
                        if (isEdit == 1) {
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Passes the position rather than the key; the key is looked
                                    // up from items only when the date is confirmed.
                                    showDatePicker(position, 4);
                                }
                            });
                        }
                        break;
                    default:
                        String str = items.get(position).getValue();
                        int type = items.get(position).getType();
                        // Type 2 treats "0" as unfilled but shows an empty string as it is. Type 3
                        // treats an empty string as unfilled but shows "0" as text.
                        if (type == 2) {
                            if (TextUtils.equals(str, "0")) {
                                content.setText(R.string.not_filled);
                                content.setTextColor(activity.getResources().getColor(R.color.color_not_filled));
                            } else {
                                content.setText(str);
                                content.setTextColor(activity.getResources().getColor(R.color.info_value));
                            }
                        } else if (type == 3) {
                            if (!TextUtils.isEmpty(str)) {
                                content.setText(str);
                                content.setTextColor(activity.getResources().getColor(R.color.info_value));
                            } else {
                                content.setText(R.string.not_filled);
                                content.setTextColor(activity.getResources().getColor(R.color.color_not_filled));
                            }
                        }
                        if (isEdit == 1) {
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Hands the editor the current value, name, key and type with
                                    // mark 0 and request code 110. Because startActivityForResult
                                    // is called on the activity, the result goes to the activity
                                    // and not to this adapter.
                                    Intent intent = new Intent(activity, UpdateInfoActivity.class);
                                    intent.putExtra("detail_content_mark", 0);
                                    intent.putExtra("detail_content", items.get(position).getValue());
                                    intent.putExtra("detail_title", items.get(position).getName());
                                    intent.putExtra("detail_key", items.get(position).getKey());
                                    intent.putExtra("detail_type", items.get(position).getType());
                                    activity.startActivityForResult(intent, 110);
                                }
                            });
                        }

                }

                break;
            case 2:
                // Divider rows carry no data and no click handling.
                convertView = LayoutInflater.from(activity).inflate(R.layout.contacts_detail_line, null);
                break;
            case 3:
                convertView = LayoutInflater.from(activity).inflate(R.layout.contacts_detail_input, null);
                TextView tip = (TextView) convertView.findViewById(R.id.tv_detail_title);
                TextView input = (TextView) convertView.findViewById(R.id.tv_input);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_direct);
                // Opens the same editor as value rows, but with mark 1 and request code 111, so
                // the caller can tell this multi-line input apart from a plain value edit.
                if (isEdit == 1) {
                    imageView.setVisibility(View.VISIBLE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, UpdateInfoActivity.class);
                            intent.putExtra("detail_content_mark", 1);
                            intent.putExtra("detail_content", items.get(position).getValue());
                            intent.putExtra("detail_title", items.get(position).getName());
                            intent.putExtra("detail_key", items.get(position).getKey());
                            intent.putExtra("detail_type", items.get(position).getType());
                            activity.startActivityForResult(intent, 111);
                        }
                    });
                } else {
                    imageView.setVisibility(View.GONE);
                }
                tip.setText(items.get(position).getName());
                String value = items.get(position).getValue();
                // Only emptiness counts as unfilled here; "0" is shown as text.
                if (TextUtils.isEmpty(value)) {
                    input.setText(R.string.not_filled);
                    input.setTextColor(activity.getResources().getColor(R.color.color_not_filled));
                } else {
                    input.setText(value);
                    input.setTextColor(activity.getResources().getColor(R.color.info_value));
                }
                break;

        }
        return convertView;
    }

    /**
     * Builds the picker labels from an insertion-ordered map, so label index 0 belongs to key "1"
     * and index 1 to key "2". submitValue relies on that order to turn the picked index back into
     * "1" or "2".
     */
    private void showGenderPicker(final String key, final int type){
        List<String> items = new ArrayList<String>();
        Map<String, String> genderMap = new LinkedHashMap<>();
        genderMap.put("1", "男");
        genderMap.put("2", "女");
        for (String gender : genderMap.keySet()) {
            items.add(genderMap.get(gender));
        }
        new PickerPopupWindow.Builder(activity, new PickerPopupWindow.PickerListener() {
            @Override
            public void onPick(String value, int index) {
                // Keeps the picker index as the gender and records type 5 as pending before
                // submitting for the row's key.
                selectedGender = index;
                pendingType = type;
                submitValue(key);
            }
        }).setTitle("").setItems(items).setSelectedIndex(selectedGender).build().showAtBottom(activity);

    }

    /**
     * fieldType is recorded as pendingFieldType when a date is confirmed, and that is what makes
     * submitValue add the time value.
     */
    private void showDatePicker(final int position, final int fieldType) {

        com.bigkoo.pickerview.TimePickerView pickerView = new com.bigkoo.pickerview.TimePickerView.Builder(activity, new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Date.getTime is in milliseconds and the value is kept in whole seconds. For
                // example, 90,500 ms becomes 90, with the fraction dropped by integer division.
                selectedTime = (date.getTime()/1000);
                pendingFieldType = fieldType;
                submitValue(items.get(position).getKey());
            }
        }).b("取消").b(activity.getResources().getColor(R.color.case_green)).a("确认").a(activity.getResources().getColor(R.color.case_green))
                .setType(new boolean[]{true, true, true, false, false, false}).c(20).setLabel("", "", "", "", "", "").a(true).build();
        // The picker opens on the current date, not on the row's stored value.
        Calendar calendar = Calendar.getInstance();
        pickerView.setDate(calendar);
        pickerView.e();
    }

    /**
     * Sends the key plus a value chosen by the pending flags, which it then clears. A gender index
     * other than 0 or 1 adds no value.
     */
    private void submitValue(String key) {
        // Targets the update-contact endpoint through ApiClient, starting from its base parameter
        // map.
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().updateContactInfoApi);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("key", key);
        // Index 0 sends "1" and index 1 sends "2", mirroring the map keys in showGenderPicker.
        if (pendingType == 5) {
            if (selectedGender == 0) {
                params.put("value", "1");
            } else if (1 == selectedGender) {
                params.put("value", "2");
            }
        }
        // Checked separately from the gender branch; if both flags were set, the time would
        // overwrite the gender under the same "value" key.
        if (pendingFieldType == 4) {
            params.put("value", selectedTime);
        }
        // Both flags are cleared before sending, so the next submission carries only the flag its
        // own picker sets.
        pendingType = 0;
        pendingFieldType = 0;
        ApiClient.getInstance().request(activity, url, params, 0, UpdateContactInfo.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int resActionId, String msg) {
                // The key and value in the response are taken as the new state for the matching
                // rows.
                UpdateContactInfo updateContactInfo = (UpdateContactInfo) response;
                String value = updateContactInfo.getData().getValue();
                String temKey = updateContactInfo.getData().getKey();
                //修改数据源
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        ContactInfoDetail.DataBean.ListBean item = items.get(i);
                        if (TextUtils.equals(temKey, item.getKey())) {
                            item.setValue(value);
                        }
                    }
                }
                //刷新界面
                setData(items,hiddenDividers);
                // Sets the contact-detail and user-info changed flags on the shared UiFlags
                // instance.
                UiFlags.getInstance().setContactDetailChanged(true);
                UiFlags.getInstance().setUserInfoChanged(true);
            }

            // Error, cancel and finish do nothing, so a failed update leaves the list, the flags
            // and the view as they were, while selectedGender and selectedTime keep the picked
            // values.
            @Override
            public void onError(Throwable throwable, boolean b, int i) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Caches the header views on the header row's convertView tag; only kind 0 uses it.
     */
    private class ContactDetailViewHolder {
        ImageView headerImage;
        TextView initialsText;
        ImageView directIcon;
        FrameLayout photoLayout;
    }
}
