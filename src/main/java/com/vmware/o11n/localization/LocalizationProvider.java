/*
 * Keeps per-workflow properties resources in resource categories through the server factory,
 * creating, deleting, exporting, importing and checking them. Create derives the default texts
 * from the workflow, and import reads them from zip entries; both find or make the target category
 * with ensureCategory and write through writeResource. When a resource already exists,
 * writeResource asks the error handler through a callback. One callback is shared across a batch,
 * so a "for all" answer carries over to later resources. Validation loads every resource into a
 * locale map with readResources and compares key sets.
 */
package com.vmware.o11n.localization;

import ch.dunes.model.IParameter;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.ModelQueryHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.localization.error.LocalizationErrorActionCallback;
import com.vmware.o11n.localization.error.LocalizationErrorHandler;
import com.vmware.o11n.localization.error.LocalizationValidationProblem;
import com.vmware.o11n.localization.util.LocalizationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates, deletes, exports, imports and checks the localization resources of workflows. The
 * resources of a workflow are properties files in its resource category (see
 * {@link LocalizationUtil}): "messages.properties" with the texts of the workflow (keys
 * "workflow.name", "workflow.description", "input.[name].description",
 * "output.[name].description"), and one "messages_[locale].properties" per translation. Exported
 * archives (zip) hold "[workflow id]/[resource name]" entries.
 */
public class LocalizationProvider {

	private static final Logger log = LoggerFactory.getLogger(LocalizationProvider.class);

	public static final String RESOURCE_NAME = "messages";
	public static final String SUFFIX = ".properties";
	public static final String DEFAULT_RESOURCE = RESOURCE_NAME + SUFFIX;
	/**
	 * Map key for the unsuffixed messages.properties in readResources and validate.
	 */
	public static final String DEFAULT_LOCALE = "default";
	private static final String MIME_TYPE = "text/plain";

	private final IVSOFactory factory;
	/**
	 * Optional; while null, writeResource decides only by its replaceByDefault flag and never
	 * asks.
	 */
	private LocalizationErrorHandler errorHandler;

	public LocalizationProvider(IVSOFactory factory) {
		this.factory = factory;
	}

	/**
	 * Asked what to do with an existing resource; without handler, creating keeps it and
	 * importing replaces it.
	 */
	public void setErrorHandler(LocalizationErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	// ----------------------------------------------------------------- create

	/**
	 * Writes the default resource of the workflow from its current texts and returns the resource
	 * category of the workflow.
	 */
	public ResourceElementCategory createResources(String workflowId) throws RemoteException, DunesServerException, IOException {
		// A fresh callback per call, so no "for all" answer from another operation applies here.
		return createResources(requireWorkflow(workflowId), new LocalizationErrorActionCallback());
	}

	/**
	 * Creates the resources of the workflows of the folder (and of its sub-folders when
	 * recursive); returns the resource category mirroring the folder.
	 */
	public ResourceElementCategory createBatchResources(String categoryId, boolean recursive) throws RemoteException, DunesServerException, IOException {
		WorkflowCategory category = requireCategory(categoryId);
		// Shared across the whole batch: once the handler answers replaceAll or skipAll, later
		// existing resources in the folder are decided without asking again.
		LocalizationErrorActionCallback callback = new LocalizationErrorActionCallback();
		for (Workflow workflow : getWorkflows(category, recursive)) {
			createResources(workflow, callback);
		}
		// Found by path lookup after the writes; it is null when no category exists at that path,
		// e.g. for a folder without workflows or earlier resources.
		return LocalizationUtil.getResourceCategoryForCategory(factory, category);
	}

	private ResourceElementCategory createResources(Workflow workflow, LocalizationErrorActionCallback callback) throws RemoteException, DunesServerException,
			IOException {
		// Makes any missing categories down to the workflow's own one, which is named by its id.
		ResourceElementCategory category = ensureCategory(LocalizationUtil.getPath(workflow));
		// replaceByDefault is false, so without a handler an existing messages.properties is kept
		// rather than overwritten with the current texts.
		writeResource(category, DEFAULT_RESOURCE, toBytes(getTexts(workflow)), callback, false);
		return category;
	}

	/**
	 * The texts of the workflow to translate, by key.
	 */
	public static Properties getTexts(Workflow workflow) {
		// Null names and descriptions become empty strings, since Properties, being a Hashtable,
		// rejects null values.
		Properties texts = new Properties();
		texts.setProperty("workflow.name", text(workflow.getName()));
		texts.setProperty("workflow.description", text(workflow.getDescription()));
		// Parameters come back untyped and are cast to IParameter; an input named "host" gives the
		// key "input.host.description".
		for (Object parameter : workflow.getParameters()) {
			texts.setProperty("input." + ((IParameter) parameter).getName() + ".description", text(((IParameter) parameter).getDescription()));
		}
		for (Object parameter : workflow.getOutParameters()) {
			texts.setProperty("output." + ((IParameter) parameter).getName() + ".description", text(((IParameter) parameter).getDescription()));
		}
		return texts;
	}

	// ----------------------------------------------------------------- delete

	/**
	 * Deletes the resource category of the workflow with its resources.
	 */
	public void deleteResources(String workflowId) throws RemoteException, DunesServerException {
		deleteResources(requireWorkflow(workflowId));
	}

	public void deleteBatchResources(String categoryId, boolean recursive) throws RemoteException, DunesServerException {
		// Each workflow is handled on its own; one without resources is a no-op in
		// deleteResources.
		for (Workflow workflow : getWorkflows(requireCategory(categoryId), recursive)) {
			deleteResources(workflow);
		}
	}

	private void deleteResources(Workflow workflow) throws RemoteException, DunesServerException {
		ResourceElementCategory category = LocalizationUtil.getResourceCategoryForWorkflow(factory, workflow);
		if (category == null) {
			return;
		}
		// The elements are deleted before their category; elements() returns a copy, so deleting
		// does not change the list being walked.
		for (ResourceElement element : elements(category)) {
			factory.deleteResourceElement(element);
		}
		factory.deleteResourceElementCategory(category);
		// The parent is invalidated after the removal, matching the invalidate after each insert
		// in ensureCategory and writeResource.
		if (category.getParentResourceElementCategory() != null) {
			category.getParentResourceElementCategory().invalidate();
		}
	}

	// ------------------------------------------------------------------ read

	/**
	 * The resources of the workflow, none when it has no resource category.
	 */
	public Collection<ResourceElement> getResourceElements(String workflowId) {
		// An unknown workflow and a missing category both give an empty list; only server failures
		// are thrown, wrapped unchecked.
		try {
			Workflow workflow = factory.getWorkflowForId(workflowId);
			if (workflow == null) {
				return new ArrayList<ResourceElement>();
			}
			ResourceElementCategory category = LocalizationUtil.getResourceCategoryForWorkflow(factory, workflow);
			return category == null ? new ArrayList<ResourceElement>() : elements(category);
		} catch (RemoteException | DunesServerException e) {
			throw new IllegalStateException("Unable to read the localization resources of workflow " + workflowId + " : " + e.getMessage(), e);
		}
	}

	/**
	 * The problems of the workflow's resources: no default resource, a text of the workflow
	 * missing from it, and for each translation the keys it misses or has in excess.
	 */
	public Collection<LocalizationValidationProblem> validateResources(String workflowId) {
		try {
			// A missing workflow or an unreadable resource is returned as one "Unreadable
			// resources" problem instead of thrown; RemoteException is an IOException, so it lands
			// there too.
			Workflow workflow = requireWorkflow(workflowId);
			return validate(workflow.getName(), getTexts(workflow), readResources(workflow));
		} catch (DunesServerException | IOException e) {
			List<LocalizationValidationProblem> problems = new ArrayList<LocalizationValidationProblem>();
			problems.add(new LocalizationValidationProblem(RESOURCE_NAME, DEFAULT_LOCALE, "Unreadable resources", e.getMessage()));
			return problems;
		}
	}

	/**
	 * Checks the resources (by locale) of a workflow against its current texts.
	 */
	static List<LocalizationValidationProblem> validate(String workflowName, Properties texts, Map<String, Properties> resources) {
		List<LocalizationValidationProblem> problems = new ArrayList<LocalizationValidationProblem>();
		Properties defaults = resources.get(DEFAULT_LOCALE);
		// Without a default resource nothing else is compared: translations go unchecked and this
		// is the only problem returned.
		if (defaults == null) {
			problems.add(new LocalizationValidationProblem(RESOURCE_NAME, DEFAULT_LOCALE, "Missing localization resource", "The workflow '" + workflowName
					+ "' has no resource " + DEFAULT_RESOURCE));
			return problems;
		}
		// TreeSets give the problems in key order; workflow texts missing from the default
		// resource are reported, but extra keys in the default resource are not.
		for (String key : new TreeSet<String>(texts.stringPropertyNames())) {
			if (!defaults.containsKey(key)) {
				problems.add(new LocalizationValidationProblem(RESOURCE_NAME, DEFAULT_LOCALE, "Missing key", "The key '" + key + "' of the workflow is not in "
						+ DEFAULT_RESOURCE));
			}
		}
		// From validateResources the map is a TreeMap, so locales are checked in sorted order.
		for (Map.Entry<String, Properties> entry : resources.entrySet()) {
			String locale = entry.getKey();
			if (DEFAULT_LOCALE.equals(locale)) {
				continue;
			}
			Properties translated = entry.getValue();
			// Translations are compared with the default resource, not with the workflow texts: a
			// default with {a, b} and a "fr" resource with {b, c} give "Missing translation" for a
			// and "Unknown key" for c.
			for (String key : new TreeSet<String>(defaults.stringPropertyNames())) {
				if (!translated.containsKey(key)) {
					problems.add(new LocalizationValidationProblem(RESOURCE_NAME, locale, "Missing translation", "The key '" + key + "' is not translated in "
							+ resourceName(locale)));
				}
			}
			for (String key : new TreeSet<String>(translated.stringPropertyNames())) {
				if (!defaults.containsKey(key)) {
					problems.add(new LocalizationValidationProblem(RESOURCE_NAME, locale, "Unknown key", "The key '" + key + "' of " + resourceName(locale)
							+ " is not in " + DEFAULT_RESOURCE));
				}
			}
		}
		return problems;
	}

	// -------------------------------------------------------- export / import

	public void exportResources(String workflowId, String fileName) {
		try {
			// Failures are thrown unchecked, unlike exportBatchResources; a RemoteException, being
			// an IOException, becomes an UncheckedIOException.
			export(java.util.Collections.singletonList(requireWorkflow(workflowId)), fileName);
		} catch (DunesServerException e) {
			throw new IllegalStateException("Unable to export the localization resources : " + e.getMessage(), e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Exports the resources of all the workflows of the folder and its sub-folders.
	 */
	public void exportBatchResources(String categoryId, String fileName) throws RemoteException, DunesServerException, IOException {
		// Always includes sub-folders, whereas the create and delete batches take a recursive
		// flag.
		export(getWorkflows(requireCategory(categoryId), true), fileName);
	}

	private void export(List<Workflow> workflows, String fileName) throws RemoteException, DunesServerException, IOException {
		// Opening the file creates or truncates it before any workflow is read.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(fileName));
		try {
			for (Workflow workflow : workflows) {
				// Workflows without a resource category add no entries.
				ResourceElementCategory category = LocalizationUtil.getResourceCategoryForWorkflow(factory, workflow);
				if (category == null) {
					continue;
				}
				for (ResourceElement element : elements(category)) {
					// Entries are named "[workflow id]/[resource name]", e.g.
					// "abc/messages_fr.properties", which importBatchResources splits on the first
					// slash.
					zip.putNextEntry(new ZipEntry(workflow.getId() + "/" + element.getName()));
					zip.write(content(element));
					zip.closeEntry();
				}
			}
		} finally {
			// Closed in finally, so the file is released even when reading a resource fails part
			// way.
			zip.close();
		}
	}

	/**
	 * Imports the resources of an exported archive into the workflows they belong to (entries of
	 * unknown workflows are skipped); returns the resource categories of these workflows.
	 */
	public Collection<ResourceElementCategory> importBatchResources(String fileName) throws RemoteException, DunesServerException, IOException {
		// Holds each category once, in the order it was first written.
		Set<ResourceElementCategory> categories = new LinkedHashSet<ResourceElementCategory>();
		// Shared over all entries, as in createBatchResources, so a "for all" answer holds for the
		// rest of the archive.
		LocalizationErrorActionCallback callback = new LocalizationErrorActionCallback();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(fileName));
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				String name = entry.getName();
				int slash = name.indexOf('/');
				// Skips folders, names with no slash or with one at the start (slash <= 0), and
				// names not ending in ".properties"; "abc/messages_de.properties" gives workflow
				// "abc" and resource "messages_de.properties".
				if (entry.isDirectory() || slash <= 0 || !name.endsWith(SUFFIX)) {
					continue;
				}
				// ZipInputStream reports end of stream at the end of the current entry, so readAll
				// stops there and never runs into the next entry.
				byte[] data = readAll(zip);
				Workflow workflow = factory.getWorkflowForId(name.substring(0, slash));
				if (workflow == null) {
					log.warn("Localization resource " + name + " skipped : no such workflow");
					continue;
				}
				ResourceElementCategory category = ensureCategory(LocalizationUtil.getPath(workflow));
				// replaceByDefault is true, so without a handler imported files overwrite existing
				// ones.
				writeResource(category, name.substring(slash + 1), data, callback, true);
				categories.add(category);
			}
		} finally {
			zip.close();
		}
		return categories;
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Creates the resource, or replaces its content when the handler (or the default) says so.
	 */
	private void writeResource(ResourceElementCategory category, String name, byte[] data, LocalizationErrorActionCallback callback, boolean replaceByDefault)
			throws RemoteException, DunesServerException {
		ResourceElement element = null;
		// There is no break, so if names repeat the last matching element is the one updated.
		for (ResourceElement existing : elements(category)) {
			if (name.equals(existing.getName())) {
				element = existing;
			}
		}
		if (element != null) {
			// An earlier "for all" answer on this callback decides directly; otherwise the choice
			// is made anew for this resource.
			if (!callback.isForAll()) {
				if (errorHandler == null) {
					if (replaceByDefault) {
						callback.replace();
					} else {
						callback.skip();
					}
				} else {
					// Reset to skip before asking, so a handler that gives no answer keeps the
					// resource, and a replace given for an earlier resource does not carry over.
					callback.skip();
					errorHandler.handleResourceExist(name, category.getName(), callback);
				}
			}
			// On skip nothing is written and the existing content stays.
			if (!callback.isReplace()) {
				return;
			}
		} else {
			element = new ResourceElement(factory, null);
			element.setName(name);
			element.setDescription("Localization resource");
			element.setMimeType(MIME_TYPE);
			element.setResourceElementCategory(category);
			// Keeps the element the factory returns from the insert, and the content is written
			// through it below.
			element = factory.insertResourceElement(element);
			category.invalidate();
		}
		// Both the replaced and the new element end here; the content and its size, data.length,
		// are set together.
		IContentApproval content = element.getResourceElementContent();
		content.setContent(data);
		element.setContentSize(data.length);
		factory.updateResourceElementWithContent(element, content);
	}

	/**
	 * The category at the path, created with its missing parents.
	 */
	private ResourceElementCategory ensureCategory(List<String> path) throws RemoteException, DunesServerException {
		// Walks the path from the root categories, reusing the child with the same name (the last
		// one if several) and creating the missing ones; e.g. ["Localization", "A", "wf1"] creates
		// up to three categories the first time and none afterwards.
		ResourceElementCategory parent = null;
		for (String name : path) {
			Collection<?> siblings = parent == null ? factory.getRootResourceElementCategorys() : parent.getResourceElementCategorys();
			ResourceElementCategory current = null;
			// Walks a copy of the children.
			for (Object sibling : new ArrayList<Object>(siblings)) {
				if (name.equals(((ResourceElementCategory) sibling).getName())) {
					current = (ResourceElementCategory) sibling;
				}
			}
			if (current == null) {
				current = new ResourceElementCategory(factory, null);
				current.setName(name);
				// For the first segment parent is null, matching the lookup among the root
				// categories above.
				current.setParentResourceElementCategory(parent);
				current = factory.insertResourceElementCategory(current);
				if (parent != null) {
					parent.invalidate();
				}
			}
			parent = current;
		}
		// Null only for an empty path; getPath always yields at least the root name and the
		// workflow id.
		return parent;
	}

	/**
	 * The resources of the workflow by locale ("default" for the default resource).
	 */
	private Map<String, Properties> readResources(Workflow workflow) throws RemoteException, DunesServerException, IOException {
		Map<String, Properties> resources = new TreeMap<String, Properties>();
		ResourceElementCategory category = LocalizationUtil.getResourceCategoryForWorkflow(factory, workflow);
		if (category != null) {
			for (ResourceElement element : elements(category)) {
				// Elements that are neither messages.properties nor messages_[locale].properties
				// are ignored.
				String locale = localeOf(element.getName());
				if (locale != null) {
					Properties properties = new Properties();
					// Properties.load reads ISO 8859-1 with escapes, the format that store writes
					// in toBytes.
					properties.load(new ByteArrayInputStream(content(element)));
					// A later element that maps to the same locale replaces an earlier one.
					resources.put(locale, properties);
				}
			}
		}
		return resources;
	}

	/**
	 * "messages.properties" is "default", "messages_fr_CH.properties" is "fr_CH"; null for a name
	 * that is no localization resource.
	 */
	public static String localeOf(String resourceName) {
		// A null name fails this test and the null check below, so null is returned.
		if (DEFAULT_RESOURCE.equals(resourceName)) {
			return DEFAULT_LOCALE;
		}
		String prefix = RESOURCE_NAME + "_";
		// The length check rejects "messages_.properties", whose locale would be empty;
		// "messages_fr_CH.properties" has 25 characters, and dropping the 9 of the prefix and the
		// 11 of the suffix leaves "fr_CH".
		if (resourceName != null && resourceName.startsWith(prefix) && resourceName.endsWith(SUFFIX) && resourceName.length() > prefix.length() + SUFFIX.length()) {
			return resourceName.substring(prefix.length(), resourceName.length() - SUFFIX.length());
		}
		return null;
	}

	/**
	 * The reverse of localeOf, used to name files in problem messages.
	 */
	private static String resourceName(String locale) {
		return DEFAULT_LOCALE.equals(locale) ? DEFAULT_RESOURCE : RESOURCE_NAME + "_" + locale + SUFFIX;
	}

	/**
	 * A copy, empty when the category has no elements, so callers may delete while iterating.
	 */
	private static List<ResourceElement> elements(ResourceElementCategory category) {
		List<ResourceElement> elements = new ArrayList<ResourceElement>();
		if (category.getResourceElements() != null) {
			for (Object element : category.getResourceElements()) {
				elements.add((ResourceElement) element);
			}
		}
		return elements;
	}

	private static byte[] content(ResourceElement element) {
		IContentApproval content = element.getResourceElementContent();
		// Missing content and null data both read as zero bytes.
		byte[] data = content == null ? null : content.getContent();
		return data != null ? data : new byte[0];
	}

	private Workflow requireWorkflow(String workflowId) throws RemoteException, DunesServerException {
		Workflow workflow = factory.getWorkflowForId(workflowId);
		if (workflow == null) {
			throw new DunesServerException("No workflow with id " + workflowId);
		}
		return workflow;
	}

	private WorkflowCategory requireCategory(String categoryId) throws DunesServerException {
		WorkflowCategory category = ModelQueryHelper.findById(factory, "WorkflowCategory", categoryId);
		if (category == null) {
			throw new DunesServerException("No workflow folder with id " + categoryId);
		}
		return category;
	}

	/**
	 * Depth first: a folder's own workflows come before those of its sub-folders, and each
	 * sub-folder is taken in full before the next.
	 */
	private static List<Workflow> getWorkflows(WorkflowCategory category, boolean recursive) {
		List<Workflow> workflows = new ArrayList<Workflow>(category.getWorkflows());
		if (recursive) {
			for (WorkflowCategory child : category.getWorkflowCategorys()) {
				workflows.addAll(getWorkflows(child, true));
			}
		}
		return workflows;
	}

	private static byte[] toBytes(Properties properties) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// store writes a comment line and a timestamp line first, so the bytes differ between runs
		// even for the same texts.
		properties.store(out, "Localization resource");
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies up to 8192 bytes at a time until read returns -1.
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String text(String value) {
		return value != null ? value : "";
	}
}
