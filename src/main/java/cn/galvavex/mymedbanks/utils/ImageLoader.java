package cn.galvavex.mymedbanks.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.galvavex.mymedbanks.view.Image.RoundedCornersTransformation;

import com.bumptech.glide.Glide;

/**
 * Loads images from the network into image views.
 */
public class ImageLoader {

    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Loads url with corners of radius px. The placeholder shows while loading and stays when the
     * url is empty or cannot be loaded.
     */
    public void displayImage(Context context, String url, int placeholderRes, int radius, ImageView imageView) {
        Glide.with(context).load(url)
                .transform(new RoundedCornersTransformation(context, radius))
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(imageView);
    }
}
