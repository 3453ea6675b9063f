/*
 * Pairs an Image with an integer frame index in two public mutable fields.
 */
import javax.microedition.lcdui.Image;

final class ImageHolder {
    public Image image;
    public int frameIndex;
 
    public ImageHolder(Image image, int frameIndex) {
        this.image = image;
        this.frameIndex = frameIndex;
    }
}
