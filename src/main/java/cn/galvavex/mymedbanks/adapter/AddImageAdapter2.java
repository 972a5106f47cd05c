/*
 * Shows a list of AddImageEntity people as avatar tiles. Each tile has a name label, an avatar
 * loaded through xUtils, an initials overlay and an optional delete badge. getView inflates one
 * row layout, keeps its views in a holder stored as the view's tag, and rebinds that holder on
 * every call. In editable mode the last list element is drawn as a fixed add tile, so the caller
 * must keep a placeholder entry at the end of the list. The list is held by reference, so a
 * deletion made here also changes the caller's list.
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

public class AddImageAdapter2 extends BaseAdapter {
    private Context context;
    private List<AddImageEntity> images;
    /**
     * When true, the last element becomes the add tile and every other tile shows a delete badge.
     * When false, every element is a person and the badge is hidden.
     */
    private boolean editable;

    public AddImageAdapter2(Context context, List<AddImageEntity> images, boolean editable) {
        this.context = context;
        this.images = images;
        this.editable = editable;
    }

    @Override
    public int getCount() {
        // A null list gives 0 here, so getView, which calls images.size() without a null check, is
        // never reached for it.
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
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddImageViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_image_layout, null);
            holder = new AddImageViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.add_image);
            holder.name = (TextView) convertView.findViewById(R.id.add_name);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.add_delete);
            holder.imageName = (TextView) convertView.findViewById(R.id.add_image_name);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder made when it was first inflated, so findViewById is
            // not repeated.
            holder = (AddImageViewHolder) convertView.getTag();
        }
        if (editable) {
            // Example: with three elements, position 2 is the add tile and positions 0 and 1 are
            // people.
            if (position == images.size() - 1) {
                holder.name.setText("添加");
                holder.image.setImageResource(R.mipmap.btn_peolpe);
                holder.image.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.imageName.setVisibility(View.GONE);
            } else {
                // Both views are made visible again because a recycled row may last have been the
                // add tile, which hides them.
                holder.imageName.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.name.setText(images.get(position).getName());

                final AddImageViewHolder holderCopy = holder;
                x.image().bind(holder.image, images.get(position).getHeadimg(), CommonUiUtils.buildDefaultImageOptions(), new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        holderCopy.imageName.setText("");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Fallback: the tile is painted with the entity's color and shows the last
                        // two characters of the name. For "Li Ming", substring(5) gives "ng". A
                        // one-character name gives max(0, -1) = 0, so the whole name is shown.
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
                        // Removes the element at this row's position from the shared list and
                        // redraws the list. The add tile hides its badge, so the placeholder at
                        // the end cannot be removed this way.
                        images.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            holder.name.setText(images.get(position).getName());

            final AddImageViewHolder holderCopy = holder;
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
            holder.deleteButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the four child views of one row, so rebinding does not search the layout again.
     */
    static class AddImageViewHolder {
        ImageView image;
        TextView name;
        ImageView deleteButton;
        TextView imageName;
    }
}
