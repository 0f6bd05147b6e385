/*
 * Installs, checks and upgrades a database schema by running SQL script resources through a
 * JDBCHelper connection. Each public operation opens its own JDBCHelper with the stored driver,
 * URL and credentials, and closes it before returning. Script paths combine the subclass's
 * getSqlScriptsPath, chosen by the live Connection class, with fixed file names. The schema
 * version is read from a config table, trying three table names newest first. testInstalledDB
 * keeps that version in oldVersion, while updateDB runs one update script per step until the
 * requested version is reached, all in one transaction.
 */
package ch.dunes.vso.db;

import ch.dunes.vso.db.util.JDBCHelper;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for installing or updating database
 * 
 */
public abstract class GenericDBInstaller {
  /**
   * Placeholders in SQL_FILE_UPDATE_TABLES that updateDB fills with replaceAll, so they act as
   * regex patterns; these plain strings match themselves literally.
   */
  private static final String REGEX_OLD_VERSION = "=OLD="; //$NON-NLS-1$
  private static final String REGEX_NEW_VERSION = "=NEW="; //$NON-NLS-1$
  private static final String SQL_FILE_CREATE_TABLES = "create-DUNES-tables.sql"; //$NON-NLS-1$
  private static final String SQL_FILE_INIT_TABLES = "init-DUNES-tables.sql"; //$NON-NLS-1$
  /**
   * Template for step scripts: with from-version 1.62 and to-version 1.63 it becomes
   * update-from-1.62-to-1.63.sql.
   */
  private static final String SQL_FILE_UPDATE_TABLES = "update-from-" + REGEX_OLD_VERSION + "-to-" + REGEX_NEW_VERSION + ".sql"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  /**
   * One version query per config table name. Callers try SQL_SELECT_DB_VERSION first, then _OLD_2,
   * then _OLD_1, and stop at the first that runs without an exception.
   */
  private static final String SQL_SELECT_DB_VERSION_OLD_1 = "select itemValue from ConfigItem where id = 'item_db_version'"; //$NON-NLS-1$
  private static final String SQL_SELECT_DB_VERSION_OLD_2 = "select itemValue from VSO_ConfigItem where id = 'item_db_version'"; //$NON-NLS-1$
  private static final String SQL_SELECT_DB_VERSION = "select itemValue from VMO_ConfigItem where id = 'item_db_version'"; //$NON-NLS-1$
  private static final String SQL_DB_VERSION_COLUMN = "itemValue"; //$NON-NLS-1$

  protected String jdbcDriver = null;
  protected String connectionString = null;
  protected String userName = null;
  protected String password = null;
  /**
   * Filled by testInstalledDB and left null when no query yields a value; updateDB keeps its own
   * local copy instead.
   */
  protected String oldVersion = null;
  private static final boolean DEBUG = false;
  /** {@link Logger} for this instance */
  protected Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Only stores the settings; no connection is opened until an operation calls connectJdbcHelper.
   */
  public GenericDBInstaller (final String aJdbcDriver, final String aConnectionString, final String anUserName, final String aPassword) {
    this.jdbcDriver = aJdbcDriver;
    this.connectionString = aConnectionString;
    this.userName = anUserName;
    this.password = aPassword;
  }

  /**
   * @param connectionClass : Connection class for the actual database
   * @return SQL Scripts Path
   */
  protected abstract String getSqlScriptsPath(Class<? extends Connection> connectionClass);

  /**
   * @return File path to the SQL script to create DUNES tables. The path is
   *         relative to the JAR file as Java ressources.
   */
  protected String getSqlFileCreateTables(final JDBCHelper jdbcHelper) {
    // Needs a connected helper, because getConnection() must be non-null for getClass(); call
    // connectJdbcHelper first.
    return getSqlScriptsPath(jdbcHelper.getConnection().getClass()) + "/" + SQL_FILE_CREATE_TABLES; //$NON-NLS-1$
  }

  /**
   * @return File path to the SQL script to initialize DUNES tables. The path is
   *         relative to the JAR file as Java ressources.
   */
  protected String getSqlFileInitTables(final JDBCHelper jdbcHelper) {
    return getSqlScriptsPath(jdbcHelper.getConnection().getClass()) + "/" + SQL_FILE_INIT_TABLES; //$NON-NLS-1$
  }

  /**
   * @return File path to the SQL script to update DUNES tables. The path is
   *         relative to the JAR file as Java ressources.
   */
  protected String getSqlFileUpdateTables(final JDBCHelper jdbcHelper) {
    // The returned path still contains =OLD= and =NEW=; updateDB substitutes them for each step.
    return getSqlScriptsPath(jdbcHelper.getConnection().getClass()) + "/" + SQL_FILE_UPDATE_TABLES; //$NON-NLS-1$
  }

  /**
   * Overridable hook; as written it connects through DriverManager with the stored settings, which
   * also turns auto-commit off.
   */
  protected void connectJdbcHelper (final JDBCHelper jdbcHelper) throws Exception {
    jdbcHelper.connect(this.jdbcDriver, this.connectionString, this.userName, this.password);
  }

  /**
   * Any failure in loading the driver or connecting becomes DatabaseException code 6, and the
   * helper is closed either way.
   */
  public void testConnection() throws DatabaseException {
    JDBCHelper jdbcHelper = null;
    try {
      jdbcHelper = new JDBCHelper();
      connectJdbcHelper(jdbcHelper);
    } catch (final Exception ex) {
      throw new DatabaseException(6L, "Cannot connect with " + this.connectionString, ex); //$NON-NLS-1$
    } finally {
      if (jdbcHelper != null) {
        jdbcHelper.close();
      }
    }
  }

  /**
   * Reads the schema version into oldVersion and accepts only 1.63. It throws code 10 when no
   * table yields a value, 9 on any other version, and 6 when connecting or the check fails
   * unexpectedly.
   */
  public void testInstalledDB() throws DatabaseException {
    JDBCHelper jdbcHelper = null;
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      try {
        jdbcHelper = new JDBCHelper();
        connectJdbcHelper(jdbcHelper);
      } catch (final Exception ex) {
        throw new DatabaseException(6L, "Cannot connect", ex); //$NON-NLS-1$
      }

      connection = jdbcHelper.getConnection();

      // Keeps the latest query failure so the 'no schema' error can carry it as its cause.
      Exception orgEx = null;
      try {
        preparedStatement = connection.prepareStatement(SQL_SELECT_DB_VERSION);
        resultSet = preparedStatement.executeQuery();
        if (resultSet.next()) {
          this.oldVersion = resultSet.getString(SQL_DB_VERSION_COLUMN);
        }
      } catch (final Exception ex) {
        // ignore it
        // eventually, an entry VMO_ConfigItem does not exists
        connection.rollback();
        // The rollback before this is needed because auto-commit is off: after a failed statement
        // the open transaction may refuse the next query until it is rolled back.
        orgEx = ex;
        this.oldVersion = null;

        try {
          preparedStatement = connection.prepareStatement(SQL_SELECT_DB_VERSION_OLD_2);
          resultSet = preparedStatement.executeQuery();
          if (resultSet.next()) {
            this.oldVersion = resultSet.getString(SQL_DB_VERSION_COLUMN);
          }
        } catch (final Exception ex2) {
          // ignore it
          // eventually, an entry VSO_ConfigItem does not exists
          connection.rollback();
          orgEx = ex2;
          this.oldVersion = null;

          try {
            preparedStatement = connection.prepareStatement(SQL_SELECT_DB_VERSION_OLD_1);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
              this.oldVersion = resultSet.getString(SQL_DB_VERSION_COLUMN);
            }
          } catch (final Exception ex3) {
            // ignore it
            // eventually, an entry ConfigItem does not exists
            connection.rollback();
            orgEx = ex3;
            this.oldVersion = null;
          }

        }
      }

      // Null here means every query failed or the one that ran returned no row; a stored SQL NULL
      // value also ends here, since getString returns null for it.
      if (this.oldVersion == null) {
        throw new DatabaseException(10L, "Database connection successful. No schema found. Please initialize database.", orgEx);
      }

      // Exact string comparison, so a value such as '1.63.0' is reported as a mismatch.
      if (!this.oldVersion.equals("1.63")) {
        throw new DatabaseException(9L, "Mismatch database version (found version '" + this.oldVersion + "', was expecting version '" + "1.63" + "')");
      }

    } catch (final DatabaseException ex) {
      // Rethrown unchanged so codes 9 and 10 are not rewrapped as code 6 by the generic handler
      // below.
      throw ex;
    } catch (final Exception ex) {
      throw new DatabaseException(6L, "Cannot check database version", ex);
    } finally {
      if (jdbcHelper != null) {
        jdbcHelper.close();
      }
    }
  }

  /**
   * Runs the create script and then the init script from the class path. When
   * isTransactionalInstall is true both run in one transaction that is committed only if both
   * finish; otherwise each statement commits as it runs.
   */
  public void installDB() throws DatabaseException {

    boolean autoCommit = true;
    boolean everythingOk = false;
    JDBCHelper jdbcHelper = null;
    Connection connection = null;

    try {
      jdbcHelper = new JDBCHelper();
      connectJdbcHelper(jdbcHelper);
      connection = jdbcHelper.getConnection();
      autoCommit = connection.getAutoCommit();
      // autoCommit holds the setting as connect left it and is written back before the connection
      // is closed.
      connection.setAutoCommit(!isTransactionalInstall());

      final String createSqlScript = getSqlFileCreateTables(jdbcHelper);
      // A missing resource gives null here, which makes evaluateScriptFile throw and the install
      // end with code 3.
      InputStream is = getClass().getClassLoader().getResourceAsStream(createSqlScript);
      jdbcHelper.evaluateScriptFile(is);

      is = getClass().getClassLoader().getResourceAsStream(getSqlFileInitTables(jdbcHelper));
      jdbcHelper.evaluateScriptFile(is);

      // Set only after both scripts ran; finally uses it to choose between commit and rollback.
      everythingOk = true;
    } catch (final Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DatabaseException(3L, "Cannot create tables ( " + ex.getLocalizedMessage() + ").", ex); //$NON-NLS-1$
    } finally {
      try {
        if (connection != null) {
          if (everythingOk) {
            try {
              connection.commit();
              // Commit runs before the checkpoint so the checkpoint persists committed data; a
              // SQLException from either becomes code 3.
              jdbcHelper.checkpointIfNeeded();
            } catch (final SQLException e) {
              throw new DatabaseException(3L, "Cannot commit changes", e); //$NON-NLS-1$
            }
          } else {
            connection.rollback();
          }

          connection.setAutoCommit(autoCommit);
          connection.close();
        }
        if (jdbcHelper != null) {
          jdbcHelper.close();
        }
      } catch (final SQLException ex) {
        // Errors from rollback, restoring auto-commit or closing are logged rather than thrown.
        log.error(ex.getMessage(), ex);
      }
    }
  }

  /**
   * Check if we should rollback automatically after SQL script execution or if
   * we should let the SQL script handle the commit and rollback.
   * 
   * @return <code>true</code> if the install runs with auto-commit disabled
   */
  protected boolean isTransactionalInstall() {
    // Returning true makes installDB turn auto-commit off; a subclass returns false when its
    // scripts issue their own commits.
    return true;
  }

  /**
   * Targets 1.63, the same version testInstalledDB requires.
   */
  public void updateDB() throws DatabaseException {
    // update to last version
    updateDB("1.63");
  }

  /**
   * Upgrades step by step from the stored version to newVersionAsString inside one transaction, so
   * every step script must exist and succeed or all steps are rolled back. Codes: 4 for no stored
   * version, a missing step script or a failed commit; 5 when the target is not newer; 6 for other
   * failures.
   */
  public void updateDB (final String newVersionAsString) throws DatabaseException {

    boolean autoCommit = true;
    boolean everythingOk = false;
    JDBCHelper jdbcHelper = null;
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      jdbcHelper = new JDBCHelper();
      connectJdbcHelper(jdbcHelper);
      connection = jdbcHelper.getConnection();
      autoCommit = connection.getAutoCommit();

      // transaction from here
      connection.setAutoCommit(false);

      // get old version
      Exception orgEx = null;
      // Local variable, so this method leaves the oldVersion field untouched.
      String oldVersion = null;
      try {
        preparedStatement = connection.prepareStatement(SQL_SELECT_DB_VERSION);
        resultSet = preparedStatement.executeQuery();
        if (resultSet.next()) {
          oldVersion = resultSet.getString(SQL_DB_VERSION_COLUMN);
        }
      } catch (final Exception ex) {
        // ignore it
        // eventually, an entry VMO_ConfigItem does not exists
        connection.rollback();
        orgEx = ex;
        oldVersion = null;

        try {
          preparedStatement = connection.prepareStatement(SQL_SELECT_DB_VERSION_OLD_2);
          resultSet = preparedStatement.executeQuery();
          if (resultSet.next()) {
            oldVersion = resultSet.getString(SQL_DB_VERSION_COLUMN);
          }
        } catch (final Exception ex2) {
          // ignore it
          // eventually, an entry VSO_ConfigItem does not exists
          connection.rollback();
          orgEx = ex2;
          oldVersion = null;

          try {
            preparedStatement = connection.prepareStatement(SQL_SELECT_DB_VERSION_OLD_1);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
              oldVersion = resultSet.getString(SQL_DB_VERSION_COLUMN);
            }
          } catch (final Exception ex3) {
            // ignore it
            // eventually, an entry ConfigItem does not exists
            connection.rollback();
            orgEx = ex3;
            oldVersion = null;
          }

        }
      }
      if (oldVersion == null) {
        // failed to get old version
        throw new DatabaseException(4L, "No previous database version found", orgEx); //$NON-NLS-1$
      }

      // evaluate new version
      final DBVersion newVersion = new DBVersion(newVersionAsString);
      final DBVersion oldDbVersion = new DBVersion(oldVersion);
      // Two objects from the same string: oldDbVersion is the current step's from-version, and
      // nextDbVersion is advanced before each script to become its to-version.
      final DBVersion nextDbVersion = new DBVersion(oldVersion);

      // An equal or older target is rejected with code 5, and finally rolls back the transaction
      // that has not changed anything yet.
      if (newVersion.compareTo(oldDbVersion) <= 0) {
        // no need to update database
        throw new DatabaseException(5L, "No need to update the database"); //$NON-NLS-1$
      }

      // Example: stored 1.62, target 1.63; if increaseMinor turns 1.62 into 1.63, one script
      // update-from-1.62-to-1.63.sql runs and the loop stops because the versions are then equal.
      while (newVersion.compareTo(nextDbVersion) > 0) {

        nextDbVersion.increaseMinor();

        // migrate
        String updateSqlScript = new String(getSqlFileUpdateTables(jdbcHelper));
        // Version strings of digits and dots are inserted literally; replaceAll would treat a '$'
        // or backslash in them specially.
        updateSqlScript = updateSqlScript.replaceAll(REGEX_OLD_VERSION, oldDbVersion.getVersionAsString());
        updateSqlScript = updateSqlScript.replaceAll(REGEX_NEW_VERSION, nextDbVersion.getVersionAsString());

        final InputStream is = getClass().getClassLoader().getResourceAsStream(updateSqlScript);
        // A missing step script means that upgrade path is unsupported; the whole update rolls
        // back, including steps already run.
        if (is == null) {
          throw new DatabaseException(4L, "Update database from version '" + oldDbVersion + "' to version '" + nextDbVersion + "' is not supported"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        jdbcHelper.evaluateScriptFile(is);

        // The next step starts from the version just reached.
        oldDbVersion.setSameAs(nextDbVersion);
      }

      everythingOk = true;
    } catch (final DatabaseException ex) {
      // Passed through so codes 4 and 5 keep their meaning instead of becoming 6.
      throw ex;
    } catch (final Exception ex) {
      throw new DatabaseException(6L, "Cannot update tables", ex); //$NON-NLS-1$
    } finally {
      try {
        // Result set and statement are closed before the commit or rollback and before the
        // connection itself is closed.
        if (resultSet != null) {
          resultSet.close();
        }
        if (preparedStatement != null) {
          preparedStatement.close();
        }
        if (connection != null) {
          if (everythingOk) {
            try {
              connection.commit();
              jdbcHelper.checkpointIfNeeded();
            } catch (final SQLException e) {
              throw new DatabaseException(4L, "Cannot commit changes", e); //$NON-NLS-1$
            }
          } else {
            connection.rollback();
          }

          connection.setAutoCommit(autoCommit);
          connection.close();
        }
        if (jdbcHelper != null) {
          jdbcHelper.close();
        }
      } catch (final SQLException ex) {
        log.error(ex.getMessage(), ex);
      }
    }
  }

  /**
   * Set by testInstalledDB; null until that has run and found a version.
   */
  public String getOldVersion() {
    return this.oldVersion;
  }

  public void setOldVersion (final String oldVersion) {
    this.oldVersion = oldVersion;
  }

}
