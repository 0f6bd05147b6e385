/*
 * Holds classpath resource paths for the client's images as string constants, each built by
 * joining a folder prefix with a file name. Nested static classes group related paths so callers
 * reach them as, for instance, VCOImages.FIGURE.TITLE.WORKFLOWPALETTE. Nothing here loads an
 * image; the strings are only joined once, at class initialisation.
 */
package ch.dunes.gui.graphics;

public class VCOImages {
	
	/**
	 * Absolute form with a leading slash, as Class.getResource expects for a path from the
	 * classpath root; every constant below except SPLASH uses it.
	 */
	private final static String path1 = "/ch/dunes/gui/graphics/images/";
	/**
	 * Same folder without the leading slash, the form ClassLoader.getResource takes; only SPLASH
	 * is built on it, so SPLASH resolves only through a lookup that starts at the classpath root.
	 */
	private final static String path2 = "ch/dunes/gui/graphics/images/";
	
	public final static String SPLASH              		= path2+"splash.png";
	public final static String ABOUTBACKGROUND			= path1+"AboutBackground-465x465.jpg";
	public final static String WIZARD                  	= path1+"vCOwizard.png";
	public final static String LOGIN_IMAGE 				= path1+"appBgPattern.png";
	public final static String LOGO_TITLEBAR			= path1+"vmwareLogoAppHeader.png";
	public final static String PRODUCT_NAME         	= path1+"orchestratorLogo18.png";
	public final static String PRODUCT_NAME_BOLD		= path1+"vCenterOrchestratorBold.png";
	public final static String COMPANYLOGO         		= path1+"VMware-Logo-Title.png";
	public final static String PROGRESSBAR         		= path1+"workingBar.gif";
	public final static String PROGRESSROUND       		= path1+"progress_16x16.gif";
	public final static String VALIDATING       		= path1+"validating_16x16.gif";
	public final static String VALIDATING2       		= path1+"validating2_16x16.gif";
	
	public final static String BLUEEMPTYICON	       	= path1+"emptyIcon_120x120.png";
	public final static String WHITEEMPTYICON	      	= path1+"emptyIcon_80x80.png";
	public final static String VCO_ICON       			= path1+"appIcon_64x64.png";
	/**
	 * Points at the same file as WHITEEMPTYICON, so replacing that image changes both.
	 */
	public final static String LOADING		       		= path1+"emptyIcon_80x80.png";
	
	public final static String STACK_ENTER  			= path1+"stackEnter_12x14.png";
	
	public static class CONTROLLER{
		public static class MYVMO{
			public final static String WELCOMIMAGE      = path1+"TodayCornerImage.png";
		}
	}
	public static class FIGURE{
		public final static String SCRIPTABLETASK		= path1+"figure-task-24x48.png";
		public final static String DECISION				= path1+"figure-condition-24x48.png";
		public final static String CUSTOMDECISION		= path1+"figure-condition-custom-24x48.png";
		public final static String NESTEDWORKFLOW		= path1+"figure-multiple-24x48.png";
		public final static String USERINTERACTION		= path1+"figure-input-24x48.png";
		public final static String WAITINGTIMER			= path1+"figure-waiting-timer-24x48.png";
		public final static String WAITINGEVENT 		= path1+"figure-waiting-event-24x48.png";
		public final static String ENDWORKFLOW 			= path1+"figure-end-24x48.png";
		public final static String THROWEXCEPTION		= path1+"figure-throw-24x48.png";
		public final static String WORKFLOWNOTE			= path1+"note-24x48.png";
		
		/**
		 * These five constants name one shared file, and MULTIPLEWORKFLOWSELEMENT shares its file
		 * with NESTEDWORKFLOW. To give one element its own image, change only that constant's file
		 * name.
		 */
		public final static String WAITINGELEMENT 		= path1+"figure-task-lib-24x48.png";
		public final static String INCREMENTELEMENT  	= path1+"figure-task-lib-24x48.png";
		public final static String DECREMENTELEMENT  	= path1+"figure-task-lib-24x48.png";
		public final static String WAITUNTILELEMENT	  	= path1+"figure-task-lib-24x48.png";
		public final static String PALETTEELEMENT	  	= path1+"figure-task-lib-24x48.png";
		public final static String MULTIPLEWORKFLOWSELEMENT	  = path1+"figure-multiple-24x48.png";
		
		
		public final static String ACTION               = path1+"figure-action-24x48.png";
		public final static String WORKFLOW       			= path1+"figure-workflow-24x48.png";
		public final static String ASYNCHRONOUSWORKFLOW     = path1+"figure-launch-workflow-24x48.png";
		public final static String SCHEDULEWORKFLOW      	= path1+"figure-schedule-workflow-24x48.png";
		public static class TITLE{
			public final static String WORKFLOWPALETTE      	= path1+"workflow-palette-16x16.png";
		}
	}
}
