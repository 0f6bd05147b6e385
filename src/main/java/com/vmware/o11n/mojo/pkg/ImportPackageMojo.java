package com.vmware.o11n.mojo.pkg;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClientHelper;
import ch.dunes.model.pkg.impexp.LocalPackageFileManager;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.StringUtil;
import ch.dunes.util.UserToken;

import com.vmware.o11n.tools.client.VSOTrustAllFactoryClient;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;

/**
 * Fetches packages from the configured server and writes them to the target
 * directory. There are two modes.
 * <ul>
 * <li>a <strong>SINGLE</strong> package, selected by name, is written
 * directly into the target directory. This is the default behaviour.</li>
 * <li>with <code>allPackages</code> set, <strong>ALL PACKAGES</strong> of the
 * server are written, each into its own sub-directory named after the
 * package.</li>
 * </ul>
 * 
 * @goal import-package
 * @phase install
 */
public class ImportPackageMojo extends AbstractMojo {

	/**
	 * The Maven project.
	 * 
	 * @parameter expression="${project}"
	 * @required
	 * @readonly
	 */
	private MavenProject project;

	/**
	 * Directory the package source tree is written in (under src/main/vmo).
	 * 
	 * @parameter expression="${targetDirectory}" default-value="${basedir}"
	 */
	private File targetDirectory;

	/**
	 * Name of the project, the package name when none is given.
	 * 
	 * @parameter expression="${project.artifactId}"
	 */
	private String projectName;

	/**
	 * Name of the package to import.
	 * 
	 * @parameter expression="${packageName}"
	 */
	private String packageName;

	/**
	 * The server, as user:password@host:port.
	 * 
	 * @parameter expression="${serverUrl}"
	 * @required
	 */
	private String serverUrl;

	/**
	 * If all packages of the server are imported.
	 * 
	 * @parameter expression="${allPackages}" default-value="false"
	 */
	private boolean allPackages;

	/**
	 * If the version histories are imported too.
	 * 
	 * @parameter expression="${exportHistory}" default-value="false"
	 */
	private boolean exportHistory;

	/**
	 * If the SSL certificate of the destination server should be ignored or
	 * not.
	 * 
	 * @parameter expression="${ignoreServerCertificate}" default-value="false"
	 */
	private boolean ignoreServerCertificate;
	
	/**
	 * The server factory client.
	 */
	private IVSOFactoryClient vcoFactory;

	public ImportPackageMojo() {
	}

	public ImportPackageMojo(MavenProject project, File targetDirectory,
			String projectName, String packageName, String serverUrl,
			boolean allPackages, boolean ignoreServerCertificate) {
		this.project = project;
		this.targetDirectory = targetDirectory;
		this.projectName = projectName;
		this.packageName = packageName;
		this.serverUrl = serverUrl;
		this.allPackages = allPackages;
		this.ignoreServerCertificate = ignoreServerCertificate;
	}

	/**
	 * @see org.apache.maven.plugin.Mojo#execute()
	 */
	public void execute() throws MojoExecutionException {
		// Sets the base directory
		final File f = targetDirectory;
		if (!f.exists() && !f.mkdirs()) {
			throw new MojoExecutionException(
					"Unable to create directory structure '"
							+ f.getAbsolutePath() + "'");
		}
		
		System.out.println(f.getName());
		System.out.println(null != this.project);

		try {
			// Connects to the server.
			connectVCOServer();
			
			
			if (allPackages) {
				// Import all packages of the server, one directory each.
				importAllPackages(f);
			} else {
				// Import a single package in a single mode.
				if ("super-pom".equals(projectName)
						&& StringUtil.isBlank(packageName)) {
					packageName = f.getName();
				}
				if (StringUtil.isBlank(packageName)) {
					packageName = projectName;
				}
				System.out.println(packageName);
				importSinglePackage(f);
			}
		}
		// Disconnects from the server.
		finally {
			disconnectVCOServer();
		}
	}
	
	private void importAllPackages(File baseDir) throws MojoExecutionException {
		try {
			// Load all the packages from the configured server.
			Collection result = vcoFactory.findAll("Package");

			if (result != null) {
				// Initialize the package file manager.
				LocalPackageFileManager packageFileManager = new LocalPackageFileManager();
				packageFileManager.setExportVersionHistory(exportHistory);
                packageFileManager.setAppendSourceLoc(true);
				
				for (Object object : result) {
					ch.dunes.model.pkg.Package pac = (ch.dunes.model.pkg.Package) object;
					
					// Store each loaded package in a single directory.
					File packageBaseDir = new File(baseDir, pac.getName());
					FileUtils.forceMkdir(packageBaseDir);
					
					// Write the packages to the disc.
					packageFileManager.writePackage(packageBaseDir, pac, vcoFactory);
				}
			}
		} catch (Exception e) {
			throw new MojoExecutionException(
					"Unable to import package [" + packageName
							+ "], from server '[" + serverHostForMessages() + "]'", e);
		}
	}

	/**
	 * Imports a single package once.
	 * 
	 * @throws MojoExecutionException
	 */
	public void importSinglePackage(File baseDir) throws MojoExecutionException {
		try {
			// Load the package from the server.
			LocalPackageFileManager packageFileManager = new LocalPackageFileManager();
			packageFileManager.setExportVersionHistory(exportHistory);
            packageFileManager.setAppendSourceLoc(true);
			QueryElement elm = new QueryExpressionLike("name", packageName);
			DunesQuery query = new DunesQuery(elm);
			DunesQueryResult result = vcoFactory.findForQuery("Package", query);
			if (result != null && result.getElements() != null) {
				for (Object object : result.getElements()) {
					packageFileManager.writePackage(baseDir, (ch.dunes.model.pkg.Package) object, vcoFactory);
				}
			}
		} catch (Exception e) {
			throw new MojoExecutionException(
					"Unable to import package [" + packageName
							+ "], from server '[" + serverHostForMessages() + "]'", e);
		}
	}

	/**
	 * Connects to the VSO server.
	 * 
	 * @throws MojoExecutionException
	 */
	private void connectVCOServer() throws MojoExecutionException {
		if (this.vcoFactory == null) {
			try {
				if (this.ignoreServerCertificate) {
					this.vcoFactory = new VSOTrustAllFactoryClient();
					final String[] credentialsAndHost = VSOFactoryClientHelper.parseUrl(this.serverUrl);
					this.vcoFactory.connect(credentialsAndHost[2], new UserToken(credentialsAndHost[0], credentialsAndHost[1]));
				} else {
					this.vcoFactory = VSOFactoryClientHelper.createFactoryClient(this.serverUrl);
				}
			} catch (Exception e) {
				throw new MojoExecutionException(
						"Unable to connect to the server using url '["
								+ serverHostForMessages() + "]'", e);
			}
		}
	}

	/**
	 * The server url carries the user credentials, so messages only show the
	 * host part of it.
	 */
	private String serverHostForMessages() {
		try {
			return VSOFactoryClientHelper.parseUrl(this.serverUrl)[2];
		} catch (Exception e) {
			return "<unknown>";
		}
	}

	/**
	 * Disconnects from the VSO server. Errors are printed and otherwise
	 * ignored.
	 */
	private void disconnectVCOServer() {
		if (this.vcoFactory != null) {
			try {
				this.vcoFactory.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.vcoFactory = null;
			}
		}
	}
}
