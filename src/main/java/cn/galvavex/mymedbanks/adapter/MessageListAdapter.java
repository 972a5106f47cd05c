package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.MessageNoticeDataBean;
import cn.galvavex.mymedbanks.utils.DateUtils;
import cn.galvavex.mymedbanks.view.Image.RoundedCornersTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.tencent.qcloud.timchat.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的列表
 */
public class MessageListAdapter extends BaseAdapter {
    private static int[] colorResIds = new int[]{
            R.color.message_color_one,
            R.color.message_color_two,
            R.color.message_color_three,
            R.color.message_color_four,
            R.color.message_color_five,
            R.color.message_color_six
    };
    /**
     * Holds MessageNoticeDataBean.MessageData and Conversation objects. Anything that is not
     * MessageData is cast to Conversation, so any other type throws ClassCastException.
     */
    private List<Object> items = new ArrayList<>();
    private Context context;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies into the adapter's own list, so later changes to the argument are not seen. A null
     * argument throws.
     */
    public void setItems(List<Object> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item_notice, null);
            holder.timeView = ((TextView) convertView.findViewById(R.id.notice_item_time));
            holder.contentView = ((TextView) convertView.findViewById(R.id.notice_item_content));
            holder.titleView = ((TextView) convertView.findViewById(R.id.notice_item_title));
            holder.unreadView = (TextView) convertView.findViewById(R.id.notice_item_unread);
            holder.nameView = (TextView) convertView.findViewById(R.id.notice_item_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.notice_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (getItem(position) instanceof MessageNoticeDataBean.MessageData) {

            MessageNoticeDataBean.MessageData itemA = (MessageNoticeDataBean.MessageData) getItem(position);
            holder.titleView.setText("工作通知：" + itemA.getProject_name());
            holder.contentView.setText("[" + itemA.getTitle() + "] " + itemA.getContent());
            holder.timeView.setText(DateUtils.formatTime(itemA.getAdd_time()));

            // INVISIBLE keeps the badge's space in the layout. Counts from 1 to 99 are shown as
            // is, and 150 shows "99+".
            if (itemA.getNum() == 0) {
                holder.unreadView.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadView.setVisibility(View.VISIBLE);
                if (itemA.getNum() <= 99) {
                    holder.unreadView.setText("" + itemA.getNum());
                } else {
                    holder.unreadView.setText("99+");
                }

            }
            // The avatar background must be a GradientDrawable, or this cast throws.
            GradientDrawable background = (GradientDrawable) holder.avatarView.getBackground().mutate();
            if (TextUtils.isEmpty(itemA.getBgColor())) {
                background.setColor(context.getResources().getColor(R.color.defualt_color));
            } else {
                // parseColor throws IllegalArgumentException on a string it cannot read, e.g. one
                // without a leading "#" that is not a color name.
                background.setColor(Color.parseColor(itemA.getBgColor()));
            }

            // Both row kinds share one layout, so each branch resets the icon and the name view
            // that a recycled row may still hold.
            holder.avatarView.setImageResource(R.mipmap.icon_xmlb_82);
            holder.nameView.setVisibility(View.GONE);

        } else {
            Conversation itemB = (Conversation) getItem(position);

            holder.titleView.setText(itemB.getName());
            holder.contentView.setText(itemB.getLastMessageSummary());
            holder.timeView.setText(DateUtils.formatTime(itemB.getLastMessageTime()));
            // Zero or a negative count hides the badge.
            long num = itemB.getUnreadNum();
            if (num <= 0) {
                holder.unreadView.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadView.setVisibility(View.VISIBLE);
                if (num <= 99) {
                    holder.unreadView.setText("" + num);
                } else {
                    holder.unreadView.setText("99+");
                }
            }
            holder.avatarView.destroyDrawingCache();
            holder.avatarView.clearAnimation();

            if (TextUtils.isEmpty(itemB.getHeadImaUrl())) {
                GradientDrawable background0 = (GradientDrawable) holder.avatarView.getBackground().mutate();
                background0.setColor(context.getResources().getColor(R.color.defualt_color));
                holder.avatarView.setImageResource(-1);
                holder.avatarView.setImageDrawable(background0);
                holder.nameView.setVisibility(View.VISIBLE);
                // Shows the last two characters of the name, so "ABCD" becomes "CD". Names of two
                // characters or fewer are shown whole. A null name throws.
                if (itemB.getName().length() <= 2) {
                    holder.nameView.setText(itemB.getName());
                } else {
                    holder.nameView.setText(itemB.getName().substring(itemB.getName().length() - 2));
                }

            } else {
                // A 7-character value starting with "#", such as "#1A2B3C", is read as a color and
                // drawn with the name. Any other non-empty value is loaded as an image URI.
                if (itemB.getHeadImaUrl().startsWith("#") && itemB.getHeadImaUrl().length() == 7) {
                    GradientDrawable background0 = (GradientDrawable) holder.avatarView.getBackground().mutate();
                    background0.setColor(Color.parseColor(itemB.getHeadImaUrl()));
                    holder.avatarView.setImageResource(-1);
                    holder.avatarView.setImageDrawable(background0);

                    holder.nameView.setVisibility(View.VISIBLE);
                    if (itemB.getName().length() <= 2) {
                        holder.nameView.setText(itemB.getName());
                    } else {
                        holder.nameView.setText(itemB.getName().substring(itemB.getName().length() - 2));
                    }

                } else {
                    // The loaded image replaces the initials, so the name view is hidden.
                    holder.nameView.setVisibility(View.GONE);
                    // Loading into the same ImageView replaces any earlier request for this
                    // recycled view. The radius 11 is passed as given to the rounded-corner
                    // transformation.
                    Glide.with(context).load(Uri.parse(itemB.getHeadImaUrl()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new BitmapTransformation[]{new RoundedCornersTransformation(context, 11)})
                            .placeholder(R.mipmap.default_avatar)
                            .error(R.mipmap.default_avatar).into(holder.avatarView);

                }

            }
        }
        return convertView;
    }

    class ViewHolder {
        private TextView titleView, contentView, timeView, unreadView, nameView;
        private ImageView avatarView;

    }

}
