/*
 * Desktop client entry point. main sets system properties, the look and feel and the SSL trust
 * store, then loads the application description, after which applicationStarted reads the
 * command-line arguments. With no arguments, or with the default-host argument, showOpenServer
 * shows a login dialog on the Swing thread; on success it saves the host list and last user name
 * as preferences and opens the returned frame, and on cancel the application quits. A -c argument
 * logs in directly and opens a window for the server object. The class also builds the Windows
 * menu items for the open server frames.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.ApplicationSettings;
import ch.dunes.gui.application.xml.ApplicationReader;
import ch.dunes.gui.certificates.ApacheSSLSocketFactoryProxy;
import ch.dunes.gui.certificates.CertTrackerMain;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.query.FinderResultComparison;
import ch.dunes.net.BrowserOpener;
import ch.dunes.net.NetworkPort;
import ch.dunes.util.DynamicInfo;
import ch.dunes.util.UserToken;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class VSOApplication extends Application implements
		ApplicationFrameFactory {

	/**
	 * Argument prefix; the text after it is passed to the login dialog as the preselected host,
	 * and any arguments after it are not read.
	 */
	public static final String KEY_DEFAULT_SERVER_HOST = "--default-server-host=";

	/**
	 * Preference keys for the remembered host list and last user name; showOpenServer writes both
	 * only after a successful login.
	 */
	private static final String KEY_HOST_SERVER_NAME = "HOST_SERVER_NAME";
	private static final String KEY_LAST_LOGIN_NAME = "LAST_LOGIN_NAME";

	protected final Action action_showHelp = new AbstractAction(
			"cmd.app.showHelp") {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			showHelp();
		}
	};

	protected void setupActions() {
		super.setupActions();
		registerAction("cmd.app.showHelp", action_showHelp);
	}

	protected String getPropertyPath() {
		return "./vmo.properties";
	}

	public String getApplicationPreferencesName() {
		return "vmware-vmo";
	}

	@Override
	public boolean applicationStarted(String[] args) {

		// If the base class reports that it handled startup, argument parsing is skipped.
		if (super.applicationStarted(args)) {
			return true;
		}
		// here, we display the server login panel
		if (args.length > 0) {
			boolean printUsage = false;
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				// This is a prefix match, so any argument starting with -v prints the version and
				// build number and ends the process at once.
				if (arg.startsWith("-v")) {
					System.out.println(DynamicInfo.getApplicationVersion()
							+ " build : " + DynamicInfo.getBuildNumber());
					System.exit(0);
				}
				if (arg.startsWith("-c")) {
					try {
						// Worked example: 'u:p@h:8281' splits at '@' into 'u:p' and 'h:8281', then
						// at the first ':' of each into user u, password p, host h and port 8281.
						// A missing next argument, or a missing '@' or ':', throws here and only
						// sets printUsage.
						String connectionString = args[i + 1];
						int index = connectionString.indexOf((int) '@');
						String usrpwd = connectionString.substring(0, index);
						String hostport = connectionString.substring(index + 1);
						index = usrpwd.indexOf((int) ':');
						String user = usrpwd.substring(0, index);
						String pwd = usrpwd.substring(index + 1);
						index = hostport.indexOf((int) ':');
						String host = hostport.substring(0, index);
						int port;
						try {
							port = Integer
									.parseInt(hostport.substring(index + 1));
						} catch (Exception ex) {
							// A port that does not parse, as in 'h:', falls back to the default
							// server port.
							port = NetworkPort.getJbossServerPort();
						}
						try {
							CertTrackerMain.register();
							UserToken userToken = new UserToken(user, pwd);
							VSOClientAuthService authService = new VSOClientAuthService(
									host, port, userToken);
							IVSOFactoryClient factoryClient = authService
									.login();
							showWindow(factoryClient.getServerObject());
						} catch (Exception ex) {
							// Login failures are reported on stderr and parsing continues; the
							// connection string is still skipped by the increment below.
							System.err
									.println("Unable to connect to with args : '"
											+ user + "@" + hostport + "'");
							ex.printStackTrace();
						}
						// the connection string has been consumed
						i++;
					} catch (Exception ex) {
						printUsage = true;
					}
				} else if (arg.startsWith(KEY_DEFAULT_SERVER_HOST)) {
					showOpenServer(arg.substring(KEY_DEFAULT_SERVER_HOST
							.length()));
					return true;
				} else {
					printUsage = true;
				}
			}
			// Usage is printed once, after the loop, if any argument was unrecognised or
			// malformed; well-formed -c arguments have already run by then.
			if (printUsage) {
				System.out.println("-v : print version number");
				System.out
						.println("-c : connect to host user:pwd@host:port");
			}
		} else {
			showOpenServer(null);
		}
		return true;
	}

	public void showOpenServer(final String defaultServerHost) {
		try {
			// invokeAndWait runs the dialog on the Swing thread and makes the caller wait until
			// run() returns; any exception it throws is rethrown unchecked.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					VSOLoginDialog login = new VSOLoginDialog(Application.getDefaultApplication().getEmptyFrame(
							true));
					login.setCancelable(true);
					String[] hostList = getPreferences(KEY_HOST_SERVER_NAME);
					login.setHostList(hostList, defaultServerHost);
					String oldUser = getPreference(KEY_LAST_LOGIN_NAME);
					if (oldUser != null) {
						login.setUsername(oldUser);
					}
					UIUtils.centerWindow(login);
					login.setApplicationFrameFactory(VSOApplication.this);
					login.setVisible(true);
					// Preferences are saved only on success; a cancelled or failed dialog quits
					// the application, and the empty frame is closed in both cases.
					if (login.success()) {
						hostList = login.getHostList();
						oldUser = login.getUsername();
						setPreferences(KEY_HOST_SERVER_NAME, hostList);
						setPreference(KEY_LAST_LOGIN_NAME, oldUser);
						internal_showWindow(login.getApplicationFrame());
					} else {
						forceQuitApplication();
					}
					closeEmptyFrame();
				}
			});
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static void main(String[] args) {
		try {
			setApplicationProperties();
			System.setProperty(
					"com.vmware.o11n.apache.ssl.SocketFactory.provider",
					ApacheSSLSocketFactoryProxy.class.getCanonicalName());

			// --     adjust keystore     -- //
			CertTrackerMain.register();
			// Points the default trust store at the keystore path from CertTrackerMain before the
			// application is loaded, so later SSL connections use it.
			System.setProperty("javax.net.ssl.trustStore",
					CertTrackerMain.getKeystoreFilePath());

			ApplicationReader.loadResourceApplication(
					VSOApplication.class.getClassLoader(),
					"ch/dunes/vso/app/resources/VSO_app.xml", args);
		} catch (Exception ex) {
			initError(ex);
		}
	}

	/**
	 * main calls this before loading the application, so these properties and the look and feel
	 * are in place before any window is built; which look and feel is used depends on whether
	 * perspectives are enabled.
	 */
	public static void setApplicationProperties() {
		System.setProperty("sun.java2d.noddraw", "true");
		System.setProperty("ch.dunes.gui.antialiasing", "true");
		// try adding a shadow behind elements in the diagrams viewer
		System.setProperty("ch.dunes.diagram.drawShadow", "true");
		System.setProperty("ch.dunes.gui.viewer.selection-pane-class",
				"ch.dunes.gui.viewer.TabbedSelectionPane");
		System.setProperty("ch.dunes.wizard.image",
				"/ch/dunes/gui/graphics/images/vCOwizard.png");
		System.setProperty("com.vmware.vco.showapiexplorer", "true");

		if (ApplicationSettings.usePerspectives()) {
			// --     force nimbus look and feel     -- //
			VSOUIUtils.setVCONimbusLookAndFeel();
		} else {
			// put up a custom look and feel for vCO
			VSOUIUtils.setVMOLookAndFeel();
		}

		UIManager.put("ch.dunes.application.color",
				UIUtils.dunesControlBackground);
		UIManager.put("ch.dunes.application.color", Color.white);

		FinderResultComparison.loadMapping();

	}

	public void showHelp() {
		// If the ch.dunes.help-dir system property is set, it replaces the default help address.
		String url = System.getProperty("ch.dunes.help-dir",
				"http://www.vmware.com/support/pubs/orchestrator_pubs.html");
		BrowserOpener.openUrl(
				url);
	}

	public void showAboutPanel() {
		VSOAboutPanel about = new VSOAboutPanel(getFocusFrame());
		about.setVisible(true);
	}

	protected JComponent[] createDynamicMenuItemForMenu(String name) {
		if ("WINDOWS".equals(name)) {
			// The array holds one item per frame object, then a separator, cascade and tile. With
			// two windows it has length 5: windows at 0 and 1, separator at 2. This assumes
			// getAllFrameObjects() returns getWindowsCount() entries.
			JComponent[] items = new JComponent[getWindowsCount() + 3];
			Collection roots = getAllFrameObjects();
			int i = 0;
			for (Object root : roots) {
				// Each frame object is cast to ServerDunesObject, and its menu item makes the
				// frame mapped to that object visible.
				final ServerDunesObject serverObject = (ServerDunesObject) root;
				items[i] = UIUtils.getMenuItem(new AbstractAction(
						getResourceString("WINDOW") + " : "
								+ serverObject.getDisplayName(),
						UIUtils
								.getIconImage(
										this,
										"/ch/dunes/gui/graphics/buttons/window_16x16.png")) {
					public void actionPerformed(ActionEvent e) {
						Frame f = getFrameForObject(serverObject);
						f.setVisible(true);
					}
				}, null);
				i++;
			}
			items[i] = UIUtils.getMenuSeparator();
			items[i + 1] = UIUtils
					.getMenuItem(
							new AbstractAction(
									getResourceString("CASCADE_WINDOW"),
									UIUtils
											.getIconImage(
													this,
													"/ch/dunes/gui/graphics/buttons/cascadeWindows_16x16.png")) {
								public void actionPerformed(ActionEvent e) {
									cascadeWindow();
								}
							}, null);
			items[i + 2] = UIUtils.getMenuItem(new AbstractAction(
					getResourceString("TILE_WINDOW"), UIUtils.getIconImage(
							this,
							"/ch/dunes/gui/graphics/buttons/tileWindows_16x16.png")) {
				public void actionPerformed(ActionEvent e) {
					tileWindow();
				}
			}, null);
			return items;
		}
		// Menus other than WINDOWS get no dynamic items.
		return null;
	}

}
