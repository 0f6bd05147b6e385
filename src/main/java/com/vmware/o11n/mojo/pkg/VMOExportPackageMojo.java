/*
 * Exports one server package, found by name, into a file in the output directory and makes that
 * file the project's artifact. The first package matching a name query is taken. The factory is
 * asked for its export bytes with the configured allowed-operations mask and version-history flag,
 * and those bytes are written over any existing file. A missing name, or no matching package,
 * fails with MojoExecutionException; query and export errors go to errorHandler.
 */
package com.vmware.o11n.mojo.pkg;

import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpressionLike;

import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;

import org.apache.maven.plugin.MojoExecutionException;

/**
 * @goal export-package
 * @phase install
 */
@SuppressWarnings("all")
public class VMOExportPackageMojo extends VMOAbstractMojo {

	/**
	 * @parameter
	 * @required
	 */
	private String packageName;	

	/**
	 * @parameter
	 * @required
	 */
	private String packageFileName;
	
	/**
	 * @parameter default-value="0"
	 */
	private String allowedMask;

	/**
	 * @parameter default-value="false"
	 */
	private boolean exportVersionHistory;	

	
	public void setPackageName(String value) {
		this.packageName = value;
	}
	
	@Override
	public void _execute() throws MojoExecutionException {
	
		// Both names are checked before any server call is made.
		if (packageName == null) {
			throw new MojoExecutionException("Attribute 'packageName' not set");
		}
		
		if (packageFileName == null) {
			throw new MojoExecutionException("Attribute 'file' not set");
		}
		
		getLog().info("Exporting package '" + packageName + "' to file '" + packageFileName + "' ");

		ch.dunes.model.pkg.Package pkg = null;
		// For example, packageFileName "my-pkg" gives "my-pkg.package" inside the output
		// directory.
		File file = getPackageFile(getOutputDirectory(), packageFileName);
		if (file.exists()) {
			getLog().info("File already exists, overwritting it '"+ packageFileName + "'");
		}
		
		QueryElement elm1 = new QueryExpressionLike("name", packageName);
        DunesQuery query = new DunesQuery(elm1);

        try {
            DunesQueryResult result = getFactory().findForQuery("Package", query);
            // When several packages match the like-query, only the first element is used; a null
            // or empty list leaves pkg null.
            if (result.getElements() != null && result.getElements().size() > 0) {
                pkg = (ch.dunes.model.pkg.Package) result.getElements().get(0);
            }
        } catch (Exception e) {
        	errorHandler(e);
        }

		// pkg is null here when nothing matched, and also when the query failed and errorHandler
		// returned.
		if (pkg == null) {
			throw new MojoExecutionException("Unable to find a Package named '"+packageName+"'");
		}

		try {
			
			// The export is requested with an empty certificate array.
			X509Certificate[] certs = new X509Certificate[0];
			PackageExportOption options = new PackageExportOption();
			// The mask string is passed as is; the parameter default is "0".
			options.setAllowedOperations(allowedMask);
			options.setExportVersionHistory(exportVersionHistory);
			
			byte[] datas = getFactory().getExportDataForPackage(pkg, certs, options);

			// FileOutputStream truncates an existing file, so an earlier export is replaced rather
			// than appended to.
			FileOutputStream out = new FileOutputStream(file);
			out.write(datas);
			out.flush();
			out.close();

			getLog().info("Pacakge '"+ packageName+ "' exported to file '"
					+ packageFileName 
					+ "' with allowed operations '"
					+ options.getAllowedOperations()
					+ "' with version history : "
					+ options.isExportVersionHistory());
			
			// The artifact file is set only after the bytes have been written.
			project.getArtifact().setFile(file);
		} catch (Exception e) {
			errorHandler(e);
		}

	}

    protected static File getPackageFile(File basedir, String finalName)
    {
        // The suffix is always appended, so "a.package" becomes "a.package.package".
        return new File( basedir, finalName + ".package");
    }

	public String getPackageFileName() {
		return packageFileName;
	}

	public void setPackageFileName(String packageFileName) {
		this.packageFileName = packageFileName;
	}	
	
	public String getAllowedMask() {
		return this.allowedMask;
	}
	
	public void setAllowedMask(String allowedMask) {
		this.allowedMask = allowedMask;
	}
}
