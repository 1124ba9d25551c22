package com.telrito.venda.stubs;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in JDBC driver for the station's SQL Server database, which can't run on this machine. It
 * answers jdbc:sqlserver: URLs in the form that ConexaoJdbcFactorySQLServer builds and hands each
 * connection to an H2 database in MSSQLServer mode: one database a databaseName, in the folder
 * named by the system property stub.sqlserver.pasta (default "bancos"), with the URL's user and
 * password. DriverManager finds it through META-INF/services when stubs/ is on the class path.
 */
public class DriverSqlServerStub implements Driver {

    private static final String PREFIXO = "jdbc:sqlserver:";

    static {
        try {
            DriverManager.registerDriver(new DriverSqlServerStub());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // jdbc:sqlserver://host; databaseName=x; user=y;password=z;
        Map<String, String> parametros = new HashMap<>();
        for (String parte : url.split(";")) {
            String[] chaveValor = parte.split("=", 2);
            if (chaveValor.length == 2) {
                parametros.put(chaveValor[0].trim().toLowerCase(), chaveValor[1].trim());
            }
        }
        File banco = new File(System.getProperty("stub.sqlserver.pasta", "bancos"), parametros.get("databasename"));
        return DriverManager.getConnection("jdbc:h2:" + banco.getAbsolutePath()
                        + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE",
                parametros.get("user"), parametros.get("password"));
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIXO);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
