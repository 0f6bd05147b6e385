package com.vmware.o11n.model.loader;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the problems found while loading elements from files, by the file they were found in,
 * so that the problems of a file can be dropped when it is read again.
 */
public class ProblemReporter {

    private static final Logger log = LoggerFactory.getLogger(ProblemReporter.class);

    /**
     * One reporter for the whole process, shared by every loader.
     */
    private static final ProblemReporter current = new ProblemReporter();

    private final List<Problem> problems = new ArrayList<Problem>();

    /**
     * A problem: its message, the path of the category being loaded and the file it is about.
     */
    public static class Problem {
        private final String message;
        private final String categoryPath;
        private final URI resource;

        Problem(String message, String categoryPath, URI resource) {
            this.message = message;
            this.categoryPath = categoryPath;
            this.resource = resource;
        }

        public String getMessage() {
            return message;
        }

        public String getCategoryPath() {
            return categoryPath;
        }

        public URI getResource() {
            return resource;
        }

        @Override
        public String toString() {
            return resource + ": " + message;
        }
    }

    public static ProblemReporter getCurrent() {
        return current;
    }

    public static void reportError(String message, CategoryFolder category, URI resource) {
        log.warn("Problem in " + resource + ": " + message);
        // A problem with no category records a null path.
        getCurrent().add(new Problem(message, category == null ? null : category.getPath(), resource));
    }

    /**
     * Synchronized like purgeResource and getProblems, since any loader may report.
     */
    private synchronized void add(Problem problem) {
        problems.add(problem);
    }

    /**
     * Drops the problems of the resource, and with children set those of the files under it.
     */
    public synchronized void purgeResource(URI resource, boolean children) {
        // With children, resource "file:/p" also drops problems of "file:/p/x" but not those of
        // "file:/p2".
        String prefix = resource.toString().endsWith("/") ? resource.toString() : resource.toString() + "/";
        for (Iterator<Problem> it = problems.iterator(); it.hasNext();) {
            URI problemResource = it.next().getResource();
            if (resource.equals(problemResource) || (children && problemResource.toString().startsWith(prefix))) {
                it.remove();
            }
        }
    }

    public synchronized List<Problem> getProblems() {
        // A copy, so callers can read it while loading goes on.
        return new ArrayList<Problem>(problems);
    }
}
