/*
 * Imports a package file selected by the user, treating it as an old-style package. The file is
 * read in a waiting dialog into a PackageImport. The user confirms when a package with the same
 * name already exists. The package's elements are then compared with the server in a second
 * waiting dialog and shown in an importer dialog. On confirmation, a third waiting dialog imports
 * the package, inserts it into the server tree and selects it. The dialog bounds and the last
 * directory are stored as preferences. A NullPointerException anywhere in the import is reported
 * as a file that is not an old-style package, and any other Throwable goes to errorHandler.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.WaitingDialog;
import ch.dunes.gui.application.WaitingProcess;
import ch.dunes.gui.application.WaitingToken;
import ch.dunes.gui.pkg.PackageImportView;
import ch.dunes.gui.pkg.PackageImporterDialog;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.io.FileHelper;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.pkg.impexp.PackageFileFilter;
import ch.dunes.model.pkg.impexp.PackageFileManager;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImporterHelper;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.app.DialogHelper;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class Action_importOldPackages
{
    public static void importPackage(ViewerPane viewerPane, ServerDunesObject serverObject)
    {
        JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);

        // A missing preference gives a null path, and JFileChooser then opens in the user's
        // default directory.
        String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");

        JFileChooser chooser = new JFileChooser(filePath);
        
        // offer a filter for package files
        chooser.addChoosableFileFilter(new PackageFileFilter());
        chooser.setMultiSelectionEnabled(false);

        int returnVal = chooser.showOpenDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();
            String fName = null;
            
            ch.dunes.model.pkg.Package pkg = null;
            
            fName = file.getAbsolutePath();
            
            pkg = importPackage(viewerPane, fName, serverObject);
            
            // The server object is refreshed and the directory remembered only when the import
            // returned a package. A cancelled dialog, a refused overwrite or an error gives null.
            if (pkg != null)
            {
                serverObject.invalidate();
                viewerPane.didModifyObject(serverObject);
                String dir = FileHelper.getDirectory(fName);
                Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
            }
        }
    }
    
    private static ch.dunes.model.pkg.Package importPackage(final ViewerPane viewerPane, final String name, final ServerDunesObject serverObject)
    {
        JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);
        // A final alias of the server object, captured by the importing process; the factory is
        // taken from it and cast to VSOFactoryClient.
        final ServerDunesObject root = serverObject;
        final VSOFactoryClient factory = (VSOFactoryClient) root.getFactory();
        
        /**
         * Controller - Catch Exception
         */
        try
        {
            final PackageImporterDialog chooser;
            final PackageImportView view = new PackageImportView();
            Rectangle rec;
            // One file manager is shared: after reading the file, it keeps the package name and
            // properties that the name check and the header use below.
            final PackageFileManager fileManager = new PackageFileManager(null);
            
            final PackageImport packageImport = (PackageImport)WaitingDialog.executeProcess(frame, new WaitingProcess()
            {
                public Object execute(WaitingToken token) throws Exception
                {
                    token.setProgress(-1, viewerPane.getResourceString("READING_FILE_TEXT"));
                    
                    // The progress value -1 is passed with a text for each waiting step; the
                    // stream is opened on the chosen path inside the process.
                    return fileManager.readAndCreatePackageImport(new FileInputStream(name));
                }
            }, viewerPane.getResourceString("READING_FILE_TITLE"), viewerPane.getResourceString("READING_FILE_TITLE"));

            // A package already on the server under the same name needs the user's confirmation; a
            // -1 answer cancels the import.
            if (factory.getPackageForName(fileManager.getPackageName()) != null)
            {
                int ret = DialogHelper.confirmeImport(frame, null);
                if (ret == -1)
                {
                    return null;
                }
            }

            // The header is markup made of the package icon, the package-name property and the
            // full file path.
            String header = "<img res=\"/ch/dunes/gui/graphics/icons/Package16x.png\"/> <t>" +
                            fileManager.getProperty("package-name") + "</t><l>" +
                            name;

            chooser = new PackageImporterDialog(frame);
            chooser.setContent(view);
            // Bounds saved by an earlier confirmed import are reused; otherwise the dialog is 800
            // by 480 and centered.
            rec = Application.getDefaultApplication().getRectanglePreference("IMPORT_PACKAGE_FRAME_BOUNDS");
            if (rec != null)
            {
                chooser.setBounds(rec);
            }
            else
            {
                chooser.setSize(800, 480);
                UIUtils.centerWindow(chooser);
            }
            
            chooser.setHeaderText(header);
            
            WaitingDialog.executeProcess(frame, new WaitingProcess()
            {
                public Object execute(WaitingToken token) throws Exception
                {
                    token.setProgress(-1, viewerPane.getResourceString("CHECKING_SERVER_DIFFERENCES_TEXT"));

                    // The view's entries are filled from the package elements through the factory
                    // inside the differences-checking waiting dialog, before the importer dialog
                    // is shown.
                    view.setEntries(factory, packageImport.getElements(), null);

                    return null;
                }
            }, viewerPane.getResourceString("CHECKING_SERVER_DIFFERENCES_TITLE"), viewerPane.getResourceString("CHECKING_SERVER_DIFFERENCES_TITLE"));

            chooser.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowOpened(WindowEvent e)
                {
                    // view.startup is delayed until the importer dialog's window has opened.
                    view.startup();
                }
            });

            // A -1 result cancels; the bounds are then not saved and nothing is imported.
            if (chooser.showChooser() == -1)
            {
                return null;
            }
            else
            {
                rec = chooser.getBounds();
                Application.getDefaultApplication().setRectanglePreferences("IMPORT_PACKAGE_FRAME_BOUNDS", rec);
                
                view.getEntries();
                
                final ch.dunes.model.pkg.Package importedPackage = (ch.dunes.model.pkg.Package)WaitingDialog.executeProcess(frame, new WaitingProcess()
                {
                    public Object execute(WaitingToken token) throws Exception
                    {
                        token.setProgress(-1, viewerPane.getResourceString("IMPORTING_TEXT"));
                        
                        // The import and the tree insertion both run inside the process, so the
                        // package is inserted only if the import did not throw.
                        ch.dunes.model.pkg.Package pkg = PackageImporterHelper.importPackageImport(factory, packageImport, null);
                        root.objectInserted(pkg);
                        return pkg;
                    }
                }, viewerPane.getResourceString("IMPORTING_TITLE"), viewerPane.getResourceString("IMPORTING_TITLE"));
                
                // The returned package becomes the viewer selection under the "package" key and is
                // also handed back to the caller.
                viewerPane.didModifyObject(serverObject);
    
                ViewerSelection selection = new ViewerSelection("package", importedPackage);
    
                viewerPane.setSelection(selection);

                return importedPackage;
            }
        }
        catch (NullPointerException e)
        {
        	/**
        	 * inform the user that the file is not an old style package
        	 */
            viewerPane.errorHandler(new DunesServerException("Not an old style package... try a normal import !"));
        	return null;
        }
        catch (Throwable e)
        {
            // Catching Throwable rather than Exception also sends errors such as out-of-memory to
            // the viewer's error handler, and the method returns null.
            viewerPane.errorHandler(e);
            return null;
        }
    }
}
