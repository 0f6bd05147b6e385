/*
 * Holds classpath resource paths for the Nimbus-style icons as string constants. Most are built by
 * prefixing a shared icons folder, and a few point to other folders; the nested POPUPMESSAGE class
 * groups the message-dialog icons under that same folder.
 */
package ch.dunes.gui.graphics;

public class VCONimbusIcons 
{
	/**
	 * Shared prefix. Each icon name is appended directly, so it must stay a leading-slash
	 * classpath path that ends in a slash.
	 */
	private static final String path = "/ch/dunes/gui/graphics/ui/icons/";
	
	public static final String GLOBAL_REFRESH	= path+"refresh.png"; 
	public static final String FORWARD 		= path+"Nav-forw-normal.png";
	public static final String FORWARD_DISABLED	= path+"Nav-forw-disable.png";
	public static final String BACKWARD 		= path+"Nav-back-normal.png";
	public static final String BACKWARD_DISABLED	= path+"Nav-back-disable.png";
	
	/**
	 * Absolute path into a different folder, so it does not follow changes to the shared prefix.
	 */
	public static final String API_EXPLORER	="/ch/dunes/gui/graphics/buttons/toolsApiExplorer_12x12.png";
	
	public static final String SEARCH			= path+"search.png";
	
	public static final String FRAME_UNDOCK 	= path+"portlet_maximize.png";
	public static final String FRAME_COLLAPSE 	= path+"portlet_collapse.png";
	public static final String FRAME_EXPAND 	= path+"portlet_expand.png";
	
	public static final String PANEL_CLOSE		= path+"closeFrame.png";

	/**
	 * The wizard step icons live under the presentation input package, not under the shared icons
	 * folder.
	 */
	public static final String WIZARD_PAGE_COMPLETE	= "/ch/dunes/gui/presentation/input/step_complete.png";
	public static final String WIZARD_PAGE_ERROR	= "/ch/dunes/gui/presentation/input/step_error.png";
	public static final String WIZARD_PAGE_ERROR_PANEL_CLOSE_BTN = "/ch/dunes/gui/presentation/input/close_button_error_panel.png";
	
	public static final String DROP_DOWN_ARROW = path+"Nav-dropdown-normal.png"; 
	public static final String DROP_DOWN_ARROW_DISABLED = path+"Nav-dropdown-disable.png"; 
	
	public static class POPUPMESSAGE
	{
		public static final String ERROR 		= path+"msg_error.png"; 
		public static final String QUESTION 	= path+"msg_question.png";
		public static final String INFORMATION 	= path+"msg_info.png";
		public static final String OK 			= path+"msg_ok.png";
		public static final String WARNING 		= path+"msg_warning.png";
	}
}
