/*
 * Maps UI actions to classpath locations of image files, mostly icons, as string constants grouped
 * by screen area in nested classes. Nearly every value is the shared private folder prefix joined
 * to a file name, so one image can back many actions in different groups. A few values instead
 * name a file in a sibling icons folder. No method, state or call order is involved: callers read
 * a constant such as MAIN.RELOAD and pass the resulting string to whatever image-loading code they
 * use.
 */
package ch.dunes.gui.graphics;

/**
 * Constants for the name of artwork used by the Orchestrator client (usually icons)
 */
public class VCOButtons {
    /**
     * Folder prefix that all nested classes join to file names, so it must end with a slash;
     * "reload_16x16.png" becomes "/ch/dunes/gui/graphics/buttons/reload_16x16.png". Being a static
     * final String set from a literal, it is a constant variable, so every `path + "..."` below is
     * a compile-time constant that the compiler copies into the classes that read it. Changing
     * this value therefore takes effect in those classes only after they are recompiled too.
     */
    private static final String path = "/ch/dunes/gui/graphics/buttons/";

    /**
     * General stuff
     */
    public static class MAIN {
        /**
         * Constants shared across the client's general toolbars and menus; the file-name suffix
         * such as _16x16 or _12x12 gives the pixel size of the image where the name has one.
         */
        public static final String NEWWINDOW = path + "newWindow_16x16.png";
        public static final String RELOAD = path + "reload_16x16.png";
        public static final String RELOADALL = path + "reloadAll_16x16.png";
        public static final String HISTORYBACK = path + "back_16x16.png";
        public static final String HISTORYFORWARD = path + "forward_16x16.png";
        public static final String HOME = path + "selectRoot_16x16.png";
        /**
         * Collapse and expand reuse the generic remove and add images, so replacing remove.png or
         * add.png changes these tree controls as well as every remove or add button in the groups
         * below.
         */
        public static final String COLLAPSE = path + "remove.png";
        public static final String EXPAND = path + "add.png";
        /**
         * EXPAND and ADD are distinct names for the same path; since equal constant strings are
         * interned by the language, the two fields even hold the same String object.
         */
        public static final String ADD = path + "add.png";
        public static final String ADDATTRIBUTE = path + "addAttribute_16x16.png";
        public static final String EDIT = path + "edit_16x16.png";
        public static final String CUT = path + "cut_16x16.png";
        public static final String COPY = path + "copy_16x16.png";
        public static final String COPYALL = path + "copyAll_16x16.png";
        public static final String PASTE = path + "paste_16x16.png";
        public static final String CLEAN_12 = path + "clean_12x12.png";
        public static final String CLEAN = path + "clean_16x16.png";
        public static final String DELETE_12 = path + "delete.png";
        public static final String DELETE = path + "delete.png";
        public static final String SELECTALL = path + "selectAll_16x16.png";
        public static final String SHOW = path + "show_16x16.png";
        /**
         * The search image file name has no underscore before its size, unlike most files here, so
         * the literal must stay exactly as written to match the resource on disk.
         */
        public static final String SEARCH = path + "search16x16.png";
        public static final String SEARCH_12 = path + "search16x16.png";
        public static final String SEARCHARROW = path + "searchfieldArrow_12x12.png";
        public static final String RENAME = path + "rename_16x16.png";
        public static final String SHOWLOCALLYMODIFIED = path + "showLocallyModified_16x16.png";
        public static final String SHOW_TRACE_VIEW = path + "show_trace_view.png";
        public static final String NEXT_COMMAND = path + "nextCommand.png";
        public static final String PREVIOUS_COMMAND = path + "previousCommand.png";
        /**
         * Import and export share their files with the same-named constants in the configuration,
         * package, workflow, action, resource and policy groups, keeping the look consistent
         * across browsers.
         */
        public static final String IMPORT = path + "import-in-vco16x.png";
        public static final String EXPORT = path + "export-from-vco16x.png";
        public static final String UPLOAD = path + "upload_16x16.png";
        public static final String DOWNLOAD = path + "download_16x16.png";
        public static final String MOVE_UP = path + "up_arrow.png";
        public static final String MOVE_DOWN = path + "down_arrow.png";
        /**
         * The two table-button images differ only in height, 22 versus 15 pixels, so a caller
         * picks one by the row height of the table it decorates.
         */
        public static final String TABLEBUTTON = path + "tableButton_16x22.png";
        public static final String SMALLTABLEBUTTON = path + "tableButton_16x15.png";
        public static final String ADDGAUGE = path + "gauge_16x16.png";
        public static final String RESETOBJECT = path + "resetObject_16x16.png";
        public static final String UP = path + "up_16x16.png";
        public static final String DOWN = path + "down_16x16.png";
        public static final String RIGHT_12 = path + "right_16x16.png";
        public static final String LEFT_12 = path + "left_16x16.png";
        /**
         * One sort image per sort key; a caller showing a sort toggle swaps between these by key.
         */
        public static final String SORTBYSTATE = path + "sortByState_16x16.png";
        public static final String SORTBYNAME = path + "sortByName_16x16.png";
        public static final String SORTBYURLFOLDER = path + "sortByUrlFolder_16x16.png";
        public static final String SORTBYSTARTMODE = path + "sortByStartMode_16x16.png";
        public static final String SORTBYDATE = path + "sortByDate_16x16.png";
        /**
         * Enable, disable and show debugger use three separate files, so each debugger state can
         * carry its own picture.
         */
        public static final String ENABLEDDEBUGGER = path + "enableDebugger_16x16.png";
        public static final String DISABLEDEBUGGER = path + "disableDebugger_16x16.png";
        public static final String SHOWDEBUGGER = path + "showDebugger_16x16.png";
        /**
         * The admin-prefixed files serve maintenance actions such as renaming plugins or modules,
         * messaging users and listing active sessions.
         */
        public static final String SWITCHPLUGIN = path + "adminRefactorPluginsName_16x16.png";
        public static final String CHANGEMODULENAME = path + "adminRefactorModuleName_16x16.png";
        public static final String SENDADMINMESSAGE = path + "adminSendAdminMessage_16x16.png";
        public static final String SHOWACTIVESESSIONS = path + "adminShowActiveSessions_16x16.png";
        /**
         * Window-arrangement images for cascading or tiling the client's internal windows.
         */
        public static final String WINDOW = path + "window_16x16.png";
        public static final String CASCADEWINDOW = path + "cascadeWindows_16x16.png";
        public static final String TILEWINDOW = path + "tileWindows_16x16.png";
    }

    /**
     * 3D User Interface Buttons
     */
    public static class BUTTONS3D {
            /**
             * Images for the drawing-area tools; field names use the forms given, including
             * CLEARWORFLOW, so callers must refer to them exactly as spelled.
             */
            public static final String CHOOSEWORKFLOW = path + "triggerEventChooseWorkflow_16x16.png";
            public static final String CLEARWORFLOW = path + "triggerEventClearWorkflow_16x16.png";
            public static final String CLEARRECURRENCEDATE = path + "clearRecurrenceDate_16x16.png";
            /**
             * Each tool comes as three files, plain, -selected and -disabled, so a caller can set
             * normal, selected and disabled images on one toggle button; all three must exist for
             * that to work.
             */
            public static final String POINTERTOOL = path + "pointerTool_24x24.png";
            public static final String POINTERTOOL_SELECTED = path + "pointerTool_24x24-selected.png";
            public static final String POINTERTOOL_DISABLED = path + "pointerTool_24x24-disabled.png";
            public static final String CONNECTORTOOL = path + "connectorTool_24x24.png";
            public static final String CONNECTORTOOL_SELECTED = path + "connectorTool_24x24-selected.png";
            public static final String CONNECTORTOOL_DISABLED = path + "connectorTool_24x24-disabled.png";
            /**
             * EDIT here points to the editing-help image, not to the edit_16x16.png file used by
             * MAIN.EDIT, so the two EDIT constants are not interchangeable.
             */
            public static final String EDIT = path + "helpEditingOgnl_16x16.png";
            public static final String EDIT_SELECTED = path + "helpEditingOgnl_16x16-selected.png";
            public static final String EDIT_DISABLED = path + "helpEditingOgnl_16x16-disabled.png";
            public static final String ACTIONCALL = path + "helpCreateActionCall_16x16.png";
            public static final String ACTIONCALL_SELECTED = path + "helpCreateActionCall_16x16-selected.png";
            public static final String ACTIONCALL_DISABLED = path + "helpCreateActionCall_16x16-disabled.png";
    }

    /**
     * "MY Orchestrator" Buttons
     */
    public static class MYVMO {
        /**
         * IMPORTLIBRARY reuses the general import image, while the next two use larger 24 and 48
         * pixel files intended for more prominent buttons.
         */
        public static final String IMPORTLIBRARY = path + "import-in-vco16x.png";
        public static final String IMPORTPACKAGE = path + "Import-package24x.png";
        public static final String STARTWORKFLOW = path + "start_workflow48x48.png";
    }

    /**
     * Configurations Buttons
     */
    public static class CONFIGURATIONS {
        /**
         * Configuration-browser buttons; most reuse general files such as delete.png or
         * History16x.png, so a change to those files shows up in every group that shares them.
         */
        public static final String DELETE = path + "delete.png";
        public static final String EXPORT = path + "export-from-vco16x.png";
        public static final String MOVE = path + "Move-object16x.png";
        public static final String DUPLICATE = path + "duplicate_16x16.png";
        public static final String SHOWHISTORY = path + "History16x.png";
        /**
         * Synchronize uses one shared file in the configuration, package, webview, workflow,
         * action and resource groups and in the policy-template group.
         */
        public static final String SYNCHRONIZE = path + "synchronize.png";
        public static final String FINDREFERENCES = path + "search16x16.png";
        /**
         * Written as a full literal rather than from path because the image sits in the sibling
         * icons folder; a change to path does not move this value.
         */
        public static final String NEWCONFIGURATIONELEMENT = "/ch/dunes/gui/graphics/icons/Config-element16x.png";
        public static final String IMPORT = path + "import-in-vco16x.png";
        public static final String NEWCONFIGURATIONCATEGORY = path + "createFolder16X16.png";
    }

    /**
     * Packages Buttons
     */
    public static class PACKAGES {
        /**
         * Package-editor buttons; DELETE and DELETEALL resolve to the same string, as do the
         * several ADD... and REMOVE... entries, so each family shows one image.
         */
        public static final String DELETE = path + "delete.png";
        public static final String DELETEALL = path + "delete.png";
        public static final String ADDWORKFLOW = path + "add.png";
        /**
         * Category and module creation in packages all use the createFolder image, matching the
         * NEW...CATEGORY constants elsewhere.
         */
        public static final String ADDWORKFLOWCATEGORY = path + "createFolder16X16.png";
        public static final String ADDPOLICYTEMPLATE = path + "add.png";
        public static final String ADDPOLICYCATEGORY = path + "createFolder16X16.png";
        public static final String ADDACTION = path + "add.png";
        public static final String ADDACTIONMODULE = path + "createFolder16X16.png";
        public static final String ADDWEBVIEW = path + "add.png";
        public static final String ADDRESOURCEELEMENT = path + "add.png";
        public static final String ADDRESOURCECATEGORY = path + "createFolder16X16.png";
        public static final String ADDCONFIGURATIONELEMENT = path + "add.png";
        public static final String ADDCONFIGURATIONCATEGORY = path + "createFolder16X16.png";
        public static final String ADDUSEDPLUGIN = path + "add.png";
        /**
         * Another value taken from the icons folder rather than the buttons folder, so it ignores
         * path.
         */
        public static final String ADDPACKAGE = "/ch/dunes/gui/graphics/icons/Package16x.png";
        public static final String REMOVEWORKFLOW = path + "remove.png";
        public static final String REMOVEPOLICYTEMPLATE = path + "remove.png";
        public static final String REMOVEACTION = path + "remove.png";
        public static final String REMOVEWEBVIEW = path + "remove.png";
        public static final String REMOVERESOURCEELEMENT = path + "remove.png";
        public static final String REMOVECONFIGURATIONELEMENT = path + "remove.png";
        public static final String REMOVEUSEDPLUGIN = path + "remove.png";
        /**
         * Rebuild, lock, unlock, convert and version-increment images for package management; lock
         * and unlock are also reused by the workflow and action groups.
         */
        public static final String REBUILD = path + "Package-rebuild16x.png";
        public static final String IMPORT = path + "import-in-vco16x.png";
        public static final String EXPORT = path + "export-from-vco16x.png";
        public static final String LOCK = path + "lock_16x16.png";
        public static final String UNLOCK = path + "unlock_16x16.png";
        public static final String CONVERT = path + "convert_16x16.png";
        public static final String INCREMENTVERSION = path + "incrementVersion_16x16.png";
        public static final String DISPLAYELEMENTSOWNER = path + "displayElementsOwner_16x16.png";
        /**
         * Version-control images, one file per command; a caller mapping commands to icons looks
         * them up here by SVN-prefixed name.
         */
        public static final String SVNADD = path + "svnAdd_16x16.png";
        public static final String SVNCOMMIT = path + "svnCommit_16x16.png";
        public static final String SVNUPDATE = path + "svnUpdate_16x16.png";
        public static final String SVNSHOWHISTORY = path + "svnShowHistory_16x16.png";
        public static final String SVNCHECKSTATUS = path + "svnCheckStatus_16x16.png";
        public static final String SVNUNLOCK = path + "svnUnlock_16x16.png";
        public static final String SVNLOCK = path + "svnLock_16x16.png";
        public static final String SVNCHECKOUT = path + "svnCheckout_16x16.png";
        public static final String SYNCHRONIZE = path + "synchronize.png";
        /**
         * Export to file system has its own image, separate from the plain EXPORT entry above.
         */
        public static final String EXPORT_TO_FS = path + "export-to-fs-vco16x.png";
    }

    /**
     * Webviews Buttons
     */
    public static class WEBVIEWS {
        /**
         * The add-webview image comes from the icons folder, unlike the rest of this group.
         */
        public static final String ADDWEBVIEW = "/ch/dunes/gui/graphics/icons/Web-view16x.png";
        public static final String DELETE = path + "delete.png";
        /**
         * START uses the same startWorkflow.png as workflow and policy start, so the three look
         * alike.
         */
        public static final String START = path + "startWorkflow.png";
        public static final String STOP = path + "stopWebview_16x16.png";
        /**
         * Importing from a directory and importing a web application share one image.
         */
        public static final String IMPORTFROMDIRECTORY = path + "import-in-vco16x.png";
        public static final String IMPORTWEBAPPLICATION = path + "import-in-vco16x.png";
        public static final String EXPORTTODIRECTORY = path + "export-from-vco16x.png";
        public static final String SHOWHISTORY = path + "History16x.png";
        public static final String SYNCHRONIZE = path + "synchronize.png";
        public static final String EXPORTATTRIBUTE = path + "exportWebviewAttribute_16x16.png";
        public static final String EXPORTASTEMPLATE = path + "exportWebviewAsTemplate_16x16.png";
    }

    /**
     * Tasks Buttons
     */
    public static class TASKS {
        /**
         * Task-list buttons; CREATETASK and CREATETASKAS share scheduleExecution.png with
         * WORKFLOWS.SCHEDULE and SCHEDULEAS.
         */
        public static final String DELETE = path + "delete.png";
        public static final String SUSPEND = path + "suspend.png";
        public static final String RESUME = path + "resume.png";
        public static final String CREATETASK = path + "scheduleExecution.png";
        public static final String CREATETASKAS = path + "scheduleExecution.png";
        public static final String DELETEALLFINISHED = path + "deleteAllFinishedTasks_16x16.png";
    }

    /**
     * Workflow Buttons
     */
    public static class WORKFLOWS {
        /**
         * Workflow-browser and workflow-editor buttons; the "AS" variants such as STARTAS and
         * SCHEDULEAS share the image of their base action.
         */
        public static final String OPEN_IN_NEW_WINDOW = path + "open_in_new_window.png";
        public static final String START = path + "startWorkflow.png";
        public static final String STARTAS = path + "startWorkflow.png";
        public static final String DEBUG = path + "debugWorkflow_16x16.png";
        public static final String SCHEDULE = path + "scheduleExecution.png";
        public static final String SCHEDULEAS = path + "scheduleExecution.png";
        public static final String EXPORT = path + "export-from-vco16x.png";
        public static final String MOVE = path + "Move-object16x.png";
        /**
         * CLEAN in this group points to Delete-workflows16x.png, not the clean_16x16.png file that
         * MAIN.CLEAN uses.
         */
        public static final String CLEAN = path + "Delete-workflows16x.png";
        public static final String DUPLICATE = path + "duplicate_16x16.png";
        public static final String VALIDATE = path + "ok16x16.png";
        public static final String FINDREFERENCES = path + "search16x16.png";
        /**
         * Finding references and finding sub-elements both reuse the search image, also used by
         * FINDREFERENCES in the configuration, action and resource groups.
         */
        public static final String FINDSUBELEMENTS = path + "search16x16.png";
        public static final String SHOWHISTORY = path + "History16x.png";
        public static final String DELETE = path + "delete.png";
        public static final String LOCK = path + "lock_16x16.png";
        /**
         * LOCK and LOCKRECURSIVE are distinct names for the same lock image.
         */
        public static final String LOCKRECURSIVE = path + "lock_16x16.png";
        public static final String UNLOCK = path + "unlock_16x16.png";
        public static final String SYNCHRONIZE = path + "synchronize.png";
        public static final String CONVERT = path + "convert_16x16.png";
        public static final String EDITACCESSRIGHTS = path + "group16x16.png";
        public static final String NEWWORKFLOWCATEGORY = path + "createFolder16X16.png";
        public static final String IMPORT = path + "import-in-vco16x.png";
        /**
         * New workflow and new action use the _small images; ACTIONS.NEWACTION repeats the same
         * path.
         */
        public static final String NEWWORKFLOW = path + "workflow_vco5.1_small.png";
        public static final String NEWACTION = path + "action_vco5.1_small.png";
        /**
         * CANCEL takes its image from the icons folder, so unlike its neighbours it does not
         * follow path.
         */
        public static final String CANCEL = "/ch/dunes/gui/graphics/icons/state_cancel.png";
        public static final String ANSWER = path + "workflowExecutionAnswer_16x16.png";
        public static final String CHANGECREDENTIAL = path + "workflowExecutionChangeRunningCredential_16x16.png";
        /**
         * Editor images for adding inputs and outputs, moving entries and building presentation
         * steps and groups.
         */
        public static final String ADDINPUTPARAMETER = path + "addInput_16x16.png";
        public static final String ADDOUTPUTPARAMETER = path + "addOutput_16x16.png";
        /**
         * MOVEUP and MOVEDOWN share files with MAIN.UP and MAIN.DOWN, not with the arrow images of
         * MAIN.MOVE_UP and MAIN.MOVE_DOWN.
         */
        public static final String MOVEUP = path + "up_16x16.png";
        public static final String MOVEDOWN = path + "down_16x16.png";
        public static final String SHOW = path + "show_16x16.png";
        public static final String PDF_DOCUMENTATION = path + "pdf_doc.png";
        public static final String CREATENEWPRESENTATIONSTEP = path + "createNewStep_16x16.png";
        public static final String CREATENEWPRESENTATIONGROUP = path + "createDisplayGroup_16x16.png";
        public static final String ADDPROPERTY = path + "addProperty_16x16.png";
        public static final String ADDNOTE = path + "addNote_16x16.png";
        /**
         * Binding images tie presentation inputs to workflow parameters or attributes; the restore
         * entry returns input bindings to their defaults.
         */
        public static final String BINDING = path + "bindToWorkflowParameter_16x16.png";
        public static final String GROUP_BINDING = path + "groupBindToWorkflowAttribute_16x16.png";
        public static final String RESTOREDEFAULTBINDINGS = path + "restoreDefaultInputBindings_16x16.png";
        /**
         * Schema-editor palette images, one per element kind a user can add.
         */
        public static final String ADDSCRIPTINGTASK = path + "addScriptTask_16x16.png";
        public static final String ADDUSERINTERACTION = path + "addUserInteraction_16x16.png";
        public static final String ADDCUSTOMCONDITIONTASK = path + "addCustomConditionTask_16x16.png";
        public static final String ADDENDTASK = path + "addEndTask_16x16.png";
        public static final String ADDTHROWEXCEPTION = path + "addThrowException_16x16.png";
        public static final String UNLINK = path + "unlink_16x16.png";
        public static final String NEWCONDITION = path + "newCondition_16x16.png";
    }

    /**
     * Actions Buttons
     */
    public static class ACTIONS {
        /**
         * Action-browser buttons; nearly all share files with the workflow group.
         */
        public static final String DELETE = path + "delete.png";
        public static final String MOVE = path + "Move-object16x.png";
        public static final String DUPLICATE = path + "duplicate_16x16.png";
        public static final String EXPORT = path + "export-from-vco16x.png";
        public static final String FINDREFERENCES = path + "search16x16.png";
        public static final String SHOWHISTORY = path + "History16x.png";
        public static final String CONVERT = path + "convert_16x16.png";
        public static final String LOCK = path + "lock_16x16.png";
        public static final String UNLOCK = path + "unlock_16x16.png";
        public static final String SYNCHRONIZE = path + "synchronize.png";
        public static final String NEWACTIONMODULE = path + "createFolder16X16.png";
        public static final String NEWACTION = path + "action_vco5.1_small.png";
        /**
         * RENAME here uses edit_16x16.png, while MAIN.RENAME uses rename_16x16.png, so the two
         * rename constants show different images.
         */
        public static final String RENAME = path + "edit_16x16.png";
    }

    /**
     * Resources Buttons
     */
    public static class RESOURCES {
        /**
         * Resource-browser buttons, all reusing general files; NEWRESOURCECATEGORY matches the
         * other folder-creation entries.
         */
        public static final String DELETE = path + "delete.png";
        public static final String EXPORT = path + "export-from-vco16x.png";
        public static final String IMPORT = path + "import-in-vco16x.png";
        public static final String MOVE = path + "Move-object16x.png";
        public static final String SHOWHISTORY = path + "History16x.png";
        public static final String SYNCHRONIZE = path + "synchronize.png";
        public static final String FINDREFERENCES = path + "search16x16.png";
        public static final String NEWRESOURCECATEGORY = path + "createFolder16X16.png";
    }

    /**
     * Policy Templates Buttons
     */
    public static class POLICYTEMPLATES {
        /**
         * Policy-template buttons; APPLYPOLICYTEMPLATE and its AS variant share
         * Policy-apply16x.png, the same file used by the create entries of the policies group.
         */
        public static final String DELETE = path + "delete.png";
        public static final String EXPORT = path + "export-from-vco16x.png";
        public static final String MOVE = path + "Move-object16x.png";
        public static final String DUPLICATE = path + "duplicate_16x16.png";
        public static final String SHOWHISTORY = path + "History16x.png";
        public static final String APPLYPOLICYTEMPLATE = path + "Policy-apply16x.png";
        public static final String APPLYPOLICYTEMPLATEAS = path + "Policy-apply16x.png";
        public static final String CONVERT = path + "convert_16x16.png";
        public static final String SYNCHRONIZE = path + "synchronize.png";
        /**
         * NEW takes the template image from the icons folder, so it does not follow path.
         */
        public static final String NEW = "/ch/dunes/gui/graphics/icons/Policy-template16x.png";
        public static final String IMPORT = path + "import-in-vco16x.png";
        public static final String NEWCATEGORY = path + "createFolder16X16.png";
        /**
         * Scheduling and trigger images are shared with the same-named constants in the policies
         * group.
         */
        public static final String SCHEDULE = path + "addPeriodicTask_16x16.png";
        public static final String ADDTRIGGER = path + "addTriggerEvent_16x16.png";
    }

    /**
     * Policies Buttons
     */
    public static class POLICIES {
        /**
         * Policy buttons; STOP and RESET have their own files, while START reuses the workflow
         * start image.
         */
        public static final String DELETE = path + "delete.png";
        public static final String ASK2CHANGEPASSWORD = path + "askToChangePassword_16x16.png";
        public static final String START = path + "startWorkflow.png";
        public static final String EXPORT = path + "export-from-vco16x.png";
        public static final String STOP = path + "stopPolicy_16x16.png";
        public static final String RESET = path + "reset_16x16.png";
        public static final String EDIT = path + "edit_16x16.png";
        public static final String CONVERT = path + "convert_16x16.png";
        /**
         * CREATEPOLICY, CREATEPOLICYAS and CREATEEMPTYPOLICY all resolve to Policy-apply16x.png,
         * while ADDPOLICY uses the separate Policy-create16x.png.
         */
        public static final String CREATEPOLICY = path + "Policy-apply16x.png";
        public static final String CREATEPOLICYAS = path + "Policy-apply16x.png";
        public static final String CREATEEMPTYPOLICY = path + "Policy-apply16x.png";
        public static final String ADDPOLICY = path + "Policy-create16x.png";
        public static final String SCHEDULE = path + "addPeriodicTask_16x16.png";
        public static final String ADDTRIGGER = path + "addTriggerEvent_16x16.png";
    }

    /**
     * Authorizations Buttons
     */
    public static class AUTHORIZATIONS {
        /**
         * Authorization buttons; REMOVEREFERENCE shares delete.png with DELETE, so both show the
         * same image.
         */
        public static final String DELETE = path + "delete.png";
        public static final String ADDREFERENCE = path + "addReference_16x16.png";
        public static final String REMOVEREFERENCE = path + "delete.png";
        public static final String CHANGEGROUP = path + "changeGroup_16x16.png";
        /**
         * The add-authorization image comes from the icons folder, unlike
         * INVENTORY.ADDAUTHORIZATION, which uses a buttons-folder file, so the two constants
         * resolve to different images.
         */
        public static final String ADDAUTHORIZATION = "/ch/dunes/gui/graphics/icons/User-authorization16x.png";
    }

    /**
     * Inventory Management Buttons
     */
    public static class INVENTORY {
        /**
         * Inventory buttons for debug commands, authorizations and running a workflow immediately,
         * each with its own file.
         */
        public static final String SENDDEBUGCOMMAND = path + "inventorySendDebugCommand_16x16.png";
        public static final String ADDAUTHORIZATION = path + "addAuthorization_16x16.png";
        public static final String RUN_WORKFLOW = path + "run_now.png";
    }


    /**
     * Access Right Buttons
     */
    public static class ACCESSRIGHT {
        /**
         * Access-right buttons; lock and unlock here use the 12x12 files, a smaller size than the
         * 16x16 lock images of the package and workflow groups.
         */
        public static final String ADD = path + "add_group.png";
        public static final String REMOVE = path + "remove_group.png";
        public static final String LOCK = path + "lock_12x12.png";
        public static final String UNLOCK = path + "unlock_12x12.png";
    }

    /**
     * Editor buttons
     */
    public static class EDITOR {
        /**
         * Editor buttons that repeat several MAIN paths, so the editor and main toolbars share
         * images.
         */
        public static final String ADDATTRIBUTE = path + "addAttribute_16x16.png";
        public static final String DELETE = path + "delete.png";
        public static final String COPY = path + "copy_16x16.png";
        public static final String PASTE = path + "paste_16x16.png";
        /**
         * Config link and unlink images are 12x12, sized for small inline buttons; unlink uses the
         * deleteEntry file, not the general delete image.
         */
        public static final String LINKCONFIG = path + "linkConfiguration_12x12.png";
        public static final String UNLINKCONFIG = path + "deleteEntry_12x12.png";
        public static final String SEARCH = path + "search16x16.png";
        /**
         * Show-in images jump from an element to its parameter, presentation or schema view; each
         * has its own file.
         */
        public static final String SHOWINPARAMETER = path + "showInParameter_16x16.png";
        public static final String SHOWINPRESENTATION = path + "showInPresentation_16x16.png";
        public static final String SHOWINSCHEMA = path + "showInSchema_16x16.png";

    }
}
