package md;

/**
 * Size of one blend layer's bitmap, kept at the layer's index in the screen's list.
 */
public class PhotoItem {
    /**
     * Copied to the blend screen's imageWidth and imageHeight when the layer is selected.
     */
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
