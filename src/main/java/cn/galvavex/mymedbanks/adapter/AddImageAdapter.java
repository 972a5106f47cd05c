/*
 * Binds a list of AddImageEntity records to rows that each show a name and a head image loaded
 * asynchronously through xUtils. The adapter keeps the list it was given rather than a copy, so
 * changes made through that list show up once the caller refreshes the view. Each row carries a
 * ViewHolder in its tag. When the image loads, the initials text is cleared. When loading fails,
 * the row shows a background built from the entry's color, with the last two characters of the
 * name drawn over it.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.AddImageEntity;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

//添加人脉通
public class AddImageAdapter extends BaseAdapter {

    private Context context;
    private List<AddImageEntity> images;

    public AddImageAdapter(Context context, List<AddImageEntity> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    public AddImageEntity getImage(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the ListView does not apply the item root's layout
            // parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_totaltime_image_layout, null);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.add_toltal_image);
            holder.tvName = (TextView) convertView.findViewById(R.id.add_toltal__name);
            holder.tvInitial = (TextView) convertView.findViewById(R.id.add_toltal_image_name);

            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(images.get(position).getName());

        // The load callback fires after getView has returned, so it needs a final reference to the
        // holder.
        final ViewHolder captured = holder;

        x.image().bind(holder.ivImage, images.get(position).getHeadimg(), CommonUiUtils.buildRoundImageOptions(8),
                new Callback.CommonCallback<Drawable>() {

                    @Override
                    public void onSuccess(Drawable drawable) {

                        // Clears initials that a recycled row may still show from an earlier
                        // failed load.
                        captured.tvInitial.setText("");
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // The entry is read at the captured position when the error arrives, not
                        // when the row was bound.
                        String name = images.get(position).getName();
                        String color = images.get(position).getColor();
                        captured.ivImage.setImageDrawable(CommonUiUtils.createCornerBackground(color, 4));
                        // Last two characters of the name, e.g. "abcd" gives "cd". A shorter name
                        // is shown whole.
                        captured.tvInitial.setText(name.substring(Math.max(0, name.length() - 2)));
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvInitial;
        ImageView ivImage;

    }
}
