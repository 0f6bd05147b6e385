package ch.dunes.vso.gui;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.webview.WebView;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ObfuscationHelper {

    /**
     *
     * @param ov IOperationsVerifier, can/might differentiate for each webView
     * @return true if it needs obfuscation
     */
    @SuppressWarnings("all")
    public static boolean isObfuscated(IOperationsVerifier ov)  {
        if (ov != null) {
            String allowed = ov.getAllowedOperations();
            if (allowed != null)
                return (allowed.toLowerCase().indexOf('v') == -1);
        }
        return false;
    }
    
    /**
     *
     * @param wv a WebView object
     * @return true if it is obfuscated
     */
    public static boolean isWebViewObfuscate(WebView wv) {
    	return false;
    }
    
    /**
     * Wraps the given icon into an icon carrying a lock overlay.
     * @param baseIcon the icon to wrap
     * @return the composite icon
     */
    public static ImageIcon createObfuscatedIcon(Icon baseIcon)  {
        return new ObfuscatedCompositeIcon(baseIcon);
        
    }
    

    /**
     * Icon that reports the base icon's size and paints the lock in its top-right corner, so the
     * lock never widens the cell.
     */
    public static class ObfuscatedCompositeIcon extends ImageIcon  {

        public static ImageIcon s_lockIcon;
        Icon baseIcon;

        static {
            // Loaded once per class; if this yields null, paintIcon draws the base icon only.
            s_lockIcon = UIUtils.getIconImage(ObfuscationHelper.class, "/ch/dunes/gui/graphics/icons/locked_10x10.png");
        }
        public  ObfuscatedCompositeIcon(Icon base) {
            this.baseIcon = base;
        }

        public int getIconHeight()  {
            // A null base icon makes size and paint calls throw, since nothing checks it.
            return this.baseIcon.getIconHeight();
        }

        public int getIconWidth()  {
            return this.baseIcon.getIconWidth();
        }

        public void paintIcon(Component c, Graphics g, int x, int y)  {
            this.baseIcon.paintIcon(c, g, x, y);
            if (s_lockIcon != null) {
                // Right-aligns the lock: a 16 px wide base at x=0 with a 10 px lock gives nx=6. A
                // base narrower than the lock pushes the lock left of x.
                int nx = x + getIconWidth() - s_lockIcon.getIconWidth();
                int ny = y;
                s_lockIcon.paintIcon(c,g,nx,ny);        //base Icon is already big enough so this will lay over.
            }
        }
    }
}
