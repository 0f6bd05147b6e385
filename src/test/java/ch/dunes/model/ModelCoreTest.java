/*
 * Covers four parts of the model core: URIs built for model objects and parsed back, the rights
 * strings read through IOperationsVerifier, equality of DunesObject by class and id, and the
 * caching done by ServerDunesObject. The last test gives the server object a dynamic proxy as
 * factory that records each method name called, so caching is checked by which calls reach the
 * factory and in what order.
 */
package ch.dunes.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.dunes.DunesObject;
import ch.dunes.util.URI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModelCoreTest {

    static class Task extends DunesObject {
        private static final long serialVersionUID = 1L;

        Task(String id) {
            super(id);
        }
    }

    static class WorkflowCategory extends DunesObject {
        private static final long serialVersionUID = 1L;

        WorkflowCategory(String id) {
            super(id);
        }
    }

    @Test
    void uriOfAnObjectReadsBack() throws Exception {
        URI uri = URIGenerator.toUri(new Task("it's 1&2"));
        // The id goes between single quotes with its own quote doubled and the ampersand left as
        // is; the object name is the simple class name, and parsing restores the original id.
        assertEquals("dunes://" + URIGenerator.HOST + "/Task?id='it''s 1&2'", uri.toString());
        URI read = new URI(uri.toString());
        assertEquals("Task", read.getDunesObjectName());
        assertEquals("it's 1&2", read.getId());

        StringBuffer buffer = new StringBuffer("dunes://host/Breakpoint");
        // A null value is left out, so only a and c appear, in the order appended, and a value
        // holding an equals sign reads back whole.
        URIGenerator.appendAttribute(buffer, "a", "1");
        URIGenerator.appendAttribute(buffer, "b", null);
        URIGenerator.appendAttribute(buffer, "c", "x=y");
        assertEquals("x=y", new URI(buffer.toString()).getQuery().get("c"));
        assertEquals(Arrays.asList("a", "c"), new ArrayList<String>(new URI(buffer.toString()).getQuery().keySet()));
    }

    @Test
    void allowedOperations() {
        // Each lambda implements the verifier's single method by returning a rights string; null
        // means no restriction.
        IOperationsVerifier viewAndExport = () -> "Vf";
        IOperationsVerifier unrestricted = () -> null;
        assertTrue(OperationsUtilities.isExportable(viewAndExport));
        assertFalse(OperationsUtilities.isEditable(viewAndExport));
        assertFalse(OperationsUtilities.isObfuscated(viewAndExport));
        assertTrue(OperationsUtilities.isObfuscated((IOperationsVerifier) () -> "e"));
        assertTrue(OperationsUtilities.isEditable(unrestricted));
        // The display form has one position per letter v, e, f with a dash where a right is
        // missing, and any object that is not a verifier shows all three.
        assertEquals("v-f", OperationsUtilities.getDisplayableRgihts(viewAndExport));
        assertEquals("vef", OperationsUtilities.getDisplayableRgihts("not a verifier"));
    }

    @Test
    void modelObjectsAreEqualByClassAndId() {
        assertEquals(new Task("1"), new Task("1"));
        assertEquals(new Task("1").hashCode(), new Task("1").hashCode());
        // Objects of different classes with the same id differ, and two objects without an id are
        // not equal even with the same class.
        assertNotEquals(new Task("1"), new WorkflowCategory("1"));
        assertNotEquals(new Task(null), new Task(null));
    }

    @Test
    void serverObjectKeepsItsCollectionsInStepWithChanges() {
        List<String> calls = new ArrayList<String>();
        IVSOFactory factory = (IVSOFactory) Proxy.newProxyInstance(IVSOFactory.class.getClassLoader(),
                new Class<?>[] { IVSOFactory.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("findAll")) {
                        return new ArrayList<Object>(Arrays.asList(new Task("1")));
                    }
                    if (method.getName().equals("getRootWorkflowCategorys")) {
                        return new ArrayList<Object>(Arrays.asList(new WorkflowCategory("c1")));
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
        // The server object reads tasks from the factory once and then keeps that same collection
        // up to date from insert and delete events.
        ServerDunesObject server = new ServerDunesObject(factory, "localhost:8281", "admin@localhost:8281");
        Collection tasks = server.getAllTasks();
        assertSame(tasks, server.getAllTasks());
        server.objectInserted(new Task("2"));
        // Inserting an equal object twice adds it once, so the size is two: the task from the
        // factory and the new one.
        server.objectInserted(new Task("2"));
        assertEquals(2, tasks.size());
        // Removal goes by class and id, so a fresh instance with id 1 removes the cached one.
        server.objectDeleted(new Task("1"));
        assertEquals(Arrays.asList(new Task("2")), new ArrayList<Object>(tasks));

        server.getRootWorkflowCategorys();
        server.objectInserted(new WorkflowCategory("c2"));
        server.getRootWorkflowCategorys();
        // The call list shows findAll once despite two getAllTasks calls, while each read of the
        // root categories reaches the factory.
        assertEquals(Arrays.asList("findAll", "getRootWorkflowCategorys", "getRootWorkflowCategorys"), calls,
                "a new category may not be a root: the root list is read again");
        // invalidate drops the cached collections, so the next getAllTasks calls findAll again.
        server.invalidate();
        server.getAllTasks();
        assertEquals("findAll", calls.get(calls.size() - 1));
    }
}
