/*
 * Shows one contact's profile, fetched from the server by phone number, and offers actions on it.
 * onCreate reads the phone and the optional project id from the intent, wires the click targets
 * and starts loadPersonInfo. Its success callback stores the response in ownUser, and
 * bindPersonInfo fills every view from it. onClick ignores all taps until ownUser is set. After
 * that it uses ownUser to open a chat or send a friend request, dial, email, or open the detail
 * and FTE pages.
 */
package cn.galvavex.mymedbanks.activity.contact;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.MyFTEActivity;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.OwnUser;
import cn.galvavex.mymedbanks.im.ImManager;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.DensityUtils;
import cn.galvavex.mymedbanks.utils.ImageLoader;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.model.FriendshipInfo;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 联系人信息页面
 */
@ContentView(R.layout.activity_contacter_info)
public class ContactsInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_header)
    private ImageView headerImage;
    @ViewInject(R.id.tv_img)
    private TextView imgText;
    @ViewInject(R.id.tv_name)
    private TextView nameText;
    @ViewInject(R.id.tv_depart)
    private TextView departText;
    @ViewInject(R.id.tv_position)
    private TextView positionText;
    @ViewInject(R.id.tv_place)
    private TextView placeText;
    @ViewInject(R.id.tv_company)
    private TextView companyText;
    @ViewInject(R.id.tv_phone)
    private TextView phoneText;
    @ViewInject(R.id.tv_email)
    private TextView emailText;
    @ViewInject(R.id.tv_invite)
    private TextView inviteText;
    @ViewInject(R.id.tv_send)
    private TextView sendText;
    @ViewInject(R.id.ll_work_area)
    private LinearLayout workAreaLayout;
    @ViewInject(R.id.ll_position)
    private LinearLayout positionLayout;
    @ViewInject(R.id.ll_middle)
    private LinearLayout middleLayout;
    @ViewInject(R.id.rl_more_info)
    private RelativeLayout moreInfoLayout;
    @ViewInject(R.id.rl_check_fte)
    private RelativeLayout checkFteLayout;
    @ViewInject(R.id.line_last)
    private View lastLine;
    @ViewInject(R.id.line_first)
    private View firstLine;

    /**
     * Phone number from the launching intent. It is the key sent to the server and is forwarded
     * unchanged to the detail page.
     */
    private String personPhone;

    /**
     * Null until the request succeeds. onClick relies on this to drop taps made while loading or
     * after a failed load.
     */
    private OwnUser ownUser;
    /**
     * May be null or "0", and in either case loadPersonInfo leaves it out of the request.
     */
    private String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBarWithRightText(true, getString(R.string.person_info), "");
        personPhone = getIntent().getStringExtra("person_phone");
        projectId = getIntent().getStringExtra("project_id");
        inviteText.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        emailText.setOnClickListener(this);
        sendText.setOnClickListener(this);
        moreInfoLayout.setOnClickListener(this);
        checkFteLayout.setOnClickListener(this);
        // The loading dialog is closed in onFinished, which the request callback reaches whether
        // the request succeeds or fails.
        showLoading(getResources().getString(R.string.listview_loading));
        loadPersonInfo();
        MobclickAgent.a(ContactsInfoActivity.this,"event_136");
    }

    /**
     * 加载联系人资料
     */
    private void loadPersonInfo() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().personInfoPath);
        Map<String, Object> map = ApiClient.getInstance().newParams();
        map.put("phone", personPhone);
        // project_id is added only when it is non-empty and not the string "0". For example, a
        // null or "0" id sends a request with only phone.
        if (!TextUtils.isEmpty(projectId) && !TextUtils.equals("0",projectId)) {
            map.put("project_id", projectId);
        }
        // The reply is parsed as OwnUser, which is why onSuccess can cast the Response to that
        // class.
        ApiClient.getInstance().request(context, url, map, 0, OwnUser.class, new ResponseCallback() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int type) {
                // On error ownUser stays null, so the views keep their layout defaults and every
                // click is ignored.
                ToastUtils2.showText("加载失败");
            }

            @Override
            public void onFinished() {
                dismissLoading();
            }

            @Override
            public void onSuccess(Response result, int type, String json) {
                ownUser = (OwnUser) result;
                bindPersonInfo();
            }
        });

    }

    /**
     * 填充联系人信息
     */
    private void bindPersonInfo() {
        // type picks the avatar style. Types 0 and 1 draw a coloured text badge, and 2 loads the
        // head image. Any other value leaves both views as the layout set them.
        int type = ownUser.getData().getType();
        // mutate() gives this view its own drawable state, so recolouring the badge does not
        // affect other users of the same background resource. The cast requires the background to
        // be a GradientDrawable.
        GradientDrawable gradientDrawable = (GradientDrawable) imgText.getBackground().mutate();
        if (type == 0) {
            headerImage.setVisibility(View.GONE);
            imgText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(ownUser.getData().getBgColor())) {
                gradientDrawable.setColor(context.getResources().getColor(R.color
                        .defualt_color));
            } else {
                // bgColor must be in a form Color.parseColor accepts, such as "#RRGGBB"; otherwise
                // parseColor throws IllegalArgumentException.
                gradientDrawable.setColor(Color.parseColor(ownUser.getData().getBgColor()));
            }
            // An unactivated user gets a fixed label in the badge instead of name characters.
            imgText.setText("未激活");
        } else if (1 == type) {
            headerImage.setVisibility(View.GONE);
            imgText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(ownUser.getData().getBgColor())) {
                gradientDrawable.setColor(context.getResources().getColor(R.color
                        .defualt_color));
            } else {
                gradientDrawable.setColor(Color.parseColor(ownUser.getData().getBgColor()));
            }
            // Shows the last two characters of the real name. For a name of length 4 this is
            // substring(2, 4); a shorter name is shown whole.
            imgText.setText(ownUser.getData().getRealname().substring(Math.max(0, ownUser.getData()
                    .getRealname().length() - 2), ownUser.getData().getRealname().length()));
        } else if (2 == type) {
            imgText.setVisibility(View.GONE);
            headerImage.setVisibility(View.VISIBLE);
            // The head image URL is loaded with default_avatar as the placeholder.
            ImageLoader.getInstance().displayImage(context, ownUser.getData().getHeadimg(),
                    R.mipmap.default_avatar, 18, headerImage);
        }
        nameText.setText(ownUser.getData().getRealname());
        phoneText.setText(ownUser.getData().getPhone());

        if (TextUtils.isEmpty(ownUser.getData().getUnit())) {
            companyText.setVisibility(View.GONE);
        } else {
            companyText.setVisibility(View.VISIBLE);
            companyText.setText(ownUser.getData().getUnit());
        }
        // With no email, a placeholder word is shown in the not-filled colour. onClick checks the
        // model's email, not this text, so the placeholder is never mailed.
        if (TextUtils.isEmpty(ownUser.getData().getEmail())) {
            emailText.setText("未填");
            emailText.setTextColor(context.getResources().getColor(R.color.color_not_filled));
        } else {
            emailText.setTextColor(context.getResources().getColor(R.color.green_super));
            emailText.setText(ownUser.getData().getEmail());
        }
        if (TextUtils.isEmpty(ownUser.getData().getWork_area())) {
            workAreaLayout.setVisibility(View.GONE);
        } else {
            workAreaLayout.setVisibility(View.VISIBLE);
            placeText.setText(ownUser.getData().getWork_area());
            // The divider before the area and the area's left padding depend on whether a post
            // name follows. With no post name, the area text sits flush and the divider is hidden.
            if (TextUtils.isEmpty(ownUser.getData().getPost_name())) {
                lastLine.setVisibility(View.GONE);
                placeText.setPadding(0, 0, 0, 0);
            } else {
                lastLine.setVisibility(View.VISIBLE);
                placeText.setPadding(DensityUtils.dp2px(10.0F),0,0,0);
            }
        }
        // Same pattern as the work area: firstLine and the 10dp padding appear only when a
        // department name is also shown.
        if (TextUtils.isEmpty(ownUser.getData().getPost_name())) {
            positionLayout.setVisibility(View.GONE);
        } else {
            positionLayout.setVisibility(View.VISIBLE);
            positionText.setText(ownUser.getData().getPost_name());
            if (TextUtils.isEmpty(ownUser.getData().getDept_name())) {
                firstLine.setVisibility(View.GONE);
                positionText.setPadding(0, 0, 0, 0);
            } else {
                firstLine.setVisibility(View.VISIBLE);
                positionText.setPadding(DensityUtils.dp2px(10.0F), 0, 0, 0);
            }
        }
        if (TextUtils.isEmpty(ownUser.getData().getDept_name())) {
            departText.setVisibility(View.GONE);
        } else {
            departText.setVisibility(View.VISIBLE);
            departText.setText(ownUser.getData().getDept_name());
        }
        // The middle row is hidden only when work area, post name and department are all empty.
        // Any one of them keeps it visible.
        if (TextUtils.isEmpty(ownUser.getData().getWork_area())
                && TextUtils.isEmpty(ownUser.getData().getPost_name())
                && TextUtils.isEmpty(ownUser.getData().getDept_name())) {
            middleLayout.setVisibility(View.GONE);
        } else {
            middleLayout.setVisibility(View.VISIBLE);
        }
        // The FTE entry is shown only when is_show_fte equals exactly 1.
        if (ownUser.getData().getIs_show_fte() == 1) {
            checkFteLayout.setVisibility(View.VISIBLE);
        } else {
            checkFteLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if (ownUser == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_send:
                MobclickAgent.a(ContactsInfoActivity.this, "event_139");
                // An existing friend opens a one-to-one chat. Otherwise a friend request is sent
                // whose message is the current user's real name followed by a request phrase.
                if (FriendshipInfo.getInstance().isFriend(ownUser.getData().getIdentifier())) {
                    ChatActivity.navToChat(ContactsInfoActivity.this,
                            ownUser.getData().getIdentifier(), TIMConversationType.C2C);
                } else {
                    ImManager.addFriend2(ownUser.getData().getIdentifier(), ownUser.getData().getRealname(), "", MyApplication.getInstance().getUserInfo().getData().getRealname()+
                            " 请求添加您为好友");
                }
                break;
            case R.id.tv_phone:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The number comes from phoneText, which bindPersonInfo set from the
                // response.
                Intent phoneIntent = new Intent(
                        "android.intent.action.DIAL",
                        Uri.parse("tel:" + phoneText.getText()));
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phoneIntent);
                break;
            case R.id.tv_email:
                // Guards on the model's email so the placeholder text in emailText is never used
                // as an address.
                if (!TextUtils.isEmpty(ownUser.getData().getEmail())) {
                    String email = emailText.getText().toString();
                    CommonUiUtils.sendEmail(context, new String[]{email}, "", "");
                }
                break;
            case R.id.rl_more_info:
                MobclickAgent.a(ContactsInfoActivity.this, "event_137");
                // The detail page gets the original intent phone and projectId, plus the loaded
                // name and badge colour.
                Intent intent = new Intent(context, ContactsDetailActivity.class);
                intent.putExtra("person_phone", personPhone);
                intent.putExtra("person_name", ownUser.getData().getRealname());
                intent.putExtra("project_id", projectId);
                intent.putExtra("person_color", ownUser.getData().getBgColor());
                startActivity(intent);
                break;
            case R.id.rl_check_fte:
                MobclickAgent.a(ContactsInfoActivity.this, "event_138");
                // The FTE page gets the phone from the server response, not the intent value,
                // together with a flag marking the contact page as its source.
                Intent fteIntent = new Intent(context, MyFTEActivity.class);
                fteIntent.putExtra("person_name", ownUser.getData().getRealname());
                fteIntent.putExtra("person_phone", ownUser.getData().getPhone());
                fteIntent.putExtra("jump_from_contact_info", true);
                startActivity(fteIntent);
                break;
        }
    }

}
