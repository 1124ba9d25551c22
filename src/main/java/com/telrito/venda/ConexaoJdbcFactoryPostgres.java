/*
 * Opens PostgreSQL connections from the configured host, database and credentials, and runs either
 * a batch of statements or a single query. updateBatch opens and closes its own connection on each
 * call, while select uses the caller's connection and leaves closing it to them. Both methods
 * write the same static conexao field, so calls running at the same time overwrite each other's
 * reference.
 */
package com.telrito.venda;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ConexaoJdbcFactoryPostgres {

    static Connection conexao = null;

    public static Connection criarConexaoPostgres()  {

        try {
            String usuario = PropertiesFactory.getUsuarioBanco();
            String senha = PropertiesFactory.getSenhaBanco();
            String banco = PropertiesFactory.getNomeBanco();
            String ip = PropertiesFactory.getIpBanco();
            // The credentials travel as query parameters of the JDBC URL, and the console line
            // below rebuilds the URL without the password.
            String url = String.format("jdbc:postgresql://%s/%s?user=%s&password=%s",
                    ip, banco, usuario, senha);
            System.out.println("URL Conexão Banco: " + String.format("jdbc:postgresql://%s/%s?user=%s",
                    ip, banco, usuario));
            return DriverManager.getConnection(url);

        } catch (Exception e) {
            UtilLog.erro(e);
            return null;
        }
    }

    public static boolean updateBatch(List<String> queries) {

        try {
            conexao = criarConexaoPostgres();

            // If creating the connection failed and returned null, this throws a
            // NullPointerException, which the catch turns into false.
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
            // The statement and result set are not closed here; they stay usable until the caller
            // closes the connection.
            conexao = connection;
            if (conexao == null) {
                return null;
            }

            Statement stmt = conexao.createStatement();

            return stmt.executeQuery(sql);
        } catch (Exception e) {
            UtilLog.erro(e);
            return null;
        }
    }
}
