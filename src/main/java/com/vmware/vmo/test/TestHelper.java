package com.vmware.vmo.test;

import ch.dunes.io.ByteArrayHelper;
import ch.dunes.login.ldap.LdapAuthenticationException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ar.AccessRightsException;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.CollectionUtil;
import ch.dunes.util.DunesServerException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for tests that import, export and delete packages and wipe repository content
 * through an IVSOFactoryClient.
 */
public class TestHelper {

    private final static Logger log = LoggerFactory.getLogger(TestHelper.class);


    /**
     * Deletes empty root ScriptModuleCategories.
     */
    public static void deleteEmptyScriptModuleCategories(IVSOFactoryClient factory){
        // Any failure is logged and swallowed, so callers such as deletePackage still finish.
        try {
            Collection<ScriptModuleCategory> cats = new ArrayList<ScriptModuleCategory> ();
            // Copies the roots into a checked typed list first, so deleting categories does not
            // change the collection being iterated.
            CollectionUtil.copyChecked(factory.getRootScriptModuleCategorys(), cats, ScriptModuleCategory.class);
            for(ScriptModuleCategory cat : cats){
                Collection<ScriptModule> mods = cat.getScriptModules();
                // A null module collection is treated as unknown and is not deleted; only a
                // non-null empty one counts.
                if (mods != null && mods.size() == 0){
                    log.info("*** Deleting empty category " + cat.getName());
                    factory.deleteScriptModuleCategory(cat);
                }
            }

        } catch (Exception e) {
            log.info("Deleting empty categories failed");
            e.printStackTrace();
        }
    }

    /**
     * Each line is terminated with "\n" whatever the source used, so a text ending without a
     * newline gains one; the platform default charset is used and the stream is left open.
     */
    public static String streamToString(InputStream in) throws IOException {
        StringWriter writer = new StringWriter();

        InputStreamReader  streamReader = new InputStreamReader(in);
        BufferedReader buffer = new BufferedReader(streamReader);
        String line = "";
        while ((line = buffer.readLine()) != null) {
                 writer.write(line+"\n");
        }
        return writer.toString();
    }


    /**
     * Imports the package read from the given input stream, using the test factory.
     */
    public static synchronized Package loadPackage(InputStream packageStream) throws Exception {
        return loadPackage(packageStream, ConnectionHelper.getTestFactory());
    }

    public static synchronized Package loadPackage(InputStream packageStream, IVSOFactoryClient factory) throws IOException, DunesServerException {
        log.debug("Loading package...");
        assert packageStream != null : "You give a null input stream t-t-t.";
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        // Reads the whole stream into memory in 128-byte chunks before handing the bytes to the
        // factory.
        ByteArrayHelper.fillOutputStream(packageStream, baos, 128);
        byte[] datas = baos.toByteArray();
        PackageImport pi  = factory.extractPackageImportFromFileData(datas);
        pi.getElements();
        Vector<PackageImportElement> elements = pi.getElements();
        // Every element is marked for import and verified, so the whole package is imported with
        // no selection or verification step.
        for(PackageImportElement el : elements) {
            el.setImportIt(true);
            el.setVerified(true);
        }
        pi.setVerified(true);
        return factory.importPackage(pi);
    }


    /**
     * Exports a package to a given file.
     * @param packageName: The name of the package to export
     * @param packageFileName: The path to the package on file system
     * @throws Exception when package cannot be found or if any file system error appear
     * @throws IllegalArgumentException if an argument is null.
     */
    public static synchronized void exportPackage(String packageName, String packageFileName) throws Exception {
        exportPackage(packageName, packageFileName, ConnectionHelper.getTestFactory());
    }

    /**
     * Exports a package to a given file.
     * @param packageName: The name of the package to export
     * @param packageFileName: The path to the package on file system
     * @throws Exception when package cannot be found or if any file system error appear
     * @throws IllegalArgumentException if an argument is null.
     */
    public static synchronized void exportPackage(String packageName, String packageFileName, IVSOFactoryClient factory) throws Exception {
        log.debug("Export package");
        PackageExportOption options = new PackageExportOption();
        // The exported package carries the allowed operations "vef", echoed in the final log line.
        options.setAllowedOperations("vef");

        if (packageName == null) {
            throw new IllegalArgumentException("Attribute 'packageName' not set");
        }
        if (packageFileName == null) {
            throw new IllegalArgumentException("Attribute 'file' not set");
        }
        log.debug("Exporting package '" + packageName + "' to file '" + packageFileName + "' ");

        // The package must exist on the server; otherwise an exception is thrown below.
        Package pkg = null;

        // An existing file with the same path is overwritten.
        File file = new File(packageFileName);
        if (file.exists()) {
            log.debug("File already exists, overwritting it '" + packageFileName + "'");
        }

        // Get package for specified name
        QueryElement elm1 = new QueryExpressionLike("name", packageName);
        DunesQuery query = new DunesQuery(elm1);
        DunesQueryResult result = factory.findForQuery("Package", query);
        // A "like" match may find several packages; the first one returned is exported.
        if (result.getElements() != null && result.getElements().size() > 0) {
            pkg = (Package) result.getElements().get(0);
        }
        if (pkg == null) {
            throw new Exception("Unable to find a Package named '" + packageName + "'");
        }

        // Create certificate array and set it to have length of 0. Then get data of wanted package as bytes.
        X509Certificate certs[] = new X509Certificate[0];
        byte[] datas = factory.getExportDataForPackage(pkg, certs, options);

        // Write the exported bytes to the file.
        FileOutputStream out = new FileOutputStream(file);
        out.write(datas);
        out.flush();
        out.close();
        log.debug("Pacakge '"+ packageName + "' exported to file '"+ packageFileName+"' with allowed operations '"+ options.getAllowedOperations() +"'");
    }

    /**
     * from a package name retrieve all his components en delete them
     * @param packageName
     * @throws AccessRightsException 
     * @throws DunesServerException 
     * @throws LdapAuthenticationException 
     * @throws NamingException 
     * @throws LoginException 
     * @throws RemoteException 
     */
    public static void deletePackage(String packageName) throws RemoteException, LoginException, NamingException, LdapAuthenticationException, DunesServerException, AccessRightsException {
        IVSOFactoryClient vsoFactory = ConnectionHelper.getTestFactory();
        Collection<Package> allPackages = vsoFactory.getAllPackages();
        Package packageToDestroy = null;
        Collection<PackageElement> elements = null;

        for(Package p : allPackages){
            if(p.getName().equals(packageName)){
                packageToDestroy = p;
                elements = p.getPackageElements();
                break;
            }
        }
        if(packageToDestroy == null ){
            throw new IllegalArgumentException("No package found for name " + packageName);
        }
        // Locks only this local Package instance, so it does not keep other callers with their own
        // copies from changing the same server package.
        synchronized (packageToDestroy) {

            // The target is taken out of the list so the scan below only looks at other packages;
            // elements also found in another package are dropped from the delete list, so shared
            // objects survive.
            allPackages.remove(packageToDestroy);
            // walk through the packages to find duplicate elements : objects are in multiple packages and must not be deleted !
            for(Package p : allPackages){
                for(PackageElement e : p.getPackageElements()){
                    if(e.getObject() != null){
                        // look at packageToDestroy for a similar PackageElement (we may have to destroy it too)
                        PackageElement elementToRemove = packageToDestroy.getPackageElementWithObject(e.getObject());
                        if(elementToRemove != null){
                            // This removes from the collection returned by getPackageElements(),
                            // which is also the list deleted below, so the target's element set is
                            // narrowed in place.
                            elements.remove(elementToRemove);
                        }
                    }
                }
            }

            for(PackageElement e : elements){
                if(e.getObject() != null){
                    PackageHelper.deletePackageObject(e.getObject());
                }
            }

            // The package itself is deleted only after its non-shared objects, and empty root
            // script module categories are cleaned up afterwards.
            vsoFactory.deletePackage(packageToDestroy);
        }
        deleteEmptyScriptModuleCategories(vsoFactory);
    }


    /**
     * Unlike the one-argument overload, this deletes every object in the package even if another
     * package holds it too, and throws IllegalStateException rather than IllegalArgumentException
     * when the name is not found.
     */
    public static synchronized void deletePackage(String packageName,IVSOFactoryClient vsoFactory) throws RemoteException, DunesServerException, AccessRightsException {
        Collection<Package> allPackages = vsoFactory.getAllPackages();

        for(Package p : allPackages){
            if(p.getName().equals(packageName)){
                Collection<PackageElement> elements = p.getPackageElements();
                for(PackageElement e : elements){
                    if(e.getObject() != null){
                        PackageHelper.deletePackageObject(e.getObject());
                    }
                }
                vsoFactory.deletePackage(p);
                deleteEmptyScriptModuleCategories(vsoFactory);
                return;
            }
        }
        // Reached only when no package name matches, since a match always returns above.
        throw new IllegalStateException("Cannot remove pakckage " + packageName + " because it is not found.");
    }


    /**
     * Loads a package based on a name from server
     * @param name
     * @return package, or null if it is not found or loading fails
     */
    public static Package getPackageForName(String name){
        // Returns null when the package is missing or when lookup or loading throws, since every
        // exception is printed and swallowed.
        Package p = null;
        try {
            p=ConnectionHelper.getTestFactory().getPackageForName(name);
            if (p != null) {
                // Content is loaded with a second getTestFactory() call, not the instance that
                // found the package.
                p.loadContent(ConnectionHelper.getTestFactory());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (DunesServerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
         return p;
    }


    /**
     * Deletes all elements in the repository.
     * @param factory
     * @throws Exception
     */
    public static void nuclearWinter(IVSOFactoryClient factory) throws Exception {
        log.warn("********************************");
        log.warn("*** NUCLEAR LAUNCH DETECTED! ***");
        log.warn("********************************");

        //delete webviews
        getAllFromAKindOfDunesObject(WebView.class, factory);
        //now workflows
        for(Object wc: factory.getRootWorkflowCategorys()) {
            factory.deleteWorkflowCategory((WorkflowCategory)wc);
        }
        //ptcs
        for(Object ptc: factory.getRootPolicyTemplateCategorys()) {
            factory.deletePolicyTemplateCategory((PolicyTemplateCategory)ptc);
        }
        //resource elements
        for(Object rec: factory.getRootResourceElementCategorys()) {
            factory.deleteResourceElementCategory((ResourceElementCategory) rec);
        }
        //script modules
        for(Object smc: factory.getRootScriptModuleCategorys()) {
            factory.deleteScriptModuleCategory((ScriptModuleCategory)smc);
        }
        //config elements
        for(Object cel: factory.getRootConfigurationElementCategorys()) {
            factory.deleteConfigurationElementCategory((ConfigurationElementCategory)cel);
        }

        //packages last
        getAllFromAKindOfDunesObject(Package.class, factory);
    }

    public static String getWebviewUrl(String webviewUrlFolder) {
        return PropertiesHelper.getServerWebUrl()+ "vmo/"+ webviewUrlFolder + "/";
    }

    /**
     * Deletes every object of the given type, using the factory's "getAll...s" and "delete..." methods.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static <T extends DunesObject>  void getAllFromAKindOfDunesObject(Class<T> type, IVSOFactory factory) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // The method names are built from the simple class name, so WebView maps to getAllWebViews
        // and deleteWebView; a type without such public methods on the factory throws
        // NoSuchMethodException.
        Method getterMethod = factory.getClass().getMethod("getAll" + type.getSimpleName() + "s");
        Method deleteMethod = factory.getClass().getMethod("delete" + type.getSimpleName(), type);
        // The raw cast is unchecked, so an element of another type fails only at the loop
        // assignment.
        Collection<T> objects = ((Collection)getterMethod.invoke(factory));
        for(T o: objects) {
            deleteMethod.invoke(factory, o);
        }
    }
}
