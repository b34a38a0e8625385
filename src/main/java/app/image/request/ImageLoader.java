/*
 * Each loader instance owns its own reference queue. The enums are declared in rising order, LOW,
 * NORMAL, HIGH, so compareTo on Priority ranks higher priorities as greater.
 */
package app.image.request;

import java.lang.ref.ReferenceQueue;

/**
 * The image loader an ImageRequest belongs to: the queue its collected targets are enqueued on,
 * where a load came from, and load priorities.
 */
class ImageLoader {
    final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<Object>();

    enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    enum Priority {
        LOW, NORMAL, HIGH
    }
}
