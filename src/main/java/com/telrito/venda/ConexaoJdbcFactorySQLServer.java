/*
 * Builds SQL Server connections from the same configuration keys as the PostgreSQL factory and
 * offers the same batch-update and query operations. updateBatch opens and closes its own
 * connection per call, while select uses the caller's connection and does not close it. Both
 * methods share the static conexao field.
 */
package com.telrito.venda;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ConexaoJdbcFactorySQLServer {
    static Connection conexao = null;

    public static Connection criarConexaoSQLServer() {

        try {
            // The driver is registered with DriverManager again on every call, before the
            // connection is opened.
            DriverManager.registerDriver(new SQLServerDriver());
            // Settings are semicolon-separated key=value pairs, with the password in plain text
            // inside the string.
            String fonte = String.format("jdbc:sqlserver://%s; databaseName=%s; user=%s;password=%s;", PropertiesFactory.getIpBanco(), PropertiesFactory.getNomeBanco(), PropertiesFactory.getUsuarioBanco(), PropertiesFactory.getSenhaBanco());
            return DriverManager.getConnection(fonte);

        } catch (Exception e) {
            UtilLog.erro(e);
            return null;
        }
    }

    public static boolean updateBatch(List<String> queries) {

        try {
            conexao = criarConexaoSQLServer();

            Statement statement= conexao.createStatement();

            for(String query : queries) {
                statement.addBatch(query);
            }

            statement.executeBatch();

            System.out.printf("Alterado com sucesso\n\n");
            return true;
        } catch (Exception e) {
            UtilLog.erro(e);
            return false;
        } finally {
            try {
                if (conexao != null)
                    conexao.close();
            } catch (SQLException e) {
                UtilLog.erro(e);
            }
        }
    }

    public static ResultSet select(Connection connection, String sql) {

        try {
            // There is no null check, so a null connection raises a NullPointerException that is
            // logged and yields null.
            conexao = connection;
            Statement stmt = conexao.createStatement();

            return stmt.executeQuery(sql);
        } catch (Exception e) {
            UtilLog.erro(e);
            return null;
        }
    }

}
