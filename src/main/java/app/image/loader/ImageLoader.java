/*
 * A thin wrapper: with binds a Glide RequestManager to the context, and load wraps Glide's builder
 * in an ImageRequest.
 */
package app.image.loader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads images through Glide (the token headers come from MGlideModule).
 */
public class ImageLoader {
    public RequestManager requestManager;

    public ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static ImageLoader with(Context context) {
        // Glide.with ties loads to the context's lifecycle and throws for an activity that is
        // already destroyed.
        return new ImageLoader(Glide.with(context));
    }

    public ImageRequest load(String url) {
        return new ImageRequest(requestManager.load(url));
    }
}
