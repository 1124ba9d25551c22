/*
 * Runs the price update service end to end. Each test writes a config file, starts
 * AtualizarPrecoService.main, waits until product lists reach the proxied HTTP server, and then
 * checks the JSON that was sent. Before each test the schema is rebuilt from sql/postgres.sql and
 * filled with two companies, four products and five company prices. After each test the sync
 * thread is found by name and interrupted, so the next test starts with none running.
 */
package com.telrito.venda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

/**
 * The price update thread against the local PostgreSQL (database venda_precos, role venda, made by
 * .ci/postgres) and an HTTP server in the test, reached through the JVM's proxy setting.
 */
class AtualizacaoPrecoTest {

    /**
     * The credentials sit in the URL so DriverManager.getConnection needs no other arguments. They
     * match usuarioBanco and senhaBanco in the config that iniciarServico writes.
     */
    private static final String URL_BANCO = "jdbc:postgresql://localhost/venda_precos?user=venda&password=venda";

    @TempDir
    Path pasta;

    private HttpServer servidor;
    /**
     * The server's handler thread adds to this list and the test thread reads it, so it is a
     * copy-on-write list.
     */
    private final List<String> listasRecebidas = new CopyOnWriteArrayList<>();

    @BeforeEach
    void iniciar() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for http.proxyPort.
        servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        servidor.createContext("/", troca -> {
            // With the JVM proxy set, the client sends the absolute URL in the request line, so
            // getRequestURI holds the full address. Only posts to the product list endpoint are
            // recorded, and every other request still gets an empty 200.
            if (troca.getRequestURI().toString().equals("http://www.vendas.example/api/v1/integracao/produto/lista")) {
                listasRecebidas.add(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends the response with no body.
            troca.sendResponseHeaders(200, -1);
            troca.close();
        });
        servidor.start();
        // With this proxy setting, the service's HTTP calls to its fixed host land on this local
        // server.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));

        try (Connection con = DriverManager.getConnection(URL_BANCO); Statement st = con.createStatement()) {
            // Drops the tables left by an earlier test, then recreates them from the script found
            // under the basedir system property.
            st.execute("DROP TABLE IF EXISTS produto_empresa, produto, empresa");
            st.execute(Files.readString(Path.of(System.getProperty("basedir"), "sql", "postgres.sql")));
            executar(con, "INSERT INTO empresa VALUES (?, ?, ?, ?)", 1, "11.111.111/0001-11", "Posto Um", "Um");
            executar(con, "INSERT INTO empresa VALUES (?, ?, ?, ?)", 2, "22.222.222/0001-22", "Posto Dois", "Dois");
            executar(con, "INSERT INTO produto VALUES (?, ?, ?, ?, ?)", 1, 2387, "Etanol", "C", new BigDecimal("4.5"));
            executar(con, "INSERT INTO produto VALUES (?, ?, ?, ?, ?)", 2, 2382, "Gasolina", "C", new BigDecimal("6.12345"));
            // Products 3 (type P) and 4 are the rows the first test expects to be left out,
            // because company 1's list must hold only codes 2387 and 2382.
            executar(con, "INSERT INTO produto VALUES (?, ?, ?, ?, ?)", 3, 999, "Filtro", "P", new BigDecimal("30"));
            executar(con, "INSERT INTO produto VALUES (?, ?, ?, ?, ?)", 4, 555, "Sem modalidade", "C", new BigDecimal("7"));
            String precoEmpresa = "INSERT INTO produto_empresa VALUES (?, ?, ?, ?, ?)";
            // Company 1 prices products 1 to 4, and company 2 prices only product 1, with a null
            // first amount. That row and product 2's row with a zero last amount are the two that
            // the first test expects as INATIVO.
            executar(con, precoEmpresa, 1, 1, new BigDecimal("3"), new BigDecimal("4.59999"), new BigDecimal("3.1"));
            executar(con, precoEmpresa, 2, 1, new BigDecimal("4"), new BigDecimal("6.2"), BigDecimal.ZERO);
            executar(con, precoEmpresa, 3, 1, new BigDecimal("10"), new BigDecimal("30"), new BigDecimal("10"));
            executar(con, precoEmpresa, 4, 1, new BigDecimal("5"), new BigDecimal("7"), new BigDecimal("5"));
            executar(con, precoEmpresa, 1, 2, null, new BigDecimal("4.7"), new BigDecimal("3.2"));
        }
    }

    @AfterEach
    void parar() throws Exception {
        // Stops the sync thread by its name, waiting up to 10 seconds, so it cannot post into the
        // next test's list.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("THREAD POSTO AKI SYNC")) {
                thread.interrupt();
                thread.join(10000);
            }
        }
        servidor.stop(0);
        System.clearProperty("http.proxyHost");
    }

    @Test
    void semCnpjEnviaOsCombustiveisDeCadaEmpresaEInativaOsSemCusto() throws Exception {
        // With no cnpj key, the test expects one list per company, each tagged with that company's
        // own registration number.
        iniciarServico("");
        aguardarListas(2);

        // Lists may arrive in any order, so each is keyed by its first product's codigoEmpresa.
        // The expected keys are the companies' numbers with the dots, slash and dash removed.
        Map<String, JsonArray> porEmpresa = new HashMap<>();
        for (String lista : listasRecebidas) {
            JsonArray produtos = JsonParser.parseString(lista).getAsJsonArray();
            porEmpresa.put(produtos.get(0).getAsJsonObject().get("codigoEmpresa").getAsString(), produtos);
        }
        JsonArray um = porEmpresa.get("11111111000111");
        assertEquals(2, um.size());
        // Values are scaled to four places, so 6.2 becomes 6.2000 and 4.59999 rounds to 4.6000.
        assertEquals("GASOLINA", assertProduto(um, 2382, "6.2000", "INATIVO").get("modalidadeProduto").getAsString());
        assertProduto(um, 2387, "4.6000", "ATIVO");
        assertEquals("Posto Um", um.get(0).getAsJsonObject().get("nomeFantasia").getAsString());
        JsonArray dois = porEmpresa.get("22222222000122");
        assertEquals(1, dois.size());
        // Company 2's only price row is product 1, the one with the null first amount.
        assertProduto(dois, 2387, "4.7000", "INATIVO");
    }

    @Test
    void comCnpjEnviaOsPrecosDoProdutoSobOCnpj() throws Exception {
        // With a cnpj set, the test expects a single list built from the product table's own
        // prices. Every entry is tagged with that number's digits and carries no nomeFantasia.
        iniciarServico("cnpj=33.333.333/0001-33\n");
        aguardarListas(1);

        JsonArray produtos = JsonParser.parseString(listasRecebidas.get(0)).getAsJsonArray();
        assertEquals(2, produtos.size());
        for (JsonElement produto : produtos) {
            assertEquals("33333333000133", produto.getAsJsonObject().get("codigoEmpresa").getAsString());
            assertFalse(produto.getAsJsonObject().has("nomeFantasia"));
        }
        // 6.12345 becomes 6.1235, so a fifth decimal of 5 rounds up.
        assertProduto(produtos, 2382, "6.1235", "ATIVO");
        assertProduto(produtos, 2387, "4.5000", "ATIVO");
    }

    /**
     * Takes the entry whose identificadorExternoProduto matches (the last one if several do), then
     * checks its valor and status. BigDecimal.equals also compares scale, so 4.6 would not match
     * 4.6000. A code that is not found leaves produto null, and the test ends in a
     * NullPointerException.
     */
    private JsonObject assertProduto(JsonArray produtos, int codigo, String valor, String status) {
        JsonObject produto = null;
        for (JsonElement elemento : produtos) {
            if (elemento.getAsJsonObject().get("identificadorExternoProduto").getAsInt() == codigo) {
                produto = elemento.getAsJsonObject();
            }
        }
        assertEquals(new BigDecimal(valor), produto.get("valor").getAsBigDecimal());
        assertEquals(status, produto.get("status").getAsString());
        return produto;
    }

    private void iniciarServico(String extra) throws Exception {
        Path config = pasta.resolve("config.properties");
        Files.writeString(config, "empresa=315173\ngrupoEmpresa=13\nipBanco=localhost\nnomeBanco=venda_precos\n"
                + "usuarioBanco=venda\nsenhaBanco=venda\ntemposincronizacao=60000\nurl=producao\natualizarPreco=true\n" + extra);
        // The tests poll afterwards, so they rely on main returning while the sync thread keeps
        // posting.
        AtualizarPrecoService.main(new String[] {config.toString()});
    }

    private void aguardarListas(int quantidade) throws InterruptedException {
        // Polls every 100 ms for up to 200 rounds, about 20 seconds, then asserts the exact count,
        // so an extra list also fails the test.
        for (int i = 0; i < 200 && listasRecebidas.size() < quantidade; i++) {
            Thread.sleep(100);
        }
        assertEquals(quantidade, listasRecebidas.size());
    }

    /**
     * Binds each value by its 1-based position; a null goes through setObject as well, as in
     * company 2's price row.
     */
    private static void executar(Connection con, String sql, Object... valores) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ps.execute();
        }
    }
}
