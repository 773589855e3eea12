package net.cytenix.alphacomm.utils.stub;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A Glide listener that leaves both outcomes to Glide, for listeners that need one callback only.
 */
public class OnImageLoadedListenerStub<T, R> implements RequestListener<T, R> {

    @Override
    public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache,
                                   boolean isFirstResource) {
        return false;
    }
}
