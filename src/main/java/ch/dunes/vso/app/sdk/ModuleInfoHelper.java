/*
 * Decodes image bytes stored on a ModuleInfo into 16-pixel Swing icons and caches the result on
 * that ModuleInfo. getModulIconForName reads the data under "icon:" plus the name, decodes it with
 * ImageIO and wraps it in LocalIcon; missing or unreadable data yields an empty LocalIcon instead.
 * Either result is stored with setCache under the same key, which every call checks first.
 * getModuleIcon uses the fixed name "moduleImage", and getIconForType asks a factory for all
 * modules and returns the first icon registered under "type:" plus the type. LocalIcon always
 * reports 16x16 and draws its image scaled by height and centered.
 */
package ch.dunes.vso.app.sdk;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.ModuleInfo;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ModuleInfoHelper {

	private static final int ICON_SIZE=16;
	
	public static Icon getModulIconForName(ModuleInfo mi,String name) {
		String iconName = "icon:"+name;
		Object ret=mi.getCache(iconName);
		if(ret==null) {
			Image img=null;
			Icon icon=null;
			byte[] imgData = mi.getData(iconName);
			if(imgData!=null) {
				try {
					img = ImageIO.read(new ByteArrayInputStream(imgData));
					if(img!=null) {
						try {
							// With a null observer a height of -1 means not yet known, so this
							// polls every 100 ms until it is.
							while(img.getHeight(null)==-1) {
								Thread.sleep(100);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						icon = new LocalIcon(img);
					}
				}
				catch(Exception ex) {
				}				
			}
			ret=icon;
			if(ret==null) {
				// Failures still store a non-null empty icon, so callers get a blank 16x16 icon
				// rather than null.
				ret = new LocalIcon();
			}
			mi.setCache(iconName, ret);
		}
		// Null is returned only when the cache already held a non-Icon object under this key.
		if(ret instanceof Icon) {
			return (Icon)ret;
		}
		return null;
	}
	
	
	public static Icon getModuleIcon(ModuleInfo mi) {
		return getModulIconForName(mi,"moduleImage");
	}
			
	public static Icon getIconForType(IVSOFactoryClient factory,String type) {
		String key = "type:"+type;
		if(factory!=null) {
			try {
				ModuleInfo[] infos = factory.getAllModuleInfo();
				if(infos!=null) {
					for (int i = 0; i < infos.length; i++) {
						ModuleInfo info = infos[i];
						// Checks for data before decoding, using the same "icon:" prefix that
						// getModulIconForName adds; e.g. type "Foo" looks for "icon:type:Foo" on
						// each module in turn.
						if(info.getData("icon:"+key)!=null) {
							Icon icon = getModulIconForName(info,key);
							if(icon!=null)
								return icon;
						}
					}
				}
			}
			catch(Exception ex) {
			}
		}
		// Reached with no factory, with no module carrying the type icon, or after a swallowed
		// exception from the factory.
		return null;
	}
			
    private static class LocalIcon implements Icon {
    	private Image _img;
    	
    	/**
    	 * Only an ImageIcon supplies an image; any other icon leaves _img null, and then nothing
    	 * is painted.
    	 */
    	public LocalIcon(Icon icon) {
    		if(icon instanceof ImageIcon) {
    			_img = ((ImageIcon)icon).getImage();
    		}
    	}

    	public LocalIcon(Image image) {
			_img=image;
    	}

    	public LocalIcon() {
    	}

    	public int getIconHeight() {
			return ICON_SIZE;
    	}

    	public int getIconWidth() {
			return ICON_SIZE;
    	}

    	public void paintIcon(Component c, Graphics g, int x, int y) {
    		if(_img!=null) {
    			int max = _img.getHeight(c);
    			while(max<0) {
    				try {
						Thread.sleep(100);
						max = _img.getHeight(c);
					} catch (InterruptedException e) {
						// An interrupt stops the wait, and a still-negative height then leaves
						// scale at 1.0.
						break;
					}
    			}
    			double scale = 1.0;
    			// Only the height decides the scale: a 32x32 image gives scale 0.5 and is drawn
    			// 16x16 at (x, y); a 10x8 image keeps scale 1.0 and is drawn at (x+3, y+4).
    			if(max>ICON_SIZE)
     				scale = (double)ICON_SIZE/(double)max;
    			int w = (int)Math.round(scale*_img.getWidth(c));
    			int h = (int)Math.round(scale*_img.getHeight(c));
    			int dx=x,dy=y;
    			if(w<ICON_SIZE) dx = Math.round(x+(ICON_SIZE-(float)w)/2);
    			if(h<ICON_SIZE) dy = Math.round(y+(ICON_SIZE-(float)h)/2);
    			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    			g.drawImage(_img,dx,dy,w,h,c);
    		}
    	}
    }
}
