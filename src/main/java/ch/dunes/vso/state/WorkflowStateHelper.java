package ch.dunes.vso.state;

import ch.dunes.gui.ImageResouceHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.vso.gui.ObfuscationHelper;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.commons.lang.StringUtils;

public class WorkflowStateHelper {
	private static ImageIcon workflowIcon = UIUtils
			.getIconImage(ScriptModuleStateHelper.class,
					"/ch/dunes/gui/graphics/icons/workflow_vco5.1_small.png");
	private static ImageIcon obfuscatedWorkflowIcon = ObfuscationHelper
			.createObfuscatedIcon(workflowIcon);

	/**
	 * cache containing workflow menu items store the thumbnails for the
	 * workflow inventory items
	 */
	private static Map<String, ImageIcon> customIconsInventoryCache = new HashMap<String, ImageIcon>();
	/** cache for the workflow schema image */
	private static Map<String, BufferedImage> customSchemaIconsCache = new HashMap<String, BufferedImage>();

	public static ImageIcon getIcon(Workflow wf, boolean displayObfuscation) {

		ImageIcon icon = getIconFromCache(wf, customIconsInventoryCache, 18, 18);
		if (icon != null)
			return icon;

		ImageIcon i = workflowIcon;
		if (wf.isLocked() && displayObfuscation)
			i = obfuscatedWorkflowIcon;
		return i;
	}

	/**
	 * @return true when the workflow has associated a custom icon. false
	 *         otherwise
	 */
	public static boolean hasCustomIcon(Workflow wf) {
		// A blank icon id counts as no custom icon, and an existing custom icon is loaded and
		// cached as a side effect.
		if (!StringUtils.isBlank(wf.getIconId()))
			return getIconFromCache(wf, customIconsInventoryCache, 18, 18) != null;
		return false;
	}

	/**
	 * this function first check if the schema icon was already loaded in the
	 * cache. If yes the image will be returned. If not is will try to read the
	 * resource from the client and insert it in the cache. It returns null
	 * when the workflow has no icon or the resource is not found
	 */
	public static BufferedImage getSchemaIcon(Workflow wf) {

		// Schema images are cached separately at 50 by 50, apart from the 18 by 18 inventory
		// thumbnails.
		return getImageFromCache(wf, customSchemaIconsCache, 50, 50);
	}

	private static BufferedImage getImageFromCache(Workflow wf,
			Map<String, BufferedImage> cache, int width, int height) {
		if (wf.getIconId() != null) {
			try {
				// Caches are keyed by icon id only, so workflows sharing an id share one image; a
				// missing resource is not cached and is fetched again next time.
				BufferedImage image = cache.get(wf.getIconId());
				if (image != null)
					return image;
				ResourceElement re = ((IVSOFactoryClient) wf.getFactory())
						.getResourceElementForId(wf.getIconId());
				if (re == null)
					return null;
				image = ImageResouceHelper.createBufferedImage(ImageResouceHelper.resizeImage(re, width, height));
				cache.put(wf.getIconId(), image);
				return image;
			} catch (Exception e) {
				// Any load failure, including a factory that is not an IVSOFactoryClient, is
				// rethrown unchecked to the caller.
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	private static ImageIcon getIconFromCache(Workflow wf,
			Map<String, ImageIcon> cache, int width, int height) {
		if (wf.getIconId() != null) {
			try {
				ImageIcon icon = cache.get(wf.getIconId());
				if (icon != null)
					return icon;
				ResourceElement re = ((IVSOFactoryClient) wf.getFactory())
						.getResourceElementForId(wf.getIconId());
				if (re == null)
					return null;
				icon = ImageResouceHelper.createThumbnail(re, width, height);
				cache.put(wf.getIconId(), icon);
				return icon;
			} catch (Exception e) {
				// Any load failure, including a factory that is not an IVSOFactoryClient, is
				// rethrown unchecked to the caller.
				throw new RuntimeException(e);
			}
		}
		return null;
	}

}
