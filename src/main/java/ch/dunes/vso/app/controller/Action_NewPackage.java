/*
 * Creates a new, empty package named by the user and selects it in the viewer. The package is
 * owned by the issuer of the client's own certificate. PackageHelper checks the name before
 * anything is built, and a clash shows the already-exists dialog. Any failure during the check,
 * the insert or the selection goes to the viewer's error handler.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.vso.app.DialogHelper;

import java.awt.Frame;

import javax.security.auth.x500.X500Principal;

/**
 * Define the action for Creating a new Package
 */
public class Action_NewPackage {
    public static void addPackage(ViewerPane viewerPane, ServerDunesObject serverObject) {
        Frame f = UIUtils.getParentFrame(viewerPane);
        String choice = StringChooser.chooseString(f, viewerPane.getResourceString("PACKAGE_NAME_TITLE"),
                viewerPane.getResourceString("NAME_FIELD"), viewerPane.getResourceString("NEW_PACKAGE"));
        // Only null, meaning cancel, aborts here; an empty string is passed on to the name check.
        if (choice != null) {
            ServerDunesObject root = serverObject;
            try {
                boolean already = PackageHelper.nameAlreadyExists(choice, (IVSOFactory) root.getFactory(), null);
                if (already == false) {
                    VSOFactoryClient factory = (VSOFactoryClient) root.getFactory();
                    // create the new package
                    ch.dunes.model.pkg.Package newPackage = new ch.dunes.model.pkg.Package(root.getFactory(), null);
                    newPackage.setName(choice);
                    // The owner is the issuer DN of the client's self certificate, in
                    // X500Principal's default RFC 2253 string form.
                    X500Principal owner = factory.getSelfCertificate().getIssuerX500Principal();
                    newPackage.setOwner(owner.getName());

                    // send it to the server
                    newPackage = factory.insertPackage(newPackage);
                    root.objectInserted(newPackage);
                    // indicates the root object has been modified
                    viewerPane.didModifyObject(serverObject);
                    // create the viewer path and select the package
                    ViewerSelection selection = new ViewerSelection("package", newPackage);
                    viewerPane.setSelection(selection);
                } else {
                    DialogHelper.elementAlreadyExist(f);
                }
            } catch (Exception e) {
                viewerPane.errorHandler(e);
            }
        }
    }
}
