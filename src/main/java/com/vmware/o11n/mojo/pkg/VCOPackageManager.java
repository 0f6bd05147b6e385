/*
 * Moves vCO packages between a server and the local disk. It exports packages from the server as a
 * folder tree or as one archive, builds a signed .package archive from a source folder, and
 * imports an archive back to the server. Each server call connects through one static client
 * shared by every instance and disconnects in a finally block, so each public call opens its own
 * session. Building an archive first loads the signing keystore into a field, then copies each
 * element found by its element_info.xml file into a work folder in package layout, writing a
 * signature under signatures/ for every file written, and finally zips that work folder. dirImport
 * chains the build and the import.
 */
package com.vmware.o11n.mojo.pkg;

import ch.dunes.crypto.FileDatasource;
import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.crypto.KeyStoreManagerException;
import ch.dunes.crypto.SimplePasswordSource;
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClientHelper;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.impexp.LocalPackageFileManager;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.model.pkg.impexp.WebViewFileSystemReader;
import ch.dunes.model.pkg.impexp.XmlCategoryStackManager;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.DynamicInfo;
import ch.dunes.util.StringUtil;
import ch.dunes.util.UserToken;

import com.vmware.o11n.tools.client.VSOTrustAllFactoryClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.codehaus.plexus.archiver.ArchiverException;
import org.codehaus.plexus.archiver.zip.ZipArchiver;
import org.codehaus.plexus.util.DirectoryScanner;
import org.codehaus.plexus.util.FileUtils;

import sun.security.x509.X500Name;

public class VCOPackageManager {

	private static final String ENCODING = "UTF-16";
	private static final String META_INF = "META-INF/";
	/**
	 * Prefix of the per-element tag files in the source tree, under META-INF.
	 */
	private static final String META_INF_TAGS = META_INF + "tags/";
	/**
	 * Shared by every instance of the class; connectVCOServer sets it and disconnectVCOServer
	 * clears it, so it is non-null only during a server call.
	 */
	private static IVSOFactoryClient vcoFactory;
	private String serverConnection;
	private String serverUsername;
	private String serverPassword;
	private boolean ignoreServerCertificate;
	/**
	 * Loaded by initKeyStoreManager; every signature and both owner names read from it, so it must
	 * be set before processPackage runs.
	 */
	private KeyStoreManager keystoreManager;
	/**
	 * When true, fileImport tells the server not to import configuration attribute values.
	 */
	private boolean ignoreConfigurationAttributeValues;

	/**
	 * Folder prefix of every entry inside a ResourceElement data archive.
	 */
	private static final String RESOURCE_INF_DIR = "VSO-RESOURCE-INF" + "/";

	/**
	 * Only stores the settings; no connection is made until an export or import call.
	 */
	public VCOPackageManager(String serverUrl, String userName, String userPass, boolean ignoreServerCertificate,
			boolean ignoreConfigurationAttributeValues) {
		this.serverConnection = serverUrl;
		this.serverUsername = userName;
		this.serverPassword = userPass;
		this.ignoreServerCertificate = ignoreServerCertificate;
		this.ignoreConfigurationAttributeValues = ignoreConfigurationAttributeValues;
	}

	public VCOPackageManager(String serverUrl, String userName, String userPass, boolean ignoreServerCertificate) {
		// Leaves ignoreConfigurationAttributeValues false, so imports keep attribute values.
		this(serverUrl, userName, userPass, ignoreServerCertificate, false);
	}

	/**
	 * 
	 * @param packageName
	 * @param baseDir
	 * @throws Exception
	 */
	public void directoryExport(String packageName, File baseDir) throws Exception {

		// Connects before the try: if connecting fails it throws with the client already null, and
		// once connected the finally ends the session even when writing fails.
		connectVCOServer();
		try {
			LocalPackageFileManager packageFileManager = new LocalPackageFileManager();
			packageFileManager.setAppendSourceLoc(false);

			QueryElement elm = new QueryExpressionLike("name", packageName);
			DunesQuery query = new DunesQuery(elm);
			DunesQueryResult result = vcoFactory.findForQuery("Package", query);

			// Every package in the result is written under baseDir; an empty or missing result
			// writes nothing and raises no error.
			if (result != null && result.getElements() != null) {
				for (Object object : result.getElements()) {
					packageFileManager.writePackage(baseDir, (Package) object, vcoFactory);
				}
			}
		} finally {
			disconnectVCOServer();
		}

	}


	/**
	 * Exports a package from vCO server to a file
	 * 
	 * @param packageName
	 * @param baseDir
	 * @param allowedMask
	 * @param exportVersionHistory
	 * @throws Exception
	 */
	public void fileExport(String packageName, File baseDir, String allowedMask, boolean exportVersionHistory) throws Exception {

		// Checked before connecting, so a missing name fails without reaching the server.
		if (packageName == null) {
			throw new IllegalArgumentException("Attribute 'packageName' not set");
		}
		// generate the name of the export file
		String packageFileName = packageName + ".package";

		connectVCOServer();
		try {
			Package pkg = null;

			File file = new File(baseDir, packageFileName);

			// find the package with the given name on the server
			QueryElement elm1 = new QueryExpressionLike("name", packageName);
			DunesQuery query = new DunesQuery(elm1);
			DunesQueryResult result = vcoFactory.findForQuery("Package", query);

			// Only the first element of the result is exported; any further matches are ignored.
			if (result.getElements() != null && result.getElements().size() > 0) {
				pkg = (Package) result.getElements().get(0);
			}

			if (pkg == null) {
				throw new IllegalArgumentException("Unable to find a Package named '" + packageName + "'");
			}

			// No certificates are supplied to the export call.
			X509Certificate[] certs = new X509Certificate[0];

			PackageExportOption options = new PackageExportOption();
			options.setAllowedOperations(allowedMask);
			options.setExportVersionHistory(exportVersionHistory);

			// The server returns the whole archive as one byte array, which is written unchanged
			// to <packageName>.package in baseDir.
			byte[] datas = vcoFactory.getExportDataForPackage(pkg, certs, options);

			FileOutputStream out = new FileOutputStream(file);
			out.write(datas);
			out.flush();
			out.close();
		} finally {
			disconnectVCOServer();
		}
	}

	/**
	 * Assemble a package archive from a directory structure. The folder
	 * structure should respect the following pattern:
	 * 
	 * The base folder contains a META-INF/ folder The META-INF/ folder contains
	 * at least a package XML descriptor called dunes-meta-inf.xml (always this
	 * name)
	 * 
	 * 
	 * @param dirFile
	 *            The file containing the package.
	 * @param keystoreFile
	 *            The file containing the signing keystore.
	 * @param keystorePass
	 *            The password for the keystore.
	 * @return A package archive corresponding to the package.
	 * @throws IllegalArgumentException
	 *             if the package doesn't exist or a problem occurs while
	 *             creating signatures.
	 */
	public File dirToFile(File dirFile, File keystoreFile, String keystorePass, String allowedMask, Set<String> includes,
			Set<String> excludes) throws IOException {
		String packageFileName = dirFile.getName();
		// The archive takes the folder's own name, so source folder MyPkg yields MyPkg.package.
		return dirToFile(dirFile, packageFileName, keystoreFile, keystorePass, allowedMask, includes, excludes);
	}

	public File dirToFile(File dirFile, String packageFileName, File keystoreFile, String keystorePass, String allowedMask,
			Set<String> includes, Set<String> excludes) throws IOException {
		// A null buildDir puts the work folder at work/<name> relative to the current directory
		// and the archive in the current directory.
		return dirToFile(dirFile, packageFileName, keystoreFile, keystorePass, allowedMask, includes, excludes, null);
	}

	public File dirToFile(File dirFile, String packageFileName, File keystoreFile, String keystorePass, String allowedMask,
			Set<String> includes, Set<String> excludes, File buildDir) throws IOException {

		if (!dirFile.exists()) {
			throw new IllegalArgumentException("The specified directory does not exist.");
		}

		if (packageFileName == null) {
			throw new IllegalArgumentException("Attribute 'file' not set");
		}

		// Must run before processPackage, because every signature and owner value comes from the
		// keystore it loads.
		initKeyStoreManager(keystoreFile, keystorePass);

		// With buildDir null, new File(null, ...) gives the relative path work/<packageFileName>.
		File workDir = new File(buildDir, "work/" + packageFileName);
		// Emptied of an earlier build's files, unless the source folder lies in it.
		if (!dirFile.getCanonicalFile().toPath().startsWith(workDir.getCanonicalFile().toPath())) {
			FileUtils.deleteDirectory(workDir);
		}
		// Recreates the work folder after the cleanup so processPackage can write into it.
		workDir.mkdirs();

		try {

			// Builds the full package layout in workDir; a KeyStoreException from it is rethrown
			// as IllegalArgumentException.
			processPackage(workDir, dirFile, allowedMask, includes, excludes);

		} catch (KeyStoreException e) {
			throw new IllegalArgumentException("Error assembling package", e);
		}

		// create the archive
		File destFile = (buildDir == null) ? new File(".", packageFileName + ".package") : new File(buildDir, packageFileName
				+ ".package");

		// The archive is <packageFileName>.package in buildDir, or in the current directory when
		// buildDir is null.
		ZipArchiver archiver = new ZipArchiver();
		archiver.setDestFile(destFile);
		try {
			// The empty prefix puts the work folder's contents at the archive root, so entries
			// read elements/..., signatures/..., certificates/... and dunes-meta-inf.
			archiver.addDirectory(workDir, "");
			archiver.setCompress(true);
			// Forced creation rebuilds the archive even when an existing one looks up to date.
			archiver.setForced(true);
			archiver.createArchive();
			return destFile;

		} catch (ArchiverException e) {
			throw new IllegalArgumentException("Error assembling package", e);
		} catch (IOException e) {
			throw new IllegalArgumentException("Error assembling package", e);
		}

	}

	/**
	 * Import a folder structure package on the vCO server
	 * 
	 * @param dirFile
	 *            the path to the package directory to import.
	 * @param keystoreFile
	 *            The file containing the signing keystore.
	 * @param keystorePass
	 *            The password for the keystore.
	 * @throws DunesServerException
	 * @throws IOException
	 */
	public void dirImport(File dirFile, File keystoreFile, String keystorePass, String allowedMask, Set<String> includes,
			Set<String> excludes) throws IllegalArgumentException, DunesServerException, IOException {

		if (!dirFile.exists()) {
			throw new IllegalArgumentException("Directory does not exist");
		}

		// Without a buildDir this writes <dirName>.package to the current directory, which is
		// exactly the relative path imported on the next line.
		dirToFile(dirFile, keystoreFile, keystorePass, allowedMask, includes, excludes);
		fileImport(new File(dirFile.getName() + ".package"));
	}

	/**
	 * Import a file into the vCO server
	 * 
	 * @param pkgFile
	 *            The file to import.
	 * @throws DunesServerException
	 * @throws IOException
	 */
	public void fileImport(File pkgFile) throws DunesServerException, IOException {
		if (!pkgFile.exists()) {
			throw new IllegalArgumentException("The specified file does not exist");
		}

		final String filename = pkgFile.getAbsolutePath();

		connectVCOServer();
		try {
			FileInputStream in = new FileInputStream(filename);

			// The file length sizes the buffer up front; the copy then reads in 10 KB chunks.
			int size = (int) new File(filename).length();
			ByteArrayOutputStream out = new ByteArrayOutputStream(size);

			ByteArrayHelper.fillOutputStream(in, out, 10 * 1024);

			// The server parses the bytes into an import description listing the package's
			// elements.
			PackageImport importingPackage = vcoFactory.extractPackageImportFromFileData(out.toByteArray());

			List<PackageImportElement> elements = importingPackage.getElements();
			for (PackageImportElement el : elements) {
				// Every element in the archive is selected, so the whole package is imported.
				el.setImportIt(true);
			}

			// The flag is inverted here: ignoring attribute values means not importing them.
			importingPackage.getConfigurationImportOptions().setImportAttributeValues(!ignoreConfigurationAttributeValues);
			Package pkg = vcoFactory.importPackage(importingPackage);

			// A null result from the server is turned into an error, still followed by the
			// disconnect in finally.
			if (pkg == null) {
				throw new DunesServerException("Server was unable to import package.");
			}
		} finally {
			disconnectVCOServer();
		}
	}

	private void connectVCOServer() {
		// Reuses a client that is already set; otherwise builds one.
		if (vcoFactory == null) {
			try {
				if (ignoreServerCertificate) {
					vcoFactory = new VSOTrustAllFactoryClient();
					// The URL built by getServerUrl is split back into parts: entries 0 and 1 form
					// the UserToken and entry 2 is the host passed to connect.
					String[] credentialsAndHost = VSOFactoryClientHelper.parseUrl(getServerUrl());
					vcoFactory.connect(credentialsAndHost[2], new UserToken(credentialsAndHost[0], credentialsAndHost[1]));
				} else {
					vcoFactory = VSOFactoryClientHelper.createFactoryClient(getServerUrl());
				}
			} catch (Exception e) {
				// not connected: the next call starts again
				vcoFactory = null;
				throw new IllegalArgumentException("Unable to connect to server '[" + serverConnection + "]': " + e.getMessage(), e);
			}
		}
	}

	private String getServerUrl() {
		// Builds the "user:password@host" form that parseUrl and createFactoryClient take; a ':'
		// inside the user name would change how it splits.
		return serverUsername + ":" + serverPassword + "@" + serverConnection;
	}

	private void disconnectVCOServer() {
		// Disconnect errors are only printed; the finally clears the field anyway, so the next
		// connect builds a new client.
		if (vcoFactory != null) {
			try {
				vcoFactory.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				vcoFactory = null;
			}
		}
	}

	private void initKeyStoreManager(File keystoreFile, String keystorePass) throws IllegalArgumentException {

		// Both checks run before any keystore access, so a missing file gets a message naming its
		// location.
		if (keystoreFile == null) {
			throw new IllegalArgumentException("\"keystoreFileLocation\" property is not set.");
		}
		if (!keystoreFile.exists()) {
			throw new IllegalArgumentException("Unable to find keystore at location : " + keystoreFile.getAbsolutePath());
		}

		try {
			keystoreManager = new KeyStoreManager(new SimplePasswordSource(keystorePass), new FileDatasource(
					keystoreFile.getAbsolutePath()));
			// A keystore without its own certificate is rejected, since signing and the
			// certificate entry both need it.
			keystoreManager.load();

			if (keystoreManager.getSelfCertificate() == null) {
				throw new IllegalArgumentException("Keystore is not a valid vCO keystore");
			}

		} catch (KeyStoreException e) {
			throw new IllegalArgumentException("Unable to use keystore at location '" + keystoreFile.getAbsolutePath()
					+ "', reason : " + e.getMessage(), e);
		} catch (IOException e) {
			// An IOException while loading is reported as a failure to generate the package file.
			throw new IllegalArgumentException("Unable to generate package file, reason : " + e.getMessage(), e);
		} catch (KeyStoreManagerException e) {
			throw new IllegalArgumentException("Unable to use keystore at location '" + keystoreFile.getAbsolutePath()
					+ "', reason : " + e.getMessage(), e);
		}

	}

	// Creates the complete source structure for the package
	private void processPackage(File workDir, File sourceDir, String allowedMask, Set<String> includes, Set<String> excludes)
			throws KeyStoreException, IllegalArgumentException {

		// Both names come from the keystore's own name, so owner and signature-owner in each info
		// file are the same value.
		String owner = keystoreManager.getSelfName();
		String signatureOwner = keystoreManager.getSelfName();
		File elementsDir = new File(workDir, "elements");
		elementsDir.mkdirs();
		// Not created here; the commons-io writes in createSignature create its subfolders as each
		// signature is written.
		File signaturesDir = new File(workDir, "signatures");

		// collect the element info files
		List<File> infoFiles = accumulateSourcesWithIncludes(sourceDir, "**/*.element_info.xml", includes, excludes);

		try {

			// process the elements
			for (File file : infoFiles) {
				// read element info
				Properties props = new Properties();
				// Each info file is a properties XML holding id, type and categoryPath; the id
				// names the element's folder, so two info files with the same id write into the
				// same folder.
				props.loadFromXML(new FileInputStream(file));

				String id = props.getProperty("id");
				String type = props.getProperty("type");
				String categoryPath = props.getProperty("categoryPath");

				// Example: id abc gives elements/abc/info, elements/abc/data, elements/abc/tags,
				// elements/abc/content-signature and elements/abc/categories.
				String elementFolderPath = "elements/" + id + "/";

				String infoFilePath = elementFolderPath + "info";
				File targetFile = new File(workDir, infoFilePath);

				// update owner info
				if (owner != null) {
					props.setProperty("owner", owner);
				}
				if (signatureOwner != null) {
					props.setProperty("signature-owner", signatureOwner);
				}
				// / do nothing with the timestamp..

				storePropertiesToFile(targetFile, props);

				// Write the signature file for the info
				createSignature(signaturesDir, targetFile, infoFilePath);

				// create the content file
				File contentFile = getContentFile(file, type);
				String contentFilePath = elementFolderPath + "data";
				File dataFile = new File(workDir, contentFilePath);
				// The content is handled by type: WebView goes through WebViewFileSystemReader,
				// PolicyTemplate and the default case are rewritten from UTF-8 text to UTF-16, and
				// ResourceElement is wrapped in a zip.
				if ("WebView".equals(type)) {
					WebViewFileSystemReader reader = new WebViewFileSystemReader(allowedMask);
					reader.read(contentFile, dataFile);
				} else if ("PolicyTemplate".equals(type)) {
					// policies whose "allowed-operations" attribute in the data
					// file is insufficient cannot be modified after being
					// imported
					// we need to hardcode to have all rights..
					String content = FileUtils.fileRead(contentFile, "UTF-8");
					// Example: allowed-operations="v" becomes allowed-operations="vef"; only the
					// first such attribute changes, and content without one is written unchanged.
					content = content.replaceFirst("(allowed-operations=\")[vef]*\"", "$1vef\"");
					FileUtils.fileWrite(new File(workDir, contentFilePath).getAbsolutePath(), "UTF-16", content);
				} else if ("ResourceElement".equals(type)) {
					// Set after the info file was stored and signed, so this value reaches only
					// the resource archive, not the info file.
					props.setProperty("allowedOperations", allowedMask);
					processResourceElement(contentFile, dataFile, props);
				} else {
					// update the allowed operations in the data file
					// for workflow and actions
					String content = FileUtils.fileRead(contentFile, "UTF-8");
					// Same pattern with the caller's mask: with allowedMask vf,
					// allowed-operations="vef" becomes allowed-operations="vf".
					content = content.replaceFirst("(allowed-operations=\")[vef]*\"", "$1" + allowedMask + "\"");
					FileUtils.fileWrite(new File(workDir, contentFilePath).getAbsolutePath(), "UTF-16", content);
				}

				// Copies the element's tag file, if any, into the element folder and signs it.
				processTags(sourceDir, workDir, file, elementFolderPath, signaturesDir);

				// write the content signature
				createContentSignature(workDir, signaturesDir, dataFile, type, elementFolderPath + "content-signature");

				// create the signature for the content file
				createSignature(signaturesDir, dataFile, contentFilePath);

				// write the categories element
				String categoryFilePath = elementFolderPath + "categories";
				// Categories are written and signed last for each element.
				writeCategoriesElement(workDir, signaturesDir, categoryFilePath, categoryPath, type);

			}

			// Write the package level files (certificates, META-INF)
			writePackageInfFile(sourceDir, workDir, signaturesDir);

			// Package-level files come after all elements: the meta-inf file and the certificate
			// named after its issuer, each with its signature.
			createPackageEntriesForCertificate(workDir, signaturesDir, keystoreManager.getSelfCertificate());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (CertificateEncodingException e) {
			throw new IllegalArgumentException("Error...", e);
		}

	}

	private void processTags(File sourceDir, File workDir, File elInfo, String targetElementFolder, File signaturesDir) {
		// Example: with sourceDir /src and info file /src/Lib/foo.element_info.xml, the relative
		// path is Lib/ and the element name is foo.
		String srcElementPath = sourceDir.toURI().relativize(elInfo.getParentFile().toURI()).getPath();
		String srcElementEncodedName = getElementNameFromSrcFileInfo(elInfo);
		String srcTagsFilePath = getTagMetadataFilePath(srcElementPath, srcElementEncodedName);
		String targetTagsFilePath = targetElementFolder + "tags";
		processTaggingMetadata(sourceDir, srcTagsFilePath, workDir, targetTagsFilePath, signaturesDir);
	}

	private String getElementNameFromSrcFileInfo(File file) {
		// Strips the suffix, so foo.element_info.xml becomes foo.
		String name = file.getName().replace(".element_info.xml", "");
		name.replace(".element_info", "");
		return name;
	}

	private String getTagMetadataFilePath(String srcElPath, String srcElName) {
		// Continuing the example gives META-INF/tags//Lib//foo.tags.xml; java.io.File collapses
		// the repeated separators when it is resolved against sourceDir.
		return META_INF_TAGS + "/" + srcElPath + '/' + srcElName + ".tags.xml";
	}

	private void processTaggingMetadata(File sourceDir, String srcTagsFilePath, File workDir, String targetTagsFilePath,
			File signaturesDir) {
		File srcTagFile = new File(sourceDir, srcTagsFilePath);
		// A missing tag file is normal and leaves the element without a tags entry.
		if (!srcTagFile.exists()) {
			// no tag information to be packaged..
			return;
		}
		File targetTagFile = new File(workDir, targetTagsFilePath);
		// package tags + write signature for each operation!
		try {
			// read the file into memory as UTF-8
			String content = FileUtils.fileRead(srcTagFile, "UTF-8");
			// write as UTF-16
			FileUtils.fileWrite(targetTagFile.getAbsolutePath(), "UTF-16", content);
			// write signature for the tag file
			createSignature(signaturesDir, targetTagFile, targetTagsFilePath);
		} catch (IOException e) {
			throw new IllegalArgumentException(String.format("Could not package tags from [%s]", srcTagFile.getAbsolutePath()),
					e);
		}
	}

	private void processResourceElement(File contentFile, File outputFile, Properties props) throws IOException {
		// The element folder already exists because the info file was written there first, which
		// createNewFile needs.
		if (!outputFile.exists()) {
			outputFile.createNewFile();
		}

		// The data file is itself a zip: one attribute_<name> entry per present property, then the
		// raw content under VSO-RESOURCE-INF/data.
		ZipOutputStream zOut = new ZipOutputStream(new FileOutputStream(outputFile));

		// write all attribute files
		writeAttribute("description", zOut, props);
		writeAttribute("id", zOut, props);
		writeAttribute("mimetype", zOut, props);
		writeAttribute("name", zOut, props);
		writeAttribute("version", zOut, props);
		writeAttribute("allowedOperations", zOut, props);

		// write the data file
		FileInputStream in = new FileInputStream(contentFile);
		zOut.putNextEntry(new ZipEntry(RESOURCE_INF_DIR + "data"));
		byte[] buf = new byte[1024];
		int len;
		// read returns -1 at end of file, which ends the loop.
		while ((len = in.read(buf)) > 0) {
			zOut.write(buf, 0, len);
		}
		in.close();
		zOut.closeEntry();

		zOut.close();
	}

	private void writeAttribute(String prop, ZipOutputStream zOut, Properties props) throws IOException {

		String content = props.getProperty(prop);
		// A property missing from the info file produces no entry.
		if (content == null) {
			return;
		}
		zOut.putNextEntry(new ZipEntry(RESOURCE_INF_DIR + "attribute_" + prop));
		// getBytes uses the platform's default charset.
		zOut.write(content.getBytes());
		zOut.closeEntry();
	}

	private void storePropertiesToFile(File infoFile, Properties prop) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Saved as properties XML in UTF-16 with a fixed comment; commons-io creates any missing
		// parent folders.
		prop.storeToXML(baos, "Exported from [filesystem]", "UTF-16");
		org.apache.commons.io.FileUtils.writeByteArrayToFile(infoFile, baos.toByteArray());
	}

	/**
	 * Assumes that the file is created
	 * 
	 * @param parent
	 * @param target
	 * @param filepath
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	private void createSignature(File parent, File target, String filepath) throws IOException, IllegalArgumentException {
		// Reads the finished file, so it must be fully written first; the signature lands at the
		// same relative path under the signature folder, e.g. elements/abc/info becomes
		// signatures/elements/abc/info.
		byte[] content = org.apache.commons.io.FileUtils.readFileToByteArray(target);
		if (null != content) {

			try {
				byte[] data = keystoreManager.createSignature(content);
				File sign = new File(parent, filepath);
				org.apache.commons.io.FileUtils.writeByteArrayToFile(sign, data);
			} catch (Exception e) {
				// Any signing failure becomes an IllegalArgumentException naming the target.
				throw new IllegalArgumentException("Unable to create signature for : " + target, e);
			}
		}
	}

	private File getContentFile(File infoFile, String type) {
		String name = infoFile.getName();
		String extension = ".element_info";

		// Example: for foo.element_info.xml, a WebView or ResourceElement maps to foo, and any
		// other type maps to foo.xml.
		if (!StringUtil.isBlank(type) && ("ResourceElement".equals(type) || "WebView".equals(type))) {
			extension += ".xml";
		}

		String targetName = name.replace(extension, "");
		return new File(infoFile.getParentFile(), targetName);
	}

	private List<File> accumulateSourcesWithIncludes(File baseSourceDir, String includePattern, Set<String> includes,
			Set<String> excludes) throws IllegalArgumentException {
		List<File> result = new ArrayList<File>();
		if (baseSourceDir == null) {
			return result;
		}

		Set<File> includedInfoFiles;
		// With no includes and no excludes, only the element-info pattern is scanned.
		if (includes.isEmpty() && excludes.isEmpty()) {
			includes = Collections.singleton(includePattern);
			includedInfoFiles = getIncludedSourceFiles(baseSourceDir, includes, Collections.EMPTY_SET);
		} else {
			// If only excludes are given, the pattern is added to the caller's includes set, so
			// that set must be modifiable; given includes replace the pattern entirely and must
			// match info files themselves.
			if (includes.isEmpty()) {
				includes.add(includePattern);
			}
			includedInfoFiles = getIncludedSourceFiles(baseSourceDir, includes, excludes);
		}

		result.addAll(includedInfoFiles);

		return result;
	}

	private void createContentSignature(File parent, File signaturesDir, File contentFile, String type, String signatureFilePath)
			throws IOException, IllegalArgumentException {
		byte[] content = org.apache.commons.io.FileUtils.readFileToByteArray(contentFile);
		byte[] signature = null;

		if (content != null) {

			try {
				// Signs the data bytes; the result is stored as content-signature inside the
				// element folder, and that file is then signed in turn into signaturesDir.
				signature = keystoreManager.createSignature(content);
			} catch (Exception e) {
				throw new IllegalArgumentException("Unable to sign content", e);
			}

			File f = new File(parent, signatureFilePath);
			org.apache.commons.io.FileUtils.writeByteArrayToFile(f, signature);
			createSignature(signaturesDir, f, signatureFilePath);
		}
	}

	private void writeCategoriesElement(File parent, File sigDir, String categoryFilePath, String categoryPath, String type)
			throws IOException, IllegalArgumentException {

		Vector<String> values = new Vector<String>();

		// ScriptModule keeps the whole categoryPath as one category; other types split it at each
		// dot, so a.b.c becomes three CategoryElements in that order.
		if (!StringUtil.isBlank(type) && "ScriptModule".equals(type)) {
			values.add(categoryPath);
		} else {
			// separate by "."
			values = StringUtil.stringSeparateByString(categoryPath, ".");
		}

		CategoryElement[] categories = new CategoryElement[values.size()];
		for (int i = 0; i < categories.length; i++) {
			String value = values.get(i);
			categories[i] = new CategoryElement(value, null);
		}

		String xml = XmlCategoryStackManager.toXml(categories);
		File f = new File(parent, categoryFilePath);
		// The XML is written as UTF-16 bytes before it is signed.
		org.apache.commons.io.FileUtils.writeByteArrayToFile(f, xml.getBytes("UTF-16"));
		createSignature(sigDir, f, categoryFilePath);
	}

	private void writePackageInfFile(File sourceFolder, File workFolder, File signaturesDir) throws IllegalArgumentException,
			IOException, KeyStoreException {
		List<File> sources = accumulateSources(sourceFolder, "META-INF/dunes-meta-inf.xml");

		// Exactly one META-INF/dunes-meta-inf.xml must exist under the source folder.
		if (sources.size() != 1) {
			throw new IllegalArgumentException(
					"Can't find package meta-inf file. It should be located in :[META-INF/dunes-meta-inf.xml]");
		}

		File file = sources.get(0);
		Properties props = new Properties();
		props.loadFromXML(new FileInputStream(file));

		try {
			// Failures reading the version or build number are ignored; the property then keeps
			// the source file's value, or stays unset.
			props.setProperty("vso-version", DynamicInfo.getApplicationVersion());
		} catch (Exception e) {
		}

		try {
			props.setProperty("vso-build-nb", DynamicInfo.getBuildNumber());
		} catch (Exception e) {
		}

		String owner = keystoreManager.getSelfName();
		// Owner and signer both come from the keystore's own name.
		props.setProperty("pkg-owner", owner);
		props.setProperty("pkg-signer", owner);

		// Written at the work root as dunes-meta-inf, without an extension, and signed under the
		// same name.
		File infoFile = new File(workFolder, "dunes-meta-inf");
		storePropertiesToFile(infoFile, props);

		createSignature(signaturesDir, infoFile, "dunes-meta-inf");
	}

	private void createPackageEntriesForCertificate(File parent, File signaturesDir, X509Certificate cert) throws IOException,
			CertificateEncodingException, IllegalArgumentException {
		String name = getEntryNameFor(cert);
		// certificates folder creation
		String entryName = "certificates/" + name + ".cer";
		File f = new File(parent, entryName);
		org.apache.commons.io.FileUtils.writeByteArrayToFile(f, cert.getEncoded());
		createSignature(signaturesDir, f, entryName);
	}

	private Set<File> getIncludedSourceFiles(File sourceDir, Set<String> sourceIncludes, Set<String> sourceExcludes) {

		// The scanner returns paths relative to sourceDir, which are resolved here to Files; the
		// HashSet drops duplicates.
		String[] potentialSources = scanForSources(sourceDir, sourceIncludes, sourceExcludes);
		Set<File> matchingSources = new HashSet<File>();

		if (potentialSources != null) {
			for (int i = 0; i < potentialSources.length; i++) {
				matchingSources.add(new File(sourceDir, potentialSources[i]));
			}
		}

		return matchingSources;
	}

	private String getEntryNameFor(X509Certificate certificate) throws IOException {
		if (certificate == null) {
			throw new IOException("Certificate is null");
		}
		if (certificate.getIssuerX500Principal() == null) {
			throw new IOException("Certificate has no issuer principal !");
		}

		String name = certificate.getIssuerX500Principal().getName();

		// Re-parses the issuer name so it can be rendered in RFC 2253 form.
		X500Name x500Name = new X500Name(name);
		return getEntryNameFor(x500Name);
	}

	private String getEntryNameFor(X500Name x500Name) throws IOException {

		String cannonicalName = x500Name.getRFC2253Name();
		return cannonicalName;
	}

	private List<File> accumulateSources(File baseSourceDir, String includePattern) throws IllegalArgumentException {
		List<File> result = new ArrayList<File>();
		// A null folder yields an empty list, which writePackageInfFile reports as a missing
		// meta-inf file.
		if (baseSourceDir == null) {
			return result;
		}

		Set<String> includes = Collections.singleton(includePattern);
		Set<File> includedInfoFiles = getIncludedSourceFiles(baseSourceDir, includes, Collections.EMPTY_SET);

		result.addAll(includedInfoFiles);

		return result;
	}

	private String[] scanForSources(File sourceDir, Set<String> sourceIncludes, Set<String> sourceExcludes) {
		DirectoryScanner ds = new DirectoryScanner();
		// Symbolic links are followed, so linked folders are scanned as if they lay inside
		// sourceDir.
		ds.setFollowSymlinks(true);
		ds.setBasedir(sourceDir);

		String[] includes;
		if (sourceIncludes.isEmpty()) {
			includes = new String[0];
		} else {
			includes = sourceIncludes
					.toArray(new String[sourceIncludes.size()]);
		}
		ds.setIncludes(includes);

		String[] excludes;
		if (sourceExcludes.isEmpty()) {
			excludes = new String[0];
		} else {
			excludes = sourceExcludes
					.toArray(new String[sourceExcludes.size()]);
		}
		ds.setExcludes(excludes);
		// Adds the scanner's standard exclusions, such as version-control folders, on top of the
		// given excludes.
		ds.addDefaultExcludes();
		ds.scan();
		return ds.getIncludedFiles();
	}

}
