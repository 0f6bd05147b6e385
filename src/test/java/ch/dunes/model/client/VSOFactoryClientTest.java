/*
 * Runs a real HTTP round trip: a JDK HttpServer hosts a Spring HttpInvoker exporter whose service
 * is a dynamic proxy of IVSOFactory answering from the static names map and logging each method
 * called. The exporter subclass checks the password of the user token sent as an invocation
 * attribute and records the client id attribute before calling the service. The tests connect a
 * VSOClientFactoryClient to that URL and check object binding, login failures, and change messages
 * fed in through onMessage as proxied JMS messages. URL parsing and execution log keeping need no
 * server. The static server, lists and map are shared by all tests, so a test that changes the map
 * restores it.
 */
package ch.dunes.model.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.log.ScriptingExecutionLog;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.users.VSOUser;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.ObjectMessage;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.remoting.RemoteConnectFailureException;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

class VSOFactoryClientTest {

    /** A model object of the test server. */
    public static class Thing extends DunesObject {
        private static final long serialVersionUID = 1L;
        private String name;

        Thing(String id, String name) {
            super(id);
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static HttpServer server;
    private static String url;
    /**
     * Service method names in call order, read to see which request reached the server last.
     */
    private static final List<String> calls = new ArrayList<String>();
    /**
     * The client id sent with each accepted call, compared with the id the client reports.
     */
    private static final List<Object> clientIds = new ArrayList<Object>();
    /**
     * Ids mapped to names served by the proxy service; the change test edits one entry and puts it
     * back in finally.
     */
    private static final Map<String, String> names = new HashMap<String, String>();

    @BeforeAll
    static void startServer() throws Exception {
        names.put("t1", "alpha");
        names.put("t2", "beta");
        IVSOFactory service = (IVSOFactory) Proxy.newProxyInstance(IVSOFactory.class.getClassLoader(),
                new Class<?>[] { IVSOFactory.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    switch (method.getName()) {
                    case "getVSOUser":
                        return new VSOUser("u1", "admin", "cn=admin", "admin", "Administrator", true);
                    case "getSessionID":
                        return "session-1";
                    case "findForQuery":
                        List<Thing> things = new ArrayList<Thing>();
                        for (Map.Entry<String, String> each : names.entrySet()) {
                            things.add(new Thing(each.getKey(), each.getValue()));
                        }
                        // The query runs on the server side over the full list, so the client
                        // receives only the matching things.
                        return ((DunesQuery) args[1]).apply(things);
                    case "findDunesObjectForId":
                        // An unknown id gives a Thing with a null name, not an error.
                        return new Thing((String) args[1], names.get(args[1]));
                    case "getServerInfo":
                    case "disconnect":
                        return null;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter() {
            @Override
            protected RemoteInvocationResult invokeAndCreateResult(RemoteInvocation invocation, Object target) {
                // Every call must carry a UserToken attribute; a wrong password returns a result
                // wrapping a DunesServerException around a LoginException, which connect surfaces
                // as that LoginException.
                UserToken token = (UserToken) invocation.getAttribute(VSOFactoryClient.USER_TOKEN_ATTRIBUTE);
                if (!"secret".equals(new String(token.getPassword()))) {
                    return new RemoteInvocationResult(new InvocationTargetException(
                            new DunesServerException("refused", new LoginException("[7]Bad password"))));
                }
                // Only calls past the password check record their client id.
                clientIds.add(invocation.getAttribute(VSOFactoryClient.CLIENT_ID_ATTRIBUTE));
                return super.invokeAndCreateResult(invocation, target);
            }
        };
        exporter.setService(service);
        exporter.setServiceInterface(IVSOFactory.class);
        // afterPropertiesSet prepares the exporter before use; the exporter itself then serves as
        // the HTTP handler for the service path.
        exporter.afterPropertiesSet();
        // Port 0 lets the system pick a free port, read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext(VSOFactoryClient.SERVICE_PATH, exporter);
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void connectsBindsReceivedObjectsAndDisconnects() throws Exception {
        VSOClientFactoryClient client = new VSOClientFactoryClient();
        IUserToken token = new UserToken("admin", "secret");
        client.connect(url, token);
        try {
            assertTrue(client.isConnected());
            assertEquals("session-1", client.getSessionID());
            // The user object keeps the very token passed to connect.
            assertSame(token, client.getVSOUser().getInputUserToken());
            assertEquals(url, client.getServerObject().getConnectionURL());
            assertEquals(client.getClientId(), clientIds.get(clientIds.size() - 1));

            DunesQuery query = new DunesQuery(new QueryExpressionLike("name", "a*"));
            // Only names starting with a match, so the alpha thing comes back, bound to this
            // client as its factory.
            Thing first = (Thing) client.findForQuery("Thing", query).getElements().get(0);
            assertSame(client, first.getFactory());
            DunesQueryResult again = client.findForQuery("Thing", query);
            // A second search deserializes a new instance rather than handing back the registered
            // one.
            assertFalse(first == again.getElements().get(0));
            assertSame(first, client.getRegisteredObjectWithId("t1"), "the first copy stays registered");
        } finally {
            client.disconnect();
        }
        assertFalse(client.isConnected());
        // disconnect is forwarded to the server and is the last call the service records.
        assertEquals("disconnect", calls.get(calls.size() - 1));
    }

    @Test
    void refusedCredentialsAndUnreachableServer() throws Exception {
        VSOClientFactoryClient client = new VSOClientFactoryClient();
        // The refusal carries the LoginException's own message and leaves the client disconnected.
        LoginException refused = assertThrows(LoginException.class,
                () -> client.connect(url, (IUserToken) new UserToken("admin", "wrong")));
        assertEquals("[7]Bad password", refused.getMessage());
        assertFalse(client.isConnected());

        // The socket is bound to a system-chosen port and closed at once, leaving a port with no
        // listener, so the connect below fails.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        DunesServerException unreachable = assertThrows(DunesServerException.class,
                () -> client.connect("http://localhost:" + closedPort, (IUserToken) new UserToken("admin", "secret")));
        // A failed connection comes as DunesServerException with Spring's
        // RemoteConnectFailureException as cause, unlike the LoginException of a refused login.
        assertTrue(unreachable.getCause() instanceof RemoteConnectFailureException);
    }

    @Test
    void changeNotificationsRefreshRegisteredObjectsUnlessEdited() throws Exception {
        VSOClientFactoryClient client = new VSOClientFactoryClient();
        client.connect(url, (IUserToken) new UserToken("admin", "secret"));
        List<VSOFactoryChangeToken> changes = new ArrayList<VSOFactoryChangeToken>();
        // Only factoryObjectsChanged does anything here: it collects each change token.
        client.addPolicyFactoryClientListener(new VSOFactoryClientListener() {
            public void factoryJMSReceived(VSOFactoryClient factory, VSOFactoryMessage message) {
            }

            public void factoryObjectsChanged(VSOFactoryClient factory, VSOFactoryChangeToken token) {
                changes.add(token);
            }

            public void factoryConnectionAvailable(VSOFactoryClient factory) {
            }

            public void factoryConnectionLost(VSOFactoryClient factory, Exception ex) {
            }

            public void factoryError(VSOFactoryClient factory, Exception ex) {
            }
        });
        try {
            Thing held = (Thing) client.findForQuery("Thing", new DunesQuery(new QueryExpressionLike("name", "beta")))
                    .getElements().get(0);
            // The server now reports a new name, so any refresh of the held object would show it.
            names.put("t2", "gamma");
            // While an object is marked this way, a change message for it neither reloads it nor
            // notifies listeners.
            client.addUnnotified(held);
            client.onMessage(change("edit", "t2"));
            assertTrue(changes.isEmpty(), "an object being edited is not refreshed");
            assertEquals("beta", held.getName());

            client.removeUnnotified(held);
            // After removeUnnotified the same message reloads the object in place: the held
            // instance gets the new name and is the owner of the token.
            client.onMessage(change("edit", "t2"));
            assertEquals(1, changes.size());
            assertSame(held, changes.get(0).getOwner());
            assertEquals("gamma", held.getName());
        } finally {
            names.put("t2", "beta");
            client.disconnect();
        }
    }

    /**
     * Builds an object change message carrying the operation, owner type and id as properties,
     * with no object body.
     */
    private static ObjectMessage change(String operation, String id) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("type", VSOFactoryClient.MESSAGE_OBJECT_CHANGE);
        properties.put("changeType", operation);
        properties.put("ownerType", "Thing");
        properties.put("ownerId", id);
        return message(properties, null);
    }

    /**
     * A JMS ObjectMessage proxy backed by the property map; a few getters are answered, the
     * timestamp is zero, and any other call throws.
     */
    private static ObjectMessage message(Map<String, Object> properties, Object value) {
        return (ObjectMessage) Proxy.newProxyInstance(ObjectMessage.class.getClassLoader(), new Class<?>[] { ObjectMessage.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "propertyExists":
                        return properties.containsKey(args[0]);
                    case "getIntProperty":
                    case "getStringProperty":
                        return properties.get(args[0]);
                    case "getObject":
                        return value;
                    case "getJMSTimestamp":
                        return 0L;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    void serverAddresses() {
        // parseUrl splits at the first colon and the at sign, so the password may hold a colon and
        // the host part may be an IPv6 literal with its port.
        assertEquals(Arrays.asList("user", "pa:ss", "[::1]:8281"), Arrays.asList(VSOFactoryClientHelper.parseUrl("user:pa:ss@[::1]:8281")));
        // A string without user and password is refused.
        assertThrows(IllegalArgumentException.class, () -> VSOFactoryClientHelper.parseUrl("host:8281"));
        // A bare host and port defaults to https, an explicit scheme is kept, and the service path
        // is appended either way.
        assertEquals("https://host:8281" + VSOFactoryClient.SERVICE_PATH, VSOFactoryClient.getServiceUrl("host:8281"));
        assertEquals("http://host:80" + VSOFactoryClient.SERVICE_PATH, VSOFactoryClient.getServiceUrl("http://host:80"));
    }

    @Test
    void executionLogsAreKeptPerObjectWithinTheMaximum() {
        // Log keeping needs no connection, so a plain VSOFactoryClient is enough.
        VSOFactoryClient client = new VSOFactoryClient();
        // At most two entries per object id are kept: after the batch and one push, object a holds
        // only the two newest of its three entries.
        client.setMaximumExecutionLogSize(2);
        Collection<ScriptingExecutionLog> batch = Arrays.asList(new ScriptingExecutionLog("a", 1, 0, "one"),
                new ScriptingExecutionLog("a", 2, 0, "two"), new ScriptingExecutionLog("b", 3, 2, "other"));
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("type", VSOFactoryClient.MESSAGE_EXECUTION_LOGS);
        // One batch message carries logs for several objects, grouped by their first constructor
        // argument.
        client.onMessage(message(properties, new ArrayList<ScriptingExecutionLog>(batch)));
        client.pushExecutionLog(new ScriptingExecutionLog("a", 4, 1, "three"));

        assertEquals(Arrays.asList("two", "three"), texts(client.getLatestExecutionLog("a")));
        // getLatestExecutionLog hands out only entries added since its previous call, while
        // getExecutionLog returns every kept one.
        assertTrue(client.getLatestExecutionLog("a").isEmpty(), "read logs are not latest any more");
        client.pushExecutionLog(new ScriptingExecutionLog("a", 5, 1, "four"));
        assertEquals(Arrays.asList("four"), texts(client.getLatestExecutionLog("a")));
        // The full log still holds two: the oldest is dropped when four comes in.
        assertEquals(Arrays.asList("three", "four"), texts(client.getExecutionLog("a")));
        client.clearExecutionLog("a");
        // Clearing removes the object's entry entirely, so the getter gives null rather than an
        // empty list, and other objects keep their logs.
        assertNull(client.getExecutionLog("a"));
        assertEquals(Arrays.asList("other"), texts(client.getExecutionLog("b")));
    }

    /**
     * Reduces logs to their texts so their order can be compared with a plain list.
     */
    private static List<String> texts(Collection<ScriptingExecutionLog> logs) {
        List<String> texts = new ArrayList<String>();
        for (ScriptingExecutionLog each : logs) {
            texts.add(each.getText());
        }
        return texts;
    }
}
