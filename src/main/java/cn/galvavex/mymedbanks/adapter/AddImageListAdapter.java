/*
 * Adapts a list of AddImageEntity people into avatar tiles built from item_add_image_layout. Each
 * getView call either inflates a row and stores a holder in its tag, or reuses the holder of a
 * recycled row, and then binds one entry. An editable adapter treats the final list element as an
 * add tile and gives every other tile a delete badge. A read-only adapter shows every element as a
 * person. Avatars load through xUtils, and a colored initials tile is drawn when a load fails.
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

public class AddImageListAdapter extends BaseAdapter {
    private Context context;
    private List<AddImageEntity> images;
    /**
     * Chooses between the editable layout, with a trailing add tile and delete badges, and the
     * read-only layout, fixed for the adapter's life.
     */
    private boolean editable;

    public AddImageListAdapter(Context context, List<AddImageEntity> images, boolean editable) {
        this.context = context;
        this.images = images;
        this.editable = editable;
    }

    @Override
    public int getCount() {
        // Reports 0 rows for a null list; the other methods assume a non-null list because they
        // are only called for positions below this count.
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
        // Ids are all 0 and carry no meaning; listeners here key off the position captured in
        // getView.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddImageListViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_image_layout, null);
            holder = new AddImageListViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.add_image);
            holder.name = (TextView) convertView.findViewById(R.id.add_name);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.add_delete);
            holder.imageName = (TextView) convertView.findViewById(R.id.add_image_name);
            convertView.setTag(holder);
        } else {
            holder = (AddImageListViewHolder) convertView.getTag();
        }
        if (editable) {
            // The add tile is always the last index, so a list holding only the placeholder shows
            // just the add tile.
            if (position == images.size() - 1) {
                holder.name.setText("添加");
                holder.image.setImageResource(R.mipmap.btn_peolpe);
                holder.image.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.imageName.setVisibility(View.GONE);
            } else {
                // A recycled view may have been the add tile, which hid the overlay and the badge,
                // so both are shown again here.
                holder.imageName.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.name.setText(images.get(position).getName());

                final AddImageListViewHolder holderCopy = holder;
                x.image().bind(holder.image, images.get(position).getHeadimg(), CommonUiUtils.buildDefaultImageOptions(), new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        // A successful load clears the initials text so it does not cover the
                        // picture.
                        holderCopy.imageName.setText("");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // When loading fails, the entity's color fills the tile and the overlay
                        // shows up to the last two characters of the name. A name of length 6
                        // gives substring(4), which is the final two characters.
                        String username = images.get(position).getName();
                        String color = images.get(position).getColor();
                        holderCopy.image.setImageDrawable(CommonUiUtils.createDefaultCornerBackground(color));
                        holderCopy.imageName.setText(username.substring(Math.max(0, username.length() - 2)));
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes from the same list the caller passed in, then
                        // notifyDataSetChanged makes the list view call getView again with the
                        // shifted positions.
                        images.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            holder.name.setText(images.get(position).getName());

            final AddImageListViewHolder holderCopy = holder;
            x.image().bind(holder.image, images.get(position).getHeadimg(), CommonUiUtils.buildDefaultImageOptions(), new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    holderCopy.imageName.setText("");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    String username = images.get(position).getName();
                    String color = images.get(position).getColor();
                    holderCopy.image.setImageDrawable(CommonUiUtils.createDefaultCornerBackground(color));
                    holderCopy.imageName.setText(username.substring(Math.max(0, username.length() - 2)));
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
            // Read-only tiles never show the delete badge, whatever the recycled view last showed.
            holder.deleteButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * View cache for one tile row, kept in the row view's tag.
     */
    static class AddImageListViewHolder {
        ImageView image;
        TextView name;
        ImageView deleteButton;
        TextView imageName;
    }
}
