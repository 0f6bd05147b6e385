package ch.dunes.vso.app;

/**
 * Key names for stored UI preferences. Changing a value would orphan preferences that were saved
 * under the old key.
 */
public class UIPreferences {

	/**
	 * The default location of the split pane in the main window.
	 */
	public static final String MAIN_FRAME_SPLIT_LOCATION = "MAIN_FRAME_SPLIT_LOCATION";

	/**
	 * Indicates if the main window has a fixed size or if it adapt to
	 * the content.
	 */
	public static final String MAIN_FRAME_FIXED_SIZE = "MAIN_FRAME_FIXED_SIZE";
	
	/**
	 * The default location of the split pane in the workflow schema editor.
	 */
	public static final String WORKFLOW_SCHEMA_SPLIT_LOCATION = "WORKFLOW_SCHEMA_SPLIT_LOCATION";
	
	/**
	 * The default location of the split pane of the workflow run trace panel.
	 */
	public static final String WORKFLOW_RUN_TRACE_PANEL_SPLIT_LOCATION = "WORKFLOW_RUN_TRACE_PANEL_SPLIT_LOCATION";
	
	/**
	 * The vertical location of the split pane of the debug panel
	 * inside the execution panel. (run-admin)
	 */
	public static final String WORKFLOW_RUN_TRACE_PANEL_DEBUG_PANEL_VERTICAL_SPLIT_LOCATION = "WORKFLOW_RUN_TRACE_PANEL_DEBUG_PANEL_VERTICAL_SPLIT_LOCATION";
	
	/**
	 * The horizontal location of the split pane of the debug panel
	 * inside the execution panel. (run-admin)
	 */
	public static final String WORKFLOW_RUN_TRACE_PANEL_DEBUG_PANEL_HORIZONTAL_SPLIT_LOCATION = "WORKFLOW_RUN_TRACE_PANEL_DEBUG_PANEL_HORIZONTAL_SPLIT_LOCATION";

	/**
	 * The default location of the split pane in the workflow token schema editor.
	 */
	public static final String WORKFLOW_TOKEN_SCHEMA_SPLIT_LOCATION = "WORKFLOW_TOKEN_SCHEMA_SPLIT_LOCATION";
	
	/**
	 * The default bounds of the main window.
	 */
	public static final String MAIN_FRAME_BOUNDS = "MAIN_FRAME_BOUNDS";

	/**
	 * Use the new Tree UI with inline item viewers.
	 */
	public static final String IN_PLACE_EDITOR = "IN_PLACE_ITEM_EDITOR";
	
	/**
	 * Initiates the in place editor mode when a new item is created.
	 */
	public static final String AUTO_EDIT_NEW_CREATED = "AUTO_EDIT_NEW_CREATED";

	/**
	 * Indicates if the grid is visible in the workflow editor.
	 */
	public static final String GRID_VISIBLE = "GRID_VISIBLE";

	/**
	 * Indicates if the modification must be automatically
	 * added to versioning at save.
	 */
	public static final String ADD_TO_VERSION_HISTORY_AT_SAVE = "ADD_TO_VERSION_HISTORY_AT_SAVE";
	
	/**
	 * Indicates if the UserInteraction answer popup is opened for 
	 * running workflow.
	 */
	public static final String SHOW_WORKFLOW_ANSWER_POPUP = "SHOW_WORKFLOW_ANSWER_POPUP";
	
	/**
	 * The ExecutionLog size.
	 */
	public static final String EXECUTION_LOG_SIZE = "EXECUTION_LOG_SIZE";
	
	/**
	 * Indicates if we accept or not workflow with disconnected nodes
	 */
	public static final String ALLOW_DISCONNECTED_NODES = "ALLOW_DISCONNECTED_NODES";

	// Definition of keys for script editor
	public static final String SCRIPT_EDITOR_COLOR_COMMENT1 = "SCRIPT_EDITOR_COLOR_COMMENT1";
	
	/**
	 * Keyword, literal, label and operator color keys for the script editor. Each one is named by
	 * its own string value.
	 */
	public static final String SCRIPT_EDITOR_COLOR_KEYWORD1 = "SCRIPT_EDITOR_COLOR_KEYWORD1";
	public static final String SCRIPT_EDITOR_COLOR_KEYWORD2 = "SCRIPT_EDITOR_COLOR_KEYWORD2";
	public static final String SCRIPT_EDITOR_COLOR_KEYWORD3 = "SCRIPT_EDITOR_COLOR_KEYWORD3";
	
	public static final String SCRIPT_EDITOR_COLOR_LITERAL1 = "SCRIPT_EDITOR_COLOR_LITERAL1";
	public static final String SCRIPT_EDITOR_COLOR_LITERAL2 = "SCRIPT_EDITOR_COLOR_LITERAL2";
	
	public static final String SCRIPT_EDITOR_COLOR_LABEL = "SCRIPT_EDITOR_COLOR_LABEL";
	public static final String SCRIPT_EDITOR_COLOR_OPERATOR = "SCRIPT_EDITOR_COLOR_OPERATOR";
	
	/**
	 * Key for turning script editor autocompletion on or off.
	 */
	public static final String SCRIPT_EDITOR_AUTOCOMPLETION = "SCRIPT_EDITOR_AUTOCOMPLETION";
}
