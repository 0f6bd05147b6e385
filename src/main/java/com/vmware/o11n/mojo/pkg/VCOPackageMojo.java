package com.vmware.o11n.mojo.pkg;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.maven.archiver.MavenArchiveConfiguration;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;

/**
 * Builds a VMO package file from a directory.
 * 
 * @goal package
 * 
 * @phase package
 * @requiresDependencyResolution test
 */
public class VCOPackageMojo 
    extends AbstractMojo
{
    /**
     * The Maven project.
     *
     * @parameter expression="${project}"
     * @required
     */
    private MavenProject project;
    
    /**
     * Directory to use as package build directory
     * 
     * @parameter expression="${project.build.directory}"
     */
    private File buildDirectory;
    
    /**
     * Directory to use as package source directory
     * 
     * @parameter expression="${sourceDir}" default-value="${basedir}/src/main/vmo";
     */
    private File sourceDir;
    
    /**
     * Allowed operations mask applied to the package.
     * 
     * @parameter default-value=""
     */
    private String allowedMask = "";
    
    /**
     * @parameter
     */
    private Set<String> includes = new HashSet<String>();
    
    /**
     * @parameter
     */
    private Set<String> excludes = new HashSet<String>();
    
    /**
     * Name of the generated package.
     *
     * @parameter alias="targetPackage" expression="${project.build.finalName}"
     * @required
     */
    private String packageFileName;
        
    /**
     * The archive configuration.
     *
     * @parameter expression="${archive}"
     */
    private MavenArchiveConfiguration archiveConfiguration;
    
    /**
     * The keystore location.
     *
     * @parameter default-value="${settings.localRepository}/keystore.jks"
     */
    private File keystoreLocation;
    
    /**
     * The keystore password.
     *
     * @parameter
     */
    private String keystorePassword;
    
    /**
     * If the SSL certificate of the destination server should be ignored or not.
     *
     * @parameter expression="${ignoreServerCertificate}" default-value="true"
     */
    private boolean ignoreServerCertificate;
    
    public VCOPackageMojo()
    {
      archiveConfiguration = new MavenArchiveConfiguration();
    }

    /**
     * Execute goal.
     *
     * @throws org.apache.maven.plugin.MojoExecutionException if the package could not be assembled
     */
    public void execute()
        throws MojoExecutionException
    {
        if ( packageFileName == null )
        {
            throw new MojoExecutionException( "Attribute 'file' not set" );
        }
        
        File packageFile = null;
        
        VCOPackageManager packMan = new VCOPackageManager(null, null, null, ignoreServerCertificate);
        try {
	        packageFile = packMan.dirToFile(sourceDir, packageFileName, keystoreLocation, keystorePassword, 
	        		allowedMask, includes, excludes,
	        		buildDirectory);
        } catch (IOException e) {
        	throw new MojoExecutionException("Error assembling package", e);
        }
        
        project.getArtifact().setFile(packageFile);
    }

}
