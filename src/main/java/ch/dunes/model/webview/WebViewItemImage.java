package ch.dunes.model.webview;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * An image of a web view.
 */
public class WebViewItemImage extends WebViewItem {

    private static final long serialVersionUID = 1L;

    public WebViewItemImage(String path) {
        super(path);
    }

    /** The image, null when its format cannot be read. */
    public Image getImage() {
        try {
            // ImageIO.read also gives null when no reader knows the format.
            return ImageIO.read(new ByteArrayInputStream(getContent()));
        } catch (IOException e) {
            return null;
        }
    }
}
