/*
 * Returns the web-view icon, or for a locked web view a composite of it with a running badge
 * fitted to 14 pixels.
 */
package ch.dunes.vso.state;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.webview.WebView;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class WebViewStateHelper
{
	
	private static Icon webViewIcon = UIUtils.getIconImage(ScriptModuleStateHelper.class, "/ch/dunes/gui/graphics/icons/Web-view16x.png");
	private static Icon obfuscatedWebViewIconIcon = new CompositeIcon(webViewIcon, new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/state_running.png").getImage(), 14)));
	
	
	/**
	 * The second argument is not read; isLocked alone selects the icon.
	 */
	public static Icon getIcon(WebView wv, boolean displayObfuscation)
	{
		Icon i = webViewIcon;
		if (wv.isLocked())
			i = obfuscatedWebViewIconIcon;
		return i;
	}
}
