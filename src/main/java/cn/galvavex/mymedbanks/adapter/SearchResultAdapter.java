/*
 * Renders three kinds of search result in one ListView: phone-number matches, company matches and
 * project matches, chosen per row from the record's isFrom value. setItems swaps in a new list and
 * refreshes the view. setMode sets a flag read on each bind, where 0 shows a logo icon for the
 * row's kind. Each kind inflates its own layout and fills the shared ViewHolder class, using only
 * the fields that layout has. Company and project rows pick their avatar from the record's type.
 * When clicked, they either hand the contact back to the calling activity or open
 * ContactsInfoActivity, depending on the action string given to the constructor.
 */
package cn.galvavex.mymedbanks.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.contact.ContactsInfoActivity;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;
import cn.galvavex.mymedbanks.utils.DensityUtils;
import cn.galvavex.mymedbanks.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//查询结果
@SuppressLint("ResourceAsColor")
public class SearchResultAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Starts as an empty list, so counting and binding work before setItems is called.
     */
    private List<SearchDetailData> items = new ArrayList<>();
    /**
     * The value "add_pi" makes row clicks return the picked contact instead of opening its detail
     * screen.
     */
    private String action = "";
    /**
     * Defaults to 0, so logos are shown until setMode sets another value.
     */
    private int mode;

    public SearchResultAdapter(Activity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    public void setItems(List<SearchDetailData> items) {
        // The given list is used as is, not copied; a null list gives zero rows.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        // No refresh is triggered, so a new mode only appears on rows bound afterwards.
        this.mode = mode;
    }

    @Override
    public int getItemViewType(int position) {
        SearchDetailData data = items.get(position);
        //0-查询号码结果，1-查询人脉通公司结果，2-查询人脉通项目结果
        return TextUtils.equals(data.getIsFrom(), "1") ? 1 : TextUtils.equals(data.getIsFrom(), "3") ? 2 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType returns. The ListView then only passes a case a
        // convertView that the same case inflated, so the tag always holds that layout's holder.
        return 3;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    public SearchDetailData getDetail(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        // getItemViewType yields only 0, 1 or 2, so one case always runs and convertView is set
        // before it is returned.
        switch (viewType) {
            case 0: {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_phone_contact_list_search, null);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
                    holder.tvImg = (TextView) convertView.findViewById(R.id.tv_img);
                    holder.ivLogoPhone = (ImageView) convertView.findViewById(R.id.iv_logo_phone);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final SearchDetailData detail = getDetail(position);
                holder.tvName.setText(detail.getRealname());
                holder.tvNum.setText(detail.getPhone());
                // mutate() gives this row's background its own state, so recoloring it leaves
                // other views sharing that drawable untouched.
                GradientDrawable gd = (GradientDrawable) holder.tvImg.getBackground().mutate();
                // For phone rows, bgColor holds a color resource id as decimal text; it is parsed
                // and resolved through resources. The other kinds parse it as a color string
                // instead.
                gd.setColor(activity.getResources().getColor(Integer.parseInt(detail.getBgColor())));
                // Shows the last two characters of the name, e.g. "abcd" gives "cd", or a shorter
                // name whole.
                holder.tvImg.setText(detail.getRealname().substring(Math.max(0, detail.getRealname().length() - 2)));
                // Mode 0 shows the phone logo. Phone rows get no click listener in this adapter.
                if (mode == 0) {
                    holder.ivLogoPhone.setVisibility(View.VISIBLE);
                } else {
                    holder.ivLogoPhone.setVisibility(View.GONE);
                }

            }
            break;
            case 1: {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_company_list, null);
                    holder.tvCompanyName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvPlace = (TextView) convertView.findViewById(R.id.tv_place);
                    holder.tvWorkName = (TextView) convertView.findViewById(R.id.tv_work_name);
                    holder.tvImg = (TextView) convertView.findViewById(R.id.tv_img);
                    holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                    // The layout's original text size in pixels is saved once at inflation. Type-1
                    // rows can then restore it after a recycled type-0 row shrank the text.
                    holder.tvImgTextSize = holder.tvImg.getTextSize();
                    holder.tvDepart = (TextView) convertView.findViewById(R.id.tv_depart);
                    holder.llPosition = (LinearLayout) convertView.findViewById(R.id.ll_position);
                    holder.llWorkName = (LinearLayout) convertView.findViewById(R.id.ll_work_name);
                    holder.ivLogoCompany = (ImageView) convertView.findViewById(R.id.iv_logo_company);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final SearchDetailData detail = getDetail(position);

                if (mode == 0) {
                    holder.ivLogoCompany.setVisibility(View.VISIBLE);
                } else {
                    holder.ivLogoCompany.setVisibility(View.GONE);
                }

                holder.tvCompanyName.setText(detail.getRealname());
                holder.tvDepart.setText(detail.getDept_name());
                String address = detail.getWork_area();
                // The whole area block is hidden when the value is null or empty.
                if (TextUtils.isEmpty(address)) {
                    holder.llPosition.setVisibility(View.GONE);
                } else {
                    holder.llPosition.setVisibility(View.VISIBLE);
                    holder.tvPlace.setText(address);
                }

                String workName = detail.getPost_name();
                if (TextUtils.isEmpty(workName)) {
                    holder.llWorkName.setVisibility(View.GONE);
                } else {
                    holder.llWorkName.setVisibility(View.VISIBLE);
                    holder.tvWorkName.setText(workName);
                }
                holder.tvWorkName.setText(detail.getPost_name());
                // type picks the avatar: 0 is a "未激活" label on a colored background, 1 is the
                // name's last two characters, 2 is the head image. Any other value leaves the
                // avatar views as the recycled row had them.
                int type = detail.getType();

                GradientDrawable gd = (GradientDrawable) holder.tvImg.getBackground().mutate();
                if (type == 0) {
                    holder.ivHead.setVisibility(View.GONE);
                    holder.tvImg.setVisibility(View.VISIBLE);
                    // An empty color falls back to the default color resource.
                    if (TextUtils.isEmpty(detail.getBgColor())) {
                        gd.setColor(activity.getResources().getColor(R.color.defualt_color));
                    } else {
                        gd.setColor(Color.parseColor(detail.getBgColor()));
                    }

                    holder.tvImg.setText("未激活");
                    // The float overload of setTextSize uses sp, so the label is drawn at 8sp.
                    holder.tvImg.setTextSize(8);
                } else if (1 == type) {
                    holder.ivHead.setVisibility(View.GONE);
                    holder.tvImg.setVisibility(View.VISIBLE);

                    gd.setColor(Color.parseColor(detail.getBgColor()));

                    holder.tvImg.setText(detail.getRealname().substring(Math.max(0, detail.getRealname().length() - 2), detail.getRealname().length()));
                    // The size saved at inflation is in pixels, so COMPLEX_UNIT_PX restores it
                    // without scaling it a second time.
                    holder.tvImg.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tvImgTextSize);

                } else if (2 == type) {
                    holder.tvImg.setVisibility(View.GONE);
                    holder.ivHead.setVisibility(View.VISIBLE);

                    // Loads headimg into ivHead, with the default avatar resource passed as the
                    // fallback image.
                    ImageLoader.getInstance().displayImage(activity, detail.getHeadimg(), R.mipmap.default_avatar, 11, holder.ivHead);
                }

                // Set on every bind so the listener captures this row's detail and not the one the
                // recycled view showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With "add_pi", the name, phone and image are returned as RESULT_OK and
                        // the activity finishes. Otherwise the detail screen opens with the phone
                        // and project id.
                        if ("add_pi".equals(action)) {
                            activity.setResult(Activity.RESULT_OK,
                                    new Intent().putExtra("name", detail.getRealname()).putExtra("phone", detail.getPhone())
                                            .putExtra("image", detail.getHeadimg()));
                            activity.finish();
                        } else {
                            Intent intent = new Intent(activity, ContactsInfoActivity.class);
                            intent.putExtra("person_phone", detail.getPhone());
                            intent.putExtra("project_id", detail.getProject_id());
                            activity.startActivity(intent);
                        }
                    }
                });
            }
            break;
            case 2: {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_project_search_list, null);
                    holder.tvCompanyName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvPlace = (TextView) convertView.findViewById(R.id.tv_place);
                    holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
                    holder.tvProjectDepart = (TextView) convertView.findViewById(R.id.tv_depart);
                    holder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);
                    holder.tvImg = (TextView) convertView.findViewById(R.id.tv_img);
                    holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder.llPlace = (LinearLayout) convertView.findViewById(R.id.ll_place);
                    holder.llWork = (LinearLayout) convertView.findViewById(R.id.ll_work);
                    holder.llMiddle = (LinearLayout) convertView.findViewById(R.id.ll_middle);
                    holder.lineFirst = (View) convertView.findViewById(R.id.line_first);
                    holder.lineLast = (View) convertView.findViewById(R.id.line_last);
                    holder.ivLogoProject = (ImageView) convertView.findViewById(R.id.iv_logo_project);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final SearchDetailData detail = getDetail(position);

                if (mode == 0) {
                    holder.ivLogoProject.setVisibility(View.VISIBLE);
                } else {
                    holder.ivLogoProject.setVisibility(View.GONE);
                }

                holder.tvCompanyName.setText(detail.getRealname());

                // The department text is hidden when it is empty, so no blank space is left before
                // the position.
                if (TextUtils.isEmpty(detail.getDept_name())) {

                    holder.tvProjectDepart.setVisibility(View.GONE);

                } else {

                    holder.tvProjectDepart.setVisibility(View.VISIBLE);
                    holder.tvProjectDepart.setText(detail.getDept_name());
                }

                if (TextUtils.isEmpty(detail.getPost_name())) {

                    holder.llWork.setVisibility(View.GONE);
                } else {

                    holder.llWork.setVisibility(View.VISIBLE);
                    holder.tvPosition.setText(detail.getPost_name());

                    // A divider and left padding precede the position only when a department is
                    // shown before it.
                    if (TextUtils.isEmpty(detail.getDept_name())) {
                        //分割线隐藏
                        holder.lineFirst.setVisibility(View.GONE);
                        //布局向左不偏移
                        holder.tvPosition.setPadding(0, 0, 0, 0);
                    } else {
                        //分割线显示
                        holder.lineFirst.setVisibility(View.VISIBLE);
                        //布局向右偏移
                        holder.tvPosition.setPadding(DensityUtils.dp2px(9.0F), 0, 0, 0);
                    }
                }

                // Example: dept empty, post "X", area "Y" hides the department and the first
                // divider, leaves the position unpadded, then shows the last divider and pads the
                // place by 10dp.
                if (TextUtils.isEmpty(detail.getWork_area())) {

                    holder.llPlace.setVisibility(View.GONE);
                } else {

                    holder.llPlace.setVisibility(View.VISIBLE);
                    holder.tvPlace.setText(detail.getWork_area());

                    // The divider before the place depends only on whether a post is present, not
                    // on the department.
                    if (TextUtils.isEmpty(detail.getPost_name())) {
                        //分割线隐藏
                        holder.lineLast.setVisibility(View.GONE);
                        //布局向左不偏移
                        holder.tvPlace.setPadding(0, 0, 0, 0);
                    } else {
                        //分割线显示
                        holder.lineLast.setVisibility(View.VISIBLE);
                        //布局向右偏移
                        holder.tvPlace.setPadding(DensityUtils.dp2px(10.0F), 0, 0, 0);
                    }
                }

                if (TextUtils.isEmpty(detail.getUnit())) {

                    holder.tvCompany.setVisibility(View.GONE);
                } else {

                    holder.tvCompany.setVisibility(View.VISIBLE);
                    holder.tvCompany.setText(detail.getUnit());
                }

                // The middle block is hidden only when department, post and area are all empty.
                if (TextUtils.isEmpty(detail.getDept_name()) && TextUtils.isEmpty(detail.getPost_name()) && TextUtils.isEmpty((detail.getWork_area()))) {

                    holder.llMiddle.setVisibility(View.GONE);
                } else {

                    holder.llMiddle.setVisibility(View.VISIBLE);
                }

                int type = detail.getType();

                GradientDrawable gd = (GradientDrawable) holder.tvImg.getBackground().mutate();
                if (type == 0) {
                    holder.ivHead.setVisibility(View.GONE);
                    holder.tvImg.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(detail.getBgColor())) {
                        gd.setColor(activity.getResources().getColor(R.color.defualt_color));
                    } else {
                        gd.setColor(Color.parseColor(detail.getBgColor()));
                    }

                    // The text size is left as the layout or previous bind set it; project rows
                    // keep no saved size.
                    holder.tvImg.setText("未激活");
                } else if (1 == type) {
                    holder.ivHead.setVisibility(View.GONE);
                    holder.tvImg.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(detail.getBgColor())) {
                        gd.setColor(activity.getResources().getColor(R.color.defualt_color));
                    } else {
                        gd.setColor(Color.parseColor(detail.getBgColor()));
                    }

                    // The last two characters of the name, or a shorter name whole, as in the other rows.
                    holder.tvImg.setText(detail.getRealname().substring(Math.max(0, detail.getRealname().length() - 2), detail.getRealname().length()));
                } else if (2 == type) {
                    holder.tvImg.setVisibility(View.GONE);
                    holder.ivHead.setVisibility(View.VISIBLE);

                    // Same image loading as company rows, with a different last argument.
                    ImageLoader.getInstance().displayImage(activity, detail.getHeadimg(), R.mipmap.default_avatar, 18, holder.ivHead);
                }

                // Same click behavior as company rows, bound to this row's detail.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("add_pi".equals(action)) {
                            activity.setResult(Activity.RESULT_OK,
                                    new Intent().putExtra("name", detail.getRealname()).putExtra("phone", detail.getPhone())
                                            .putExtra("image", detail.getHeadimg()));
                            activity.finish();
                        } else {
                            Intent intent = new Intent(activity, ContactsInfoActivity.class);
                            intent.putExtra("person_phone", detail.getPhone());
                            intent.putExtra("project_id", detail.getProject_id());
                            activity.startActivity(intent);
                        }
                    }
                });
            }
            break;
        }

        return convertView;
    }

    /**
     * One holder class serves all three layouts. Each case fills only its own fields, and the rest
     * stay null.
     */
    private static class ViewHolder {
        private TextView tvCompanyName;
        private TextView tvPosition;
        private TextView tvProjectDepart;
        private TextView tvCompany;
        private TextView tvPlace;
        private TextView tvWorkName;
        private TextView tvImg;
        private TextView tvDepart;
        private TextView tvName;
        private TextView tvNum;
        private ImageView ivHead;
        private LinearLayout llPosition;
        private LinearLayout llWorkName;
        private LinearLayout llWork;
        private LinearLayout llPlace;
        private LinearLayout llMiddle;
        private View lineFirst;
        private View lineLast;
        private ImageView ivLogoProject;
        private ImageView ivLogoCompany;
        private ImageView ivLogoPhone;
        /**
         * Pixel text size of tvImg captured when a company row is inflated.
         */
        private float tvImgTextSize;
    }
}
