/*
 * Chains options onto one Glide RequestBuilder, and the load starts when into is called.
 */
package app.image.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

/**
 * An image load: its placeholder, its error image, then the view to show it in.
 */
public class ImageRequest {
    public RequestBuilder<Drawable> builder;

    public ImageRequest(RequestBuilder<Drawable> builder) {
        this.builder = builder;
    }

    public ImageRequest placeholder(int resId) {
        // Glide's options return a builder, which is kept so later calls build on it.
        builder = builder.placeholder(resId);
        return this;
    }

    public ImageRequest error(int resId) {
        builder = builder.error(resId);
        return this;
    }

    public void into(ImageView view) {
        // Starts the load, so placeholder and error must be set before this call.
        builder.into(view);
    }
}
