/*
 * Imports a package into the server from a file the user picks locally or from a package chosen in
 * the server's library list. Both paths call the private importPackage. It reads the package
 * through the factory client in a waiting dialog and lists name-clash and owner-certificate
 * warnings for the user to confirm. It then shows the importer dialog with a comparison of the
 * package elements against the server, performs the import, and refreshes the viewers and
 * selection. Cancelling at the confirmation or importer dialog calls cancelImportPackage on the
 * factory. The last directory used and the importer dialog bounds are kept as application
 * preferences.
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
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.io.FileHelper;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.impexp.IPackageImportFactory;
import ch.dunes.model.pkg.impexp.PackageFileFilter;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageInfo;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.PackageInfoListPanel;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.x509.X500Name;

public class Action_ImportPackage
{
	/**
	 * Warning texts come from this bundle, while progress and title texts come from the viewer
	 * pane's resources.
	 */
	protected static Localizator _localizator = new Localizator(Action_ImportPackage.class.getClassLoader(),
			"ch/dunes/vso/app/controller/ImportPackage");
	protected static final Logger log = LoggerFactory.getLogger(Action_ImportPackage.class);

	/**
	 * opens a File dialog to select the packagetofile which will be
	 * imported and also displays a wizard which shows the content of the
	 * importing file
	 * 
	 * @param viewerPane
	 * @param serverObject
	 */
	public static void importPackage(ViewerPane viewerPane, ServerDunesObject serverObject)
	{
		JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);
		// The directory remembered from the last successful local import. If the preference is
		// null, JFileChooser starts in its default directory.
		String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");
		JFileChooser chooser = new JFileChooser(filePath);
		chooser.addChoosableFileFilter(new PackageFileFilter());
		chooser.setMultiSelectionEnabled(false);
		int returnVal = chooser.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			String fName = null;
			Package pkg = null;
			fName = file.getAbsolutePath();

			// Passing true makes the import read the file's bytes on the client and send them to
			// the server.
			pkg = importPackage(viewerPane, fName, serverObject, true);

			// The directory is remembered only when the import returns a package, so cancelled or
			// failed imports leave the preference unchanged.
			if (pkg != null)
			{
				String dir = FileHelper.getDirectory(fName);
				Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
			}
		}
	}

	/**
	 * A listbox will be shown where the user can select a library package
	 * which will be imported afterwards
	 * 
	 * @param viewerPane
	 * @param serverObject
	 */
	public static void importLibrary(ViewerPane viewerPane, ServerDunesObject serverObject)
	{
		JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);

		try
		{
			GenericListPanel serverPackageInfoListPanel;
			serverPackageInfoListPanel = new PackageInfoListPanel();
			Vector<PackageInfo> allPackage = new Vector<PackageInfo>();
			// The server supplies the library package list, so the factory is cast to
			// IPackageImportFactory.
			PackageInfo[] all = ((IPackageImportFactory) serverObject.getFactory()).getLibraryPackageInfos();
			Collections.addAll(allPackage, all);

			serverPackageInfoListPanel.setElements(allPackage);
			GenericChooser chooser = new GenericChooser(serverPackageInfoListPanel, false,
					viewerPane.getResourceString("IMPORT_PACKAGE_LIBRARY_TITLE"));
			Collection list = chooser.show(frame);

			// A null or empty selection means the user cancelled the chooser.
			if (list != null && list.size() > 0)
			{
				// Only the first selection is used. Its filename is passed with isLocal false, so
				// the server opens the file itself.
				PackageInfo pInfo = (PackageInfo) list.iterator().next();
				Package pkg = null;

				pkg = importPackage(viewerPane, pInfo.getFilename(), serverObject, false);
			}
		} catch (Exception e)
		{
			// Any failure while listing or choosing is reported through the viewer pane instead of
			// being thrown.
			viewerPane.errorHandler(e);
		}
	}

	/**
	 * Starts the package import wizard and handles all the traffic between
	 * the GUI and the server.
	 * 
	 * @param viewerPane
	 * @param filename
	 *            is the full path of the file which will be imported
	 * @param serverObject
	 *            package where the import takes place
	 * @param isLocal
	 *            true if the package is coming from the client machine,
	 *            false if its coming from the server library
	 * @return the imported package, or null if the import was cancelled or failed
	 */
	private static Package importPackage(final ViewerPane viewerPane, final String filename,
			final ServerDunesObject serverObject, final boolean isLocal)
	{
		JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);
		final ServerDunesObject root = serverObject;
		final VSOFactoryClient factory = (VSOFactoryClient) root.getFactory();
		try
		{
			final PackageImporterDialog chooser;
			final PackageImportView view = new PackageImportView();
			// Reading and extraction run inside a waiting dialog, and the resulting PackageImport
			// is its return value.
			PackageImport importingPackage = (PackageImport) WaitingDialog.executeProcess(frame,
					new WaitingProcess()
					{
						public Object execute(WaitingToken token) throws Exception
						{
							PackageImport imp = null;

							token.setProgress(-1, viewerPane.getResourceString("READING_FILE_TEXT"));
							if (isLocal)
							{
								FileInputStream input = new FileInputStream(filename);
								try
								{
									int size = (int) new File(filename).length();
									// The buffer is sized to the file length so the whole file is
									// collected in memory before it is sent as one byte array.
									ByteArrayOutputStream out = new ByteArrayOutputStream(size);
									ByteArrayHelper.fillOutputStream(input, out, 10 * 1024);
									imp = factory.extractPackageImportFromFileData(out.toByteArray());
								} finally
								{
									// The input stream is closed in finally even if extraction
									// fails.
									input.close();
								}
							} else
								imp = factory.extractPackageImportFromServerFile(filename);
							return imp;
						}
					}, viewerPane.getResourceString("READING_FILE_TITLE"),
					viewerPane.getResourceString("READING_FILE_TITLE"));
			// A null extraction is logged and returned as null without calling
			// cancelImportPackage.
			if (importingPackage == null)
			{
				log.error("importPackage() --> extract package from file returned null");
				return null;
			}

			// A package with the same name already on the server only adds a warning; the import
			// is not blocked here.
			boolean packageAlreadyExists = (factory.getPackageForName(importingPackage
					.getToImportPackage().getName()) != null);
			boolean certificateUnknown = importingPackage.isNewOwnerCertificate();
			boolean certificateTrusted = importingPackage.isCertificateTrusted();
			boolean certificateValid = importingPackage.isCertificateValid();
			boolean contentVerified = importingPackage.isVerified();
			StringBuffer messageBuffer = new StringBuffer();

			if (packageAlreadyExists)
			{
				messageBuffer.append(" - "
						+ _localizator.getResourceString("PACKAGE_NAME_ALREADY_EXISTS"));
				messageBuffer.append("\n");
			}
			// One of these two branches always adds a line naming the issuer's common name, for an
			// unknown or a known owner certificate.
			if (certificateUnknown)
			{
				// The issuer DN string is parsed with X500Name to extract its common name, which
				// is formatted into the localized message.
				X500Name x5000Name = new X500Name(importingPackage.getOwnerCertificate()
						.getIssuerX500Principal().getName());
				String certInfo = MessageFormat.format(
						_localizator.getResourceString("PACKAGE_CERTIFICATE_UNKNOWN"),
						x5000Name.getCommonName());
				messageBuffer.append(" - " + certInfo);
				messageBuffer.append("\n");
			} else
			{
				X500Name x5000Name = new X500Name(importingPackage.getOwnerCertificate()
						.getIssuerX500Principal().getName());
				String certInfo = MessageFormat.format(
						_localizator.getResourceString("PACKAGE_CERTIFICATE_KNOWN"),
						x5000Name.getCommonName());
				messageBuffer.append(" - " + certInfo);
				messageBuffer.append("\n");
			}
			if (!certificateTrusted)
			{
				messageBuffer.append(" - "
						+ _localizator.getResourceString("PACKAGE_CERTIFICATE_NOT_TRUSTED"));
				messageBuffer.append("\n");
			}
			if (!certificateValid)
			{
				messageBuffer.append(" - "
						+ _localizator.getResourceString("PACKAGE_CERTIFICATE_NOT_VALID"));
				messageBuffer.append("\n");
			}
			if (!contentVerified)
			{
				messageBuffer.append(" - "
						+ _localizator.getResourceString("PACKAGE_CONTENT_NOT_VERIFIED"));
				messageBuffer.append("\n");
			}

			if (messageBuffer.toString().length() > 0)
			{
				// The warnings, certificate and question are shown together; the last argument
				// passes whether the certificate is unknown.
				int ret = DialogHelper.confirmePackageImport(frame,
						importingPackage.getOwnerCertificate(), messageBuffer.toString(),
						_localizator.getResourceString("ASK_TO_IMPORT_PACAKGE"), certificateUnknown);
				// Closing the dialog cancels the import on the server. A return of 2 also marks
				// the owner certificate for import, and any other value continues without it.
				if (ret == JOptionPane.CLOSED_OPTION)
				{
					factory.cancelImportPackage(importingPackage);
					return null;
				} else if (ret == 2)
					importingPackage.setImportCertificate(true);
			}

			// The header markup shows the package icon, the package name and the source path.
			String header = "<img res=\"/ch/dunes/gui/graphics/icons/Package16x.png\"/> <t>"
					+ importingPackage.getToImportPackage().getName() + "</t><l>" + filename;

			chooser = new PackageImporterDialog(frame);
			chooser.setContent(view);
			// Saved bounds are restored when present; otherwise the dialog opens at 800x480,
			// centered.
			Rectangle rec = Application.getDefaultApplication().getRectanglePreference(
					"IMPORT_PACKAGE_FRAME_BOUNDS");
			if (rec != null)
				chooser.setBounds(rec);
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
					// Comparing the package elements with the server runs in its own waiting
					// dialog before the importer dialog opens.
					view.setEntries(factory, importingPackage.getElements(), null);
					return null;
				}
			}, viewerPane.getResourceString("CHECKING_SERVER_DIFFERENCES_TITLE"),
					viewerPane.getResourceString("CHECKING_SERVER_DIFFERENCES_TITLE"));

			chooser.addWindowListener(new WindowAdapter()
			{
				// The view starts only once the dialog window has opened.
				public void windowOpened(WindowEvent e)
				{
					view.startup();
				}
			});

			// -1 means the importer dialog was cancelled, which leads to cancelImportPackage; any
			// other result proceeds with the import.
			if (chooser.showChooser() != -1)
			{
				// Bounds are saved only after a confirmed import.
				rec = chooser.getBounds();
				Application.getDefaultApplication().setRectanglePreferences("IMPORT_PACKAGE_FRAME_BOUNDS", rec);
				Package importedPackage = (Package) WaitingDialog.executeProcess(frame,
						new WaitingProcess()
						{
							public Object execute(WaitingToken token) throws Exception
							{
								token.setProgress(-1, viewerPane.getResourceString("IMPORTING_TEXT"));
								// The view's attribute values and tag mode are copied into the
								// import options before the server import.
								importingPackage.getConfigurationImportOptions().setImportAttributeValues(
										view.getImportConfigurationAttributeValues());
								importingPackage.getConfigurationImportOptions().setTagImportMode(view.getTagImportMode());
								Package pkg = factory.importPackage(importingPackage);
								root.objectInserted(pkg);
								return pkg;
							}
						}, viewerPane.getResourceString("IMPORTING_TITLE"),
						viewerPane.getResourceString("IMPORTING_TITLE"));

				if (importedPackage == null)
					log.error("importPackage() --> import package returned null");

				viewerPane.didModifyObject(serverObject);
				// Each imported element's object is inserted under the server object so it appears
				// in the tree; elements without an object are skipped.
				for (PackageElement pe : importedPackage.getPackageElements())
				{
					if (pe.getObject() != null)
						serverObject.objectInserted(pe.getObject());
				}

				// The server object and each listed viewer are invalidated so they reload, and the
				// new package is then selected.
				serverObject.invalidate();
				viewerPane.invalidateViewer("webview");
				viewerPane.invalidateViewer("workflow");
				viewerPane.invalidateViewer("action");
				viewerPane.invalidateViewer("policytemplate");
				viewerPane.invalidateViewer("resource");
				viewerPane.invalidateViewer("configuration");
				viewerPane.invalidateViewer("package");

				ViewerSelection selection = new ViewerSelection("package", importedPackage);
				viewerPane.setSelection(selection);

				return importedPackage;
			} else
				factory.cancelImportPackage(importingPackage);
		} catch (Throwable e)
		{
			// Any Throwable, including failures in the waiting dialogs, goes to the error handler,
			// and the method returns null.
			viewerPane.errorHandler(e);
		}

		return null;
	}
}
