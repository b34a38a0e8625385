/*
 * The priority is NORMAL unless the field is set to something else.
 */
package app.image.request;

/**
 * What an ImageRequest loads; only its priority is read.
 */
class RequestData {
    ImageLoader.Priority priority = ImageLoader.Priority.NORMAL;
}
