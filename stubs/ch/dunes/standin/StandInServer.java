// Stand-in for the orchestration server: serves the in-memory StandInFactory over HTTPS (Spring HTTP invoker) and its notifications over an embedded JMS broker.
package ch.dunes.standin;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.users.VSOUser;
import ch.dunes.net.NetworkPort;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.login.LoginException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.command.ConnectionInfo;
import org.apache.commons.lang.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.DNSName;
import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNames;
import sun.security.x509.IPAddressName;
import sun.security.x509.SubjectAlternativeNameExtension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * A plain stand-in for the orchestration server, on localhost, keeping everything in memory:
 * <ul>
 * <li>the server API (StandInFactory) exported with Spring's HTTP invoker at
 * {@value VSOFactoryClient#SERVICE_PATH}, over HTTPS with a self-signed certificate made at start
 * (over HTTP when {@value VSOFactoryClient#SCHEME_PROPERTY} is "http"), on the port of
 * {@value NetworkPort#HTTPS_PORT_PROPERTY} (default 8281);</li>
 * <li>every call authenticated with the user token it carries; the users come from
 * {@value #USERS_PROPERTY} ("name:password[:admin],...", default {@value #DEFAULT_USERS}). A
 * session is opened per client id and lives until disconnect. Users that are not admin may not
 * change elements;</li>
 * <li>the plug-ins of the plug-in folder named by {@value #PLUGINS_PROPERTY}, if any, with what they
 * work on (see StandInPlugins);</li>
 * <li>an embedded ActiveMQ broker on the port of {@value VSOFactoryClient#JMS_PORT_PROPERTY}
 * (default 61616), which accepts the user "session:/" with a session id as password, and where the
 * change and log notifications are published.</li>
 * </ul>
 * The licence check stays in force: no server type is licensed.
 */
public class StandInServer {

    private static final Logger log = LoggerFactory.getLogger(StandInServer.class);

    public static final String USERS_PROPERTY = "ch.dunes.standin.users";
    public static final String DEFAULT_USERS = "vcoadmin:vcoadmin:admin";
    /** "false" starts with no sample elements. */
    public static final String SEED_PROPERTY = "ch.dunes.standin.seed";
    /** The plug-in folder whose plug-ins the server loads (see StandInPlugins); none when unset. */
    public static final String PLUGINS_PROPERTY = "ch.dunes.standin.plugins";

    static final String CHANGES_TOPIC = "PolicyChangesTopic";
    static final String LOG_TOPIC = "PolicyLogTopic";
    static final String JMS_USER = "session:/";
    /** ClientID of the messages the server sends on its own (scheduled tasks) */
    static final String SERVER_CLIENT_ID = "server";

    /** A logged-in client. */
    static class UserSession {
        final String id = UUID.randomUUID().toString();
        final String clientId;
        final VSOUser user;

        UserSession(String clientId, VSOUser user) {
            this.clientId = clientId;
            this.user = user;
        }
    }

    private static final ThreadLocal<UserSession> CURRENT = new ThreadLocal<UserSession>();

    private final int port;
    private final int jmsPort;
    private final boolean https;
    /** user name: {password, "admin" or ""} */
    private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
    private final Map<String, UserSession> sessions = new ConcurrentHashMap<String, UserSession>();
    /** the password of the server's own JMS connection */
    private final String internalSession = UUID.randomUUID().toString();
    private final KeyPair keyPair;
    private final X509Certificate certificate;
    private final StandInFactory factory;
    private final boolean seed;

    private HttpServer httpServer;
    private ExecutorService executor;
    private BrokerService broker;
    private int boundJmsPort;
    private Connection jmsConnection;
    private Session jmsSession;
    private MessageProducer producer;
    private File pluginFolder;
    private StandInPlugins plugins;

    /**
     * @param port the HTTPS (or HTTP) port, 0 for a free one
     * @param jmsPort the broker port, 0 for a free one
     * @param users "name:password[:admin],..."
     */
    public StandInServer(int port, int jmsPort, boolean https, String users, boolean seed) throws Exception {
        this.port = port;
        this.jmsPort = jmsPort;
        this.https = https;
        for (String user : users.split(",")) {
            String[] parts = user.trim().split(":");
            if (parts.length >= 2) {
                this.users.put(parts[0], new String[] { parts[1], parts.length > 2 ? parts[2] : "" });
            }
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        certificate = selfSign(keyPair, "CN=localhost, OU=Stand-in, O=Orchestration");
        factory = new StandInFactory(this);
        this.seed = seed;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(NetworkPort.getServerHttpsPort(),
                Integer.getInteger(VSOFactoryClient.JMS_PORT_PROPERTY, VSOFactoryClient.DEFAULT_JMS_PORT),
                !"http".equals(System.getProperty(VSOFactoryClient.SCHEME_PROPERTY)),
                System.getProperty(USERS_PROPERTY, DEFAULT_USERS), !"false".equals(System.getProperty(SEED_PROPERTY)));
        if (System.getProperty(PLUGINS_PROPERTY) != null) {
            server.setPluginFolder(new File(System.getProperty(PLUGINS_PROPERTY)));
        }
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        log.info("Stand-in server at " + server.getAddress() + ", notifications at tcp://localhost:" + server.getJmsPort()
                + ", users " + server.users.keySet() + ", certificate SHA-256 fingerprint "
                + KeyStoreManager.getCertFingerPrint("SHA-256", server.getCertificate()));
        Thread.currentThread().join();
    }

    public void start() throws Exception {
        startBroker();
        if (pluginFolder != null) {
            plugins = new StandInPlugins(this, pluginFolder);
        }
        if (seed) {
            synchronized (factory) {
                factory.seed();
            }
        }
        SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter() {
            @Override
            protected RemoteInvocationResult invokeAndCreateResult(RemoteInvocation invocation, Object target) {
                UserSession session;
                try {
                    session = authenticate(invocation.getAttribute(VSOFactoryClient.USER_TOKEN_ATTRIBUTE),
                            (String) invocation.getAttribute(VSOFactoryClient.CLIENT_ID_ATTRIBUTE));
                    checkAllowed(session.user, invocation.getMethodName());
                } catch (DunesServerException e) {
                    return new RemoteInvocationResult(new InvocationTargetException(e));
                }
                CURRENT.set(session);
                try {
                    synchronized (factory) {
                        // a copy of the result: the stored objects may change while it is sent
                        RemoteInvocationResult result = super.invokeAndCreateResult(invocation, target);
                        return result.hasException() || result.getValue() == null ? result
                                : new RemoteInvocationResult(SerializationUtils.clone((Serializable) result.getValue()));
                    }
                } finally {
                    CURRENT.remove();
                }
            }
        };
        exporter.setService(factory);
        exporter.setServiceInterface(IVSOFactory.class);
        // the exceptions of the service go back to the client, unlogged
        exporter.setRegisterTraceInterceptor(false);
        exporter.afterPropertiesSet();
        InetSocketAddress address = new InetSocketAddress("localhost", port);
        if (https) {
            HttpsServer server = HttpsServer.create(address, 0);
            server.setHttpsConfigurator(new HttpsConfigurator(createSslContext()));
            httpServer = server;
        } else {
            httpServer = HttpServer.create(address, 0);
        }
        httpServer.createContext(VSOFactoryClient.SERVICE_PATH, exporter);
        executor = Executors.newCachedThreadPool();
        httpServer.setExecutor(executor);
        httpServer.start();
        factory.startScheduler();
    }

    public void stop() {
        factory.stopScheduler();
        if (plugins != null) {
            try {
                plugins.close();
            } catch (IOException e) {
                log.warn("Unable to stop the plug-ins: " + e.getMessage(), e);
            }
            plugins = null;
        }
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdownNow();
            httpServer = null;
        }
        try {
            if (jmsConnection != null) {
                jmsConnection.close();
                jmsConnection = null;
            }
            if (broker != null) {
                broker.stop();
                broker.waitUntilStopped();
                broker = null;
            }
        } catch (Exception e) {
            log.warn("Unable to stop the broker: " + e.getMessage(), e);
        }
    }

    /** "host:port" as the login dialog takes it (with "http://" when not serving HTTPS). */
    public String getAddress() {
        return (https ? "" : "http://") + "localhost:" + httpServer.getAddress().getPort();
    }

    public int getJmsPort() {
        return boundJmsPort;
    }

    public StandInFactory getFactory() {
        return factory;
    }

    /** The plug-in folder whose plug-ins start with the server; none by default. */
    public void setPluginFolder(File pluginFolder) {
        this.pluginFolder = pluginFolder;
    }

    /** The plug-in host; null when no plug-in folder is set. */
    public StandInPlugins getPlugins() {
        return plugins;
    }

    /** The certificate the server is reached with, and signs with. */
    public X509Certificate getCertificate() {
        return certificate;
    }

    KeyPair getKeyPair() {
        return keyPair;
    }

    // ------------------------------------------------------------------ sessions

    /**
     * The session of the client, opened at its first call with a good user token.
     */
    private UserSession authenticate(Object token, String clientId) throws DunesServerException {
        if (!(token instanceof IUsernamePasswordToken) || clientId == null) {
            throw refused("[1]No user name and password given");
        }
        IUsernamePasswordToken credentials = (IUsernamePasswordToken) token;
        String[] user = users.get(credentials.getUserName());
        if (user == null || !user[0].equals(new String(credentials.getPassword()))) {
            throw refused("[2]Wrong user name or password");
        }
        UserSession session = sessions.get(clientId);
        if (session == null || !session.user.getLdapLoginName().equals(credentials.getUserName())) {
            session = new UserSession(clientId, toUser(credentials.getUserName(), "admin".equals(user[1])));
            sessions.put(clientId, session);
        }
        return session;
    }

    private static DunesServerException refused(String message) {
        return new DunesServerException("Login refused", new LoginException(message));
    }

    static VSOUser toUser(String name, boolean admin) {
        return new VSOUser(name, name, userDn(name), name, name, admin);
    }

    static String userDn(String name) {
        return "cn=" + name + ",ou=users,dc=standin";
    }

    Map<String, String[]> getUsers() {
        return users;
    }

    /**
     * Users without admin rights may read and run, not change elements.
     */
    static boolean isAllowed(VSOUser user, String methodId) {
        return user.hasAdminRights() || !methodId.matches(
                "(insert|update|delete|import|restore|revert).*|removeCertificate|startPolicy|stopPolicy|suspendTask|resumeTask");
    }

    private static void checkAllowed(VSOUser user, String methodName) throws DunesServerException {
        if (!isAllowed(user, methodName)) {
            throw new DunesServerException("User " + user.getLdapLoginName() + " is not allowed to call " + methodName);
        }
    }

    /** The session of the call being served; null for the server's own work. */
    UserSession currentSession() {
        return CURRENT.get();
    }

    void endSession(UserSession session) {
        sessions.remove(session.clientId);
    }

    // ------------------------------------------------------------------ notifications

    private void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setBrokerName("standin-" + jmsPort);
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        TransportConnector connector = broker.addConnector("tcp://localhost:" + jmsPort);
        connector.setName("clients");
        broker.setPlugins(new BrokerPlugin[] { next -> new BrokerFilter(next) {
            @Override
            public void addConnection(ConnectionContext context, ConnectionInfo info) throws Exception {
                if (!JMS_USER.equals(info.getUserName()) || !isSessionId(info.getPassword())) {
                    throw new SecurityException("Unknown session");
                }
                super.addConnection(context, info);
            }
        } });
        broker.start();
        broker.waitUntilStarted();
        boundJmsPort = connector.getConnectUri().getPort();
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory("vm://standin-" + jmsPort + "?create=false");
        connectionFactory.setUseAsyncSend(true);
        jmsConnection = connectionFactory.createConnection(JMS_USER, internalSession);
        jmsConnection.start();
        jmsSession = jmsConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        producer = jmsSession.createProducer(null);
        producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
    }

    private boolean isSessionId(String password) {
        if (internalSession.equals(password)) {
            return true;
        }
        for (UserSession session : sessions.values()) {
            if (session.id.equals(password)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a message of the type to the topic: an object message when there is an object. Each
     * message carries the id of the client whose call caused it ("ClientID").
     */
    synchronized void publish(String topic, int type, Map<String, String> properties, Serializable object) {
        try {
            Message message = object == null ? jmsSession.createMessage() : jmsSession.createObjectMessage(object);
            message.setIntProperty("type", type);
            UserSession session = currentSession();
            message.setStringProperty("ClientID", session == null ? SERVER_CLIENT_ID : session.clientId);
            for (Map.Entry<String, String> property : properties.entrySet()) {
                if (property.getValue() != null) {
                    message.setStringProperty(property.getKey(), property.getValue());
                }
            }
            producer.send(jmsSession.createTopic(topic), message);
        } catch (JMSException e) {
            log.warn("Unable to send a notification to " + topic + ": " + e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ certificate

    private SSLContext createSslContext() throws Exception {
        char[] password = internalSession.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("standin", keyPair.getPrivate(), password, new Certificate[] { certificate });
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /** A certificate for localhost valid one year, signed by its own key. */
    private static X509Certificate selfSign(KeyPair keys, String dn) throws Exception {
        X500Name name = new X500Name(dn);
        Date now = new Date();
        GeneralNames names = new GeneralNames();
        names.add(new GeneralName(new DNSName("localhost")));
        names.add(new GeneralName(new IPAddressName("127.0.0.1")));
        CertificateExtensions extensions = new CertificateExtensions();
        extensions.set(SubjectAlternativeNameExtension.NAME, new SubjectAlternativeNameExtension(names));
        X509CertInfo info = new X509CertInfo();
        info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
        info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(new BigInteger(64, new SecureRandom())));
        info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA256withRSA")));
        info.set(X509CertInfo.SUBJECT, name);
        info.set(X509CertInfo.ISSUER, name);
        info.set(X509CertInfo.VALIDITY, new CertificateValidity(now, new Date(now.getTime() + 365L * 24 * 3600 * 1000)));
        info.set(X509CertInfo.KEY, new CertificateX509Key(keys.getPublic()));
        info.set(X509CertInfo.EXTENSIONS, extensions);
        X509CertImpl cert = new X509CertImpl(info);
        cert.sign(keys.getPrivate(), "SHA256withRSA");
        return cert;
    }
}
