package android.myvolley.toolbox;

import android.myvolley.RequestQueue;

/**
 * The served Volley's image loader over the app's queue and image cache.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    public interface ImageCache extends com.android.volley.toolbox.ImageLoader.ImageCache {
    }

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }
}
