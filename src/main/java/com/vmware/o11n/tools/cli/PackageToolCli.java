/*
 * Command-line front end that reads connection, signing and filtering options from system
 * properties and runs one package command named by the first argument. The constructor does all
 * the work: parseParams fills the fields, then the argument count is checked for the chosen
 * command and one helper forwards it to a package manager built from the parsed connection
 * settings. Bad arguments print the usage text and stop. Exceptions from manager calls are caught
 * and printed rather than rethrown.
 */
package com.vmware.o11n.tools.cli;

import com.vmware.o11n.mojo.pkg.VCOPackageManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tool for packaging controller that uses system properties and command options.
 *
 */
public class PackageToolCli {
	/**
	 * Command keywords are compared to args[0] with case-sensitive equals.
	 */
	private static final String FILE_IMPORT = "fi";
	private static final String FILE_EXPORT = "fe";
	private static final String FILE_FROM_DIR = "fd";
	private static final String DIRECTORY_IMPORT = "di";
	private static final String DIRECTORY_EXPORT = "de";
	private static final String usage = "Usage:\n" +
			"java <java-parameters> -jar PackageToolCli.jar <command> <command-parameters>\n" +
			"Commands:\n" +
			"\t" + FILE_IMPORT + " - file import\n" +
			"\t" + FILE_EXPORT + " - file export\n" +
			"\t" + DIRECTORY_IMPORT + " - directory import\n" +
			"\t" + DIRECTORY_EXPORT + " - directory export\n" +
			"\t" + FILE_FROM_DIR + " - file from directory\n" +
			"Command Parameters:\n" +
			"\t" + FILE_IMPORT + " <filename>\n" +
			"\t" + FILE_EXPORT + " <packagename> [<basedir>]\n" +
			"\t" + DIRECTORY_IMPORT + " <basedir>\n" +
			"\t" + DIRECTORY_EXPORT + " <packagename> [<basedir>]\n" +
			"\t" + FILE_FROM_DIR + " <basedir>\n" +
			"Java Parameters:\n" +
			"\t-DserverUrl=<user:password@serverurl>\n" +
			"\t-DallowedMask=<vef>\n" +
			"\t-DkeystoreFileLocation=<path-to-vmokeystore-file>\n" +
			"\t-DkeystorePassword=<vmokeystore-password>\n" +
			"\t-DexportVersionHistory=<true|false>\n" +
			"\t-DignoreServerCertificate=<true|false>\n" +
			"\t-Dincludes=<include-pattern-list> (';'-separated)\n" +
			"\t-Dexcludes=<exclude-pattern-list> (';'-separated)\n" +
			"\t-DignoreConfigurationAttributeValues=<true|false>\n";
	/**
	 * Stays null when the property is absent, which makes the constructor print usage and stop.
	 */
	private String serverUrl;
	private String serverUsername;
	private String serverPassword;
	private String serverConnection;
	private String allowedMask;
	private File keystoreFile;
	private String keystorePass;
	private boolean exportVersionHistory;
	private boolean ignoreServerCertificate;
	private boolean ignoreConfigurationAttributeValues;
	/**
	 * Created only after the serverUrl and argument-count checks pass.
	 */
	private VCOPackageManager manager;
	/**
	 * Never null after parseParams; an absent property gives an empty set.
	 */
	private Set<String> includes;
	private Set<String> excludes;

	public PackageToolCli(String[] args) {
		// Runs before the argument checks, so a missing serverUrl prints its own error before the
		// usage text.
		parseParams();

		if (serverUrl == null || args == null || args.length < 1) {
			usage();
			return;
		}

		manager = new VCOPackageManager(serverConnection, serverUsername, serverPassword, ignoreServerCertificate, ignoreConfigurationAttributeValues);

		String command = args[0];
		if (command.equals(FILE_IMPORT)) {
			// Exactly one parameter; an extra argument prints usage instead of being ignored.
			if (args.length != 2) {
				usage();
				return;
			}
			File pkgFile = new File(args[1]);
			fileImport(pkgFile);
		} else if (command.equals(FILE_EXPORT)) {
			if (args.length < 2) {
				usage();
				return;
			}
			String packageName = args[1];
			// The base path is optional here; "fe mypkg" exports into File(".").
			String fileName = (args.length <= 2 ? "." : args[2]);
			fileExport(packageName, new File(fileName));
		} else if (command.equals(DIRECTORY_IMPORT)) {
			if (args.length != 2) {
				usage();
				return;
			}
			File dirFile = new File(args[1]);
			dirImport(dirFile);
		} else if (command.equals(FILE_FROM_DIR)) {
			if (args.length != 2) {
				usage();
				return;
			}
			File dirFile = new File(args[1]);
			dirToFile(dirFile);
		} else if (command.equals(DIRECTORY_EXPORT)) {
			if (args.length < 2) {
				usage();
				return;
			}
			String packageName = args[1];
			// Without a base path the folder is named after the package, so "de mypkg" uses the
			// relative path "mypkg".
			String fileName = (args.length <= 2 ? packageName : args[2]);
			directoryExport(packageName, new File(fileName));
		} else {
			usage();
			return;
		}
	}

	public static void main(String[] args) {
		new PackageToolCli(args);
	}

	public void directoryExport(String packageName, File baseDir) {
		// getName prints only the last path component of the target.
		System.out.println("Exporting package " + packageName + " to folder " + baseDir.getName());
		try {
			manager.directoryExport(packageName, baseDir);
		} catch (Exception e) {
			errorHandler("Unable to export package " + packageName, e);
		}
	}

	public void fileExport(String packageName, File baseDir) {
		System.out.println("Exporting package " + packageName + " to file " + baseDir.getName());
		try {
			manager.fileExport(packageName, baseDir, allowedMask, exportVersionHistory);
		} catch (Exception e) {
			errorHandler("Unable to export package " + packageName, e);
		}
	}

	public void dirToFile(File dirFile) {
		System.out.println("Processing directory " + dirFile.getName() + " to package file.");
		try {
			manager.dirToFile(dirFile, keystoreFile, keystorePass, allowedMask, includes, excludes);
		} catch (Exception e) {
			errorHandler("Unable to create package from directory " + dirFile.getName(), e);
		}
	}

	public void dirImport(File dirFile) {
		System.out.println("Importing folder " + dirFile.getName());
		try {
			manager.dirImport(dirFile, keystoreFile, keystorePass, allowedMask, includes, excludes);
		} catch (Exception e) {
			errorHandler("Unable to import directory " + dirFile.getName(), e);
		}
	}

	public void fileImport(File pkgFile) {
		System.out.println("Importing file " + pkgFile.getName());
		try {
			manager.fileImport(pkgFile);
		} catch (Exception e) {
			errorHandler("Unable to import file " + pkgFile.getName(), e);
		}
	}

	/**
	 * serverUrl has the form user:password@connection. It is split at the first ':' and the last
	 * '@'; "admin:pw@host:8281" gives admin, pw and host:8281.
	 */
	private void parseParams() {
		serverUrl = System.getProperty("serverUrl");
		if (serverUrl == null) {
			errorHandler("\"serverUrl\" property is not set.");
		} else {
			int endUsername = serverUrl.indexOf(":");
			serverUsername = serverUrl.substring(0, endUsername);

			if (serverUsername == null) {
				errorHandler("\"serverUsername\" could not be parsed from \"serverUrl\".");
			}

			// Because the end is the last '@', the password may itself contain '@' or ':';
			// "admin:p@ss@host" gives "p@ss" and "host".
			serverPassword = serverUrl.substring(endUsername + 1, serverUrl.lastIndexOf("@"));

			if (serverPassword == null) {
				errorHandler("\"serverPassword\" could not be parsed from \"serverUrl\".");
			}

			serverConnection = serverUrl.substring(serverUrl.lastIndexOf("@")+1);

			if (serverConnection == null) {
				errorHandler("\"serverConnection\" could not be parsed from \"serverUrl\".");
			}
		}

		allowedMask = System.getProperty("allowedMask");
		if (allowedMask == null) {
			allowedMask = "vef";
		}

		// matches needs the whole string to be one or more of v, e and f in any order, so "ve"
		// passes and "vx" fails; on failure the error is printed and parsing continues.
		if (!allowedMask.matches("[vef]+")) {
			errorHandler("\"allowedMask\" not recognized. Should be combination of the v, e, f symbols.");
		}

		String keystore = System.getProperty("keystoreFileLocation");
		// With no property set, a null keystore and password are passed to dirToFile and
		// dirImport.
		keystoreFile = (keystore != null ? new File(keystore) : null);
		keystorePass = System.getProperty("keystorePassword");

		if (System.getProperty("includes") != null) {
			// Split on ';' into a set, so "a;b;a" becomes {a, b}.
			includes = new HashSet<String>(Arrays.asList(System.getProperty("includes").split(";")));
		} else {
			includes = new HashSet<String>();
		}

		if (System.getProperty("excludes") != null) {
			excludes = new HashSet<String>(Arrays.asList(System.getProperty("excludes").split(";")));
		} else {
			excludes = new HashSet<String>();
		}

		// Only the exact lowercase "true" enables a flag; "TRUE" or an absent property gives
		// false.
		ignoreServerCertificate = "true".equals(System.getProperty("ignoreServerCertificate"));
		ignoreConfigurationAttributeValues = "true".equals(System.getProperty("ignoreConfigurationAttributeValues"));
		exportVersionHistory = "true".equals(System.getProperty("exportVersionHistory"));
	}

	private void errorHandler(String msg) {
		errorHandler(msg, null);
	}

	/**
	 * Writes to standard output; only the exception message is shown, not its stack trace.
	 */
	private void errorHandler(String msg, Exception e) {
		System.out.println("ERROR: " + msg);
		if (e != null) {
			System.out.println(e.getMessage());
		}
	}

	private void usage() {
		System.out.println(usage);
	}
}
