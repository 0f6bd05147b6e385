/*
 * Wraps one JDBC connection and runs SQL scripts through it. connect opens the connection with
 * auto-commit off and remembers the original setting so close can restore it. evaluateScriptFile
 * points the reader in at a file or stream, evaluateSQL pulls statements one at a time through
 * nextQuery and hands each to evalSQLCommand or evaluateDescCommand, and afterwards in is set
 * back. Driver-specific behaviour is chosen by comparing the stored driver class name with the
 * JDBC_DRIVER_ constants. A failing statement is reported on out and rethrown, so a script stops
 * at its first error.
 */
package ch.dunes.vso.db.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

/*
 Reads SQL scripts statement by statement: a statement ends with ';',
 text between single quotes is taken as is, and comments starting with
 '/' are skipped.
 */
public class JDBCHelper {
    // JDBC driver class names below.

    @SuppressWarnings("nls")
    public final static String JDBC_DRIVER_MCKOI = "com.mckoi.JDBCDriver";
    @SuppressWarnings("nls")
    public final static String JDBC_DRIVER_ORACLE = "oracle.jdbc.OracleDriver";
    @SuppressWarnings("nls")
    public final static String JDBC_DRIVER_SQLSERVER = "net.sourceforge.jtds.jdbc.Driver";
    @SuppressWarnings("nls")
    public final static String JDBC_DRIVER_MYSQL = "com.mysql.jdbc.Driver";
    @SuppressWarnings("nls")
    public final static String JDBC_DRIVER_ONEDB = "in.co.daffodil.db.rmi.RmiDaffodilDBDriver";
    @SuppressWarnings("nls")
    public final static String JDBC_DRIVER_POSTGRESQL = "org.postgresql.Driver";
    @SuppressWarnings("nls")
    public final static String JDBC_DRIVER_HSQLDB = "org.hsqldb.jdbc.JDBCDriver";
    /**
     * JDBC drivers that get a <code>CHECKPOINT</code> after commit (HSQLDB)
     */
    @SuppressWarnings("nls")
    private static final Set<String> DB_DRIVERS_NEEDING_CHECKPOINT = new HashSet<String>() {
        {
            // Membership is exact string equality with the class name given to connect, so only
            // that spelling triggers checkpointIfNeeded.
            add(JDBC_DRIVER_HSQLDB);
        }
    };

    /**
     * Prefixes that mark describe commands; matched case-sensitively at the start of a trimmed
     * statement.
     */
    private final String DESC_KEYWORD = "desc"; //$NON-NLS-1$

    private final String DESCRIBE_KEYWORD = "describe"; //$NON-NLS-1$
    private Connection connection = null;
    private String jdbcDriverClass = null;
    /**
     * Auto-commit value the connection had before connect switched it off; close writes it back.
     */
    private boolean isAutoCommit;
    /**
     * Source of script text; public and swapped by evaluateScriptFile for the duration of one
     * script.
     */
    public Reader in;
    public PrintWriter out;

    public JDBCHelper(final Reader input, final PrintWriter output) {
        in = input;
        out = output;
    }

    /**
     * Defaults to standard input and output; out is buffered and not auto-flushed, so error
     * messages appear only once it is flushed.
     */
    public JDBCHelper() {
        in = new InputStreamReader(System.in);
        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)));
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(final Connection aConnection) {
        connection = aConnection;
    }

    public String getJDBCDriverClass() {
        return jdbcDriverClass;
    }

    public void setJDBCDriverClass(final String value) {
        jdbcDriverClass = value;
    }

    // ----------------------------------------------------------------
    // Connect to this database if possible
    // ----------------------------------------------------------------
    public void connect(final String driver, final String url, final String user, final String password)
            throws Exception {
        try {
            jdbcDriverClass = driver;
            // Loading the class lets the driver register itself with DriverManager before
            // getConnection looks it up by URL.
            Class.forName(driver).newInstance();
            connection = DriverManager.getConnection(url, user, password);
            isAutoCommit = connection.getAutoCommit();
            // From here statements run by evaluateSQL stay uncommitted until the caller commits.
            connection.setAutoCommit(false);
        } catch (final ClassNotFoundException ex) {
            throw ex;
        } catch (final Exception ex) {
            throw ex;
        }
    }

    /**
     * jdbcDriverClass is not set here; when it is null, evalSQLCommand splits SELECTs from updates
     * and checkpointIfNeeded does nothing.
     */
    public void connect(final DataSource source, final String user, final String password) throws SQLException {
        connection = source.getConnection(user, password);
        isAutoCommit = connection.getAutoCommit();
        connection.setAutoCommit(false);
    }

    /**
     * Exceptions are swallowed so close can run in finally blocks without masking an earlier
     * exception.
     */
    public void close() {
        if (connection != null) {
            try {
                connection.setAutoCommit(isAutoCommit);
                connection.close();
            } catch (final Exception ex) {
            }
        }
    }

    private boolean isSeparator(final int c) {

        if ((c == ' ') || (c == '\n') || (c == '\r') || (c == '\t')) {
            return true;
        }

        return false;
    }

    /**
     * Reads up to and including the next ';' outside quotes. command records whether any
     * non-whitespace was seen, but whitespace is still appended and later trimmed by evaluateSQL.
     * Example: input '  select 1; x' yields '  select 1;', then ' x' at end of input, then null.
     */
    private String nextQuery() throws IOException {
        final StringBuffer query = new StringBuffer();
        int c = in.read();
        boolean command = false;
        while (c != -1) {
            if (c == '/') {
                // skipComments returns -1 at end of input. A single '/' that does not start a
                // comment is kept, followed by the character after it.
                c = in.read();
                if (c == '*' || c == '/') {
                    c = skipComments(c);
                } else {
                    query.append('/');
                    command = true;
                }
                if (c == -1) {
                    break;
                }
            }
            if (!command && isSeparator(c)) {
                // do nothing
            } else {
                command = true;
            }
            query.append((char) c);
            // A quote copies everything through the closing quote, so a ';' inside a string
            // literal does not end the statement.
            if (c == '\'') {
                query.append(readString());
            } else if (c == ';') {
                // the end
                return new String(query);
            }
            c = in.read();
        }
        // End of input: a trailing statement without ';' is returned if it had content; only
        // whitespace and comments give null.
        if (!command) {
            return null;
        }
        return new String(query);
    }

    /**
     * Called after an opening quote; returns the text through the closing quote, or up to end of
     * input if there is none. A doubled quote closes and reopens, so the literal is still copied
     * whole.
     */
    private String readString() throws IOException {
        int c = 0;
        final StringBuffer stringTxt = new StringBuffer();
        while (c != '\'') {
            c = in.read();
            if (c == -1) {
                break;
            }
            stringTxt.append((char) c);
        }
        return stringTxt.toString();
    }

    /**
     * Throws before reading anything when there is no connection.
     */
    public void evaluateSQL() throws IOException, SQLException {
        if (connection == null) {
            throw new IOException("Not connected");
        }

        String query = nextQuery();
        while (query != null) {
            String command = null;
            try {
                // Drops the final ';' if there is one.
                command = query.trim();
                // Example: 'insert into T values (1) ;' becomes 'insert into T values (1)'.
                if (command.endsWith(";")) {
                    command = command.substring(0, command.length() - 1).trim();
                }

                if (command.startsWith(DESCRIBE_KEYWORD)) {
                    // Describe command
                    evaluateDescCommand(command);
                } else if (command.startsWith(DESC_KEYWORD)) {
                    // Describe command
                    evaluateDescCommand(command);
                } else if (command.startsWith("@")) {
                    // It is taken as a filename, evaluate this file
                    final String fileName = command.substring(1);
                    // The nested script is read from the file system, not the class path; a
                    // relative name resolves against the working directory.
                    evaluateScriptFile(fileName);
                } else {
                    evalSQLCommand(command);
                }
            } catch (final SQLException ex) {
                out.println("SQL Error running query ('" + command + "')\n" +
                        "Error: " + ex.getMessage());
                throw ex;
            }
            query = nextQuery();
        }
    }

    public void evaluateScriptFile(final String fileName) throws IOException, SQLException {
        final File file = new File(fileName);
        if (!file.exists()) {
            throw new IOException("\nFile '" + fileName + "' does not exist.\n");
        }
        final FileReader fileReader = new FileReader(fileName);
        // Saves the reader so a nested '@file' returns to the outer script once the file is done.
        final Reader originalIn = in;
        in = fileReader;
        evaluateSQL();
        in = originalIn;
    }

    /**
     * Expects a non-null stream, decoded with the platform default charset.
     */
    public void evaluateScriptFile(final InputStream stream) throws IOException, SQLException {
        final Reader originalIn = in;
        in = new InputStreamReader(stream);
        evaluateSQL();
        in = originalIn;
    }

    /**
     * Runs one statement. A known, non-null driver outside the listed group always uses
     * executeQuery. The listed drivers, or an unset driver, use executeQuery only for statements
     * starting with SELECT and executeUpdate otherwise. The result set is closed in finally, so
     * the value returned is null or already closed.
     */
    public ResultSet evalSQLCommand(final String command) throws SQLException {
        Statement statement = null;
        ResultSet result_set = null;

        try {
            statement = connection.createStatement();

            if (JDBC_DRIVER_MCKOI.equals(jdbcDriverClass)) {
                // McKoi gets the statement with its ending ';'
                result_set = statement.executeQuery(command + ';');
            } else if ((jdbcDriverClass != null) &&
                    !jdbcDriverClass.equals(JDBC_DRIVER_SQLSERVER) &&
                    !jdbcDriverClass.equals(JDBC_DRIVER_MYSQL) &&
                    !jdbcDriverClass.equals(JDBC_DRIVER_ONEDB) &&
                    !jdbcDriverClass.equals(JDBC_DRIVER_HSQLDB) &&
                    !jdbcDriverClass.equals(JDBC_DRIVER_POSTGRESQL)) {
                result_set = statement.executeQuery(command);
            } else if (command.toUpperCase().trim().startsWith("SELECT")) {
                result_set = statement.executeQuery(command);
            } else {
                // Drivers listed above run non-SELECT statements as updates
                statement.executeUpdate(command);
            }

            return result_set;
        } catch (final SQLException ex) {
            throw ex;
        } finally {
            try {
                if (result_set != null) {
                    result_set.close();
                }
                if (statement != null) {
                    statement.close();
                }
            } catch (final SQLException ex) {
            }
        }
    }

    /**
     * Runs <code>CHECKPOINT</code> SQL command if needed (for HSQLDB)
     * 
     * @throws SQLException
     */
    public void checkpointIfNeeded() throws SQLException {
        // Runs only when jdbcDriverClass equals JDBC_DRIVER_HSQLDB, the one entry in the set.
        if (isCheckpointNeeded()) {
            final Statement statement = this.connection.createStatement();
            statement.execute("CHECKPOINT"); //$NON-NLS-1$
        }
    }

    /**
     * @return <code>true</code> if SQL <code>CHECKPOINT</code> command is
     *         needed / supported for this JDBC Driver.
     *         <code>false</code> otherwise
     */
    private boolean isCheckpointNeeded() {
        return DB_DRIVERS_NEEDING_CHECKPOINT.contains(this.jdbcDriverClass);
    }

    /**
     * Turns 'describe T' or 'desc T' into a driver-specific column query; other drivers receive
     * the command unchanged. 'describe' is tested first because it also starts with 'desc'.
     */
    private void evaluateDescCommand(final String command) throws SQLException {
        // Get table name after keyword (describe or desc)
        String tableName = null;

        if (command.startsWith(DESCRIBE_KEYWORD)) {
            // startsWith guarantees indexOf is 0, so this takes the text after the keyword:
            // 'describe users' gives 'users'.
            tableName = command.substring(command.indexOf(DESCRIBE_KEYWORD) + DESCRIBE_KEYWORD.length()).trim();
        } else if (command.startsWith(DESC_KEYWORD)) {
            tableName = command.substring(command.indexOf(DESC_KEYWORD) + DESC_KEYWORD.length()).trim();
        } else {
            // Not a desc/describe command
            evalSQLCommand(command);
            return;
        }

        // Build described query
        String query = null;
        if (JDBC_DRIVER_MCKOI.equals(jdbcDriverClass)) {
            query = DESCRIBE_KEYWORD + ' ' + tableName + ';';
        } else if (JDBC_DRIVER_ORACLE.equals(jdbcDriverClass)) {
            // The table name is upper-cased to match how this catalog view stores unquoted names.
            query = "SELECT column_name, nullable, data_type FROM user_tab_columns WHERE table_name = '" //$NON-NLS-1$
                    + tableName.toUpperCase() + "'"; //$NON-NLS-1$
        } else if (JDBC_DRIVER_ONEDB.equals(jdbcDriverClass)) {
            query = "SELECT column_name, is_nullable, data_type FROM system.Information_Schema.Columns WHERE table_name = '" //$NON-NLS-1$
                    + tableName + "'"; //$NON-NLS-1$
        } else {
            // By default, MySQL supports desc and describe
            query = command;
        }

        // evalSQLCommand closes the result set, so the column description is neither printed nor
        // returned here.
        evalSQLCommand(query);
    }

    // ----------------------------------------------------------------
    // Called after a '/': skips a '//' comment up to the newline or a
    // '/*' comment, and returns the character read after it.
    // ----------------------------------------------------------------
    private int skipComments(int c) throws IOException {
        if (c == '*') {
            do {
                // Unterminated block comment: end of input is returned as -1.
                if (c == -1) {
                    return c;
                }
                // Placeholder so the scan loop runs: the '*' that opened the comment must not
                // count as its closing '*'.
                c = 'a';
                while ((c != -1) && (c != '*')) {
                    c = in.read();
                }
                while (c == '*') {
                    c = in.read();
                }
            } while (c != '/');
            return in.read();
        } else if (c == '/') {
            while ((c != -1) && (c != '\n')) {
                c = in.read();
            }
        }
        return c;
    }

}
