/*
 * Base for a pending image load bound to a target that is held only weakly, carrying the request
 * data, placeholder and error resources, cache policy and key. Subclasses supply what happens on
 * completion and on error; cancel only sets a flag that isCancelled reports.
 */
package app.image.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class ImageRequest<T> {
    final ImageLoader picasso;
    final RequestData requestData;
    final WeakReference<T> target;
    final boolean noFade;
    final int memoryPolicy;
    final int errorResourceId;
    final int resourceId;
    final Drawable errorDrawable;
    final String key;
    final Object tag;

    boolean  complete;
    boolean cancelled;

    ImageRequest(ImageLoader picasso, T target, RequestData data, int resourceId, int errorResourceId,
                 int memoryPolicy, Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.picasso = picasso;
        this.requestData = data;
        // The weak reference is registered with the loader's reference queue and carries this
        // request, so once the target is garbage-collected, whoever polls that queue can find the
        // request.
        this.target = target == null ? null : new TargetReference<T>(this, target, picasso.referenceQueue);
        this.resourceId = resourceId;
        this.errorResourceId = errorResourceId;
        this.noFade = noFade;
        this.memoryPolicy = memoryPolicy;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // With no tag given, the request itself serves as its tag.
        this.tag = (tag != null ? tag : this);
    }

    static class TargetReference<M> extends WeakReference<M> {
        final ImageRequest request;

        public TargetReference(ImageRequest request, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.request = request;
        }
    }

    void cancel() {
        cancelled = true;
    }

    abstract void complete(Bitmap result, ImageLoader.LoadedFrom from);

    abstract void error();

    String getKey() {
        return key;
    }

    int getResourceId() {
        return resourceId;
    }

    int getErrorResourceId() {
        return errorResourceId;
    }

    ImageLoader getPicasso() {
        return picasso;
    }

    ImageLoader.Priority getPriority() {
        return requestData.priority;
    }

    RequestData getRequestData() {
        return requestData;
    }

    Object getTag() {
        return tag;
    }

    /**
     * Null either when no target was given or once the target has been collected.
     */
    T getTarget() {
        return target == null ? null : target.get();
    }

    boolean isCancelled() {
        return cancelled;
    }

    boolean isComplete() {
        return complete;
    }

}
