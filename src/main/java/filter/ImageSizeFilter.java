package filter;

/** The picker's size limits on a picture (min width and height in pixels, max bytes); the platform picker applies none. */
public class ImageSizeFilter {

    public ImageSizeFilter(int minWidth, int minHeight, int maxSize) {
    }
}
