/*
 * Drives the sales sync thread against an H2 database, reached through the jdbc:sqlserver driver
 * in stubs/, and a local HTTP server set as the JVM proxy. Before each test the schema is loaded
 * from sql/sqlserver.sql and filled with one employee, one product, one tank, one pump and four
 * sales. Each test writes a config, loads it and starts the thread through
 * VendaBrowserMain.initThread. The server logs every request and answers with the sales that
 * vendasOferecidas holds for its host, so tests can check both what was posted and what was
 * written back to the sales table.
 */
package com.telrito.venda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

/**
 * The sales sync thread against the SQL Server stand-in of stubs/ and an HTTP server in the test,
 * which the fixed host names reach through the JVM's proxy setting.
 */
class SincronizacaoVendasTest {

    /**
     * Paths used on both hosts; a request is matched by host plus path.
     */
    private static final String SINCRONIZAR = "/api/v1/integracao/sincronizar";
    private static final String ATUALIZAR = "/api/v1/integracao/atualizar-sincronizado";
    private static final String COOPERATIVA = "api-cooperativa.vendas.example";
    private static final String PRINCIPAL = "www.vendas.example";

    @TempDir
    Path pasta;

    private HttpServer servidor;
    /** Each request as host + path, with its body. */
    private final List<String[]> recebidos = new CopyOnWriteArrayList<>();
    /** Bodies of GET .../vendas/empresa/ by host. */
    private final Map<String, String> vendasOferecidas = new ConcurrentHashMap<>();
    /**
     * The status for every POST. It is volatile because the server's thread reads what a test
     * sets.
     */
    private volatile int statusPost = 200;
    /**
     * Kept for valor, which opens its own connection for each read.
     */
    private String url;

    @BeforeEach
    void iniciar() throws Exception {
        servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        servidor.createContext("/", troca -> {
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // With the proxy set, the request line holds the absolute URL, so the URI carries the
            // target host.
            String host = troca.getRequestURI().getHost();
            recebidos.add(new String[] {host + troca.getRequestURI().getPath(), corpo});
            // Every request, GET or POST, gets the sales offered for its host, or an empty array
            // when none were set.
            byte[] resposta = vendasOferecidas.getOrDefault(host, "[]").getBytes(StandardCharsets.UTF_8);
            // Only POSTs take statusPost, so a refused post still lets the sales fetch succeed.
            troca.sendResponseHeaders(troca.getRequestMethod().equals("POST") ? statusPost : 200, resposta.length);
            troca.getResponseBody().write(resposta);
            troca.close();
        });
        servidor.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));
        // The driver in stubs/ places its H2 database in this folder, so each test starts from a
        // fresh temporary directory.
        System.setProperty("stub.sqlserver.pasta", pasta.toString());

        // The driver splits this on semicolons and equals signs, and uses databaseName, user and
        // password.
        url = "jdbc:sqlserver://localhost; databaseName=posto; user=sa;password=segredo;";
        try (Connection con = DriverManager.getConnection(url)) {
            // RUNSCRIPT is an H2 command; it works here because the connection is H2 in
            // MSSQLServer mode.
            executar(con, "RUNSCRIPT FROM ? CHARSET 'UTF-8'", Path.of(System.getProperty("basedir"), "sql", "sqlserver.sql").toString());
            executar(con, "INSERT INTO [Funcionários] VALUES (?, ?, ?, ?)", 7, "Ana", null, null);
            executar(con, "INSERT INTO Produtos VALUES (?, ?)", 30, "810101001");
            executar(con, "INSERT INTO Tanques VALUES (?, ?, ?, ?)", 20, "Gasolina comum", "1-GASOLINA COM", 30);
            executar(con, "INSERT INTO Bombas VALUES (?, ?)", 10, 20);
            String venda = "INSERT INTO [Movimentações em Vendas - Automação] ([Código], Qtde, Data_Movimento, ValorPorLitro,"
                    + " ValorTotalDaVenda, IDFuncionario, Bomba, IsUtilizado, PASincronizado) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Sales 1 and 2 are neither used nor synced, sale 3 is already used, and sale 4 is
            // already synced. The first test expects only 1 and 2 to be posted.
            executar(con, venda, 1, new BigDecimal("10.000"), java.sql.Date.valueOf("2026-12-01"), new BigDecimal("6.0000"), new BigDecimal("60.00"), 7, 10, false, null);
            executar(con, venda, 2, new BigDecimal("5.000"), java.sql.Date.valueOf("2026-12-02"), new BigDecimal("6.0000"), new BigDecimal("30.00"), 7, 10, false, null);
            executar(con, venda, 3, new BigDecimal("1.000"), java.sql.Date.valueOf("2026-12-02"), new BigDecimal("6.0000"), new BigDecimal("6.00"), 7, 10, true, null);
            executar(con, venda, 4, new BigDecimal("1.000"), java.sql.Date.valueOf("2026-12-02"), new BigDecimal("6.0000"), new BigDecimal("6.00"), 7, 10, false, true);
        }
    }

    @AfterEach
    void parar() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("THREAD VENDAS SYNC")) {
                thread.interrupt();
                thread.join(10000);
            }
        }
        servidor.stop(0);
        System.clearProperty("http.proxyHost");
    }

    @Test
    void enviaVendasNaoSincronizadasComAnpEParaACooperativaEMarcaComoSincronizadas() throws Exception {
        iniciarThread("temAnp=true\nintegracaoCoonasa=true\nsenhaPadraoColaborador=troque\n");
        // Waits for the cooperative's post, then reads the main host's post from the log.
        aguardar(COOPERATIVA + SINCRONIZAR);

        JsonArray enviadas = JsonParser.parseString(corpo(PRINCIPAL + SINCRONIZAR)).getAsJsonArray();
        // Sales 3 and 4 are left out, and sale 2, the later by date, comes first.
        assertEquals(2, enviadas.size());
        JsonObject primeira = enviadas.get(0).getAsJsonObject();
        assertEquals(2, primeira.get("codigoVendaExterno").getAsLong());
        assertEquals("ETANOL", primeira.get("modalidadeProduto").getAsString());
        // The e-mail is expected to be built from the configured empresa and the employee id 7,
        // and the password from senhaPadraoColaborador.
        assertEquals("frentista.315173_7@rede-postos.example", primeira.get("emailColaborador").getAsString());
        assertEquals("troque", primeira.get("senhaColaborador").getAsString());
        assertEquals("2026-12-02", primeira.get("data").getAsString());
        assertEquals(13, primeira.get("codigoGrupoEmpresa").getAsLong());
        // Both hosts are expected to receive exactly the same body.
        assertEquals(corpo(PRINCIPAL + SINCRONIZAR), corpo(COOPERATIVA + SINCRONIZAR));

        // The marking can come after the posts, so this polls until both sales read true; sale 3
        // keeps its null.
        aguardarAte(() -> Boolean.TRUE.equals(valor(1, "PASincronizado")) && Boolean.TRUE.equals(valor(2, "PASincronizado")));
        assertNull(valor(3, "PASincronizado"));
    }

    @Test
    void postRecusadoDeixaAsVendasNaoSincronizadas() throws Exception {
        // Set before the thread starts, so its first post is already refused.
        statusPost = 500;
        iniciarThread("");
        aguardar(PRINCIPAL + SINCRONIZAR);

        JsonObject primeira = JsonParser.parseString(corpo(PRINCIPAL + SINCRONIZAR)).getAsJsonArray().get(0).getAsJsonObject();
        // Without temAnp the same sale is expected to go out as GASOLINA, where the first test
        // gets ETANOL.
        assertEquals("GASOLINA", primeira.get("modalidadeProduto").getAsString());
        // Gives the thread half a second in which it would have marked the sales had the post been
        // accepted.
        Thread.sleep(500);
        assertNull(valor(1, "PASincronizado"));
        assertNull(valor(2, "PASincronizado"));
    }

    @Test
    void gravaVendasComDescontoNoBancoLocalEConfirmaNaApi() throws Exception {
        // The main host offers a discount for sale 1 with an apostrophe in the customer name. The
        // cooperative offers one for sale 2 without the imei and email fields.
        vendasOferecidas.put(PRINCIPAL, venda(101, 1, "Jo'ao"));
        vendasOferecidas.put(COOPERATIVA, venda(202, 2, "Maria").replace(",\"imei\":\"1\",\"email\":\"c@x\"", ""));
        iniciarThread("atualizarBancoLocal=true\nintegracaoCoonasa=true\n");
        // Waits on the cooperative's write, which is expected to prefix the name with "COOPERATIVA
        // - "; the main host's values are read right after.
        aguardarAte(() -> "COOPERATIVA - Maria".equals(valor(2, "PANomeCliente")));

        // The apostrophe is expected to be removed before the name is stored.
        assertEquals("Joao", valor(1, "PANomeCliente"));
        // BigDecimal equality includes scale, so these lines fix the stored scales: the offered
        // 5.5 and 55 read back as 5.5000 and 55.00, and the offer's previous values 6 and 60 read
        // back as 6.00 and 60.00.
        assertEquals(new BigDecimal("5.5000"), valor(1, "ValorPorLitro"));
        assertEquals(new BigDecimal("55.00"), valor(1, "ValorTotalDaVenda"));
        assertEquals(new BigDecimal("6.00"), valor(1, "PAValorLitroAnterior"));
        assertEquals(new BigDecimal("60.00"), valor(1, "PAValorVendaAnterior"));
        assertEquals("123.456.789-00", valor(1, "PACpf"));
        assertEquals("Frota", valor(1, "PAGrupo"));
        // Fields missing from the offer are expected to be stored as empty strings, not null.
        assertEquals("", valor(2, "PAEmail"));
        assertEquals("", valor(2, "PAImei"));
        aguardar(PRINCIPAL + ATUALIZAR);
        // The confirmation is expected to carry the offer's id 101, not the sale number 1.
        assertEquals(101, JsonParser.parseString(corpo(PRINCIPAL + ATUALIZAR)).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong());
    }

    /**
     * Builds a one-sale JSON array with the name inserted as given. The cooperative offer removes
     * imei and email by matching this exact text.
     */
    private String venda(long id, long codigoVendaExterno, String nomeCliente) {
        return String.format("[{\"id\":%d,\"codigoVendaExterno\":%d,\"nomeCliente\":\"%s\",\"codigoCliente\":9,"
                + "\"valorPorLitroDesconto\":5.5,\"valorVendaDesconto\":55,\"valorPorLitro\":6,\"valorVenda\":60,"
                + "\"cpf\":\"123.456.789-00\",\"telefone\":\"11999\",\"nomeGrupoDesconto\":\"Frota\",\"imei\":\"1\",\"email\":\"c@x\"}]",
                id, codigoVendaExterno, nomeCliente);
    }

    private void iniciarThread(String extra) throws Exception {
        Path config = pasta.resolve("config.properties");
        Files.writeString(config, "empresa=315173\ngrupoEmpresa=13\nipBanco=localhost\nnomeBanco=posto\nusuarioBanco=sa\n"
                + "senhaBanco=segredo\ntemposincronizacao=5000\nurl=producao\nservidor=true\n" + extra);
        assertTrue(PropertiesFactory.loadProperties(new String[] {config.toString()}));
        // Starts the sync thread that parar later finds by name and interrupts.
        VendaBrowserMain.initThread();
    }

    private String corpo(String hostECaminho) {
        // Returns the body of the first request logged for that host and path, or null if none has
        // arrived.
        return recebidos.stream().filter(r -> r[0].equals(hostECaminho)).findFirst().map(r -> r[1]).orElse(null);
    }

    private void aguardar(String hostECaminho) throws InterruptedException {
        aguardarAte(() -> corpo(hostECaminho) != null);
    }

    private void aguardarAte(java.util.function.BooleanSupplier condicao) throws InterruptedException {
        // Polls every 100 ms for about 20 seconds, then checks the condition once more, so a
        // timeout fails the assertion.
        for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condicao.getAsBoolean());
    }

    /**
     * Opens a connection for each read and rethrows errors unchecked, so that valor fits inside
     * BooleanSupplier lambdas. The row must exist, because the result of rs.next is not checked
     * and getObject would throw.
     */
    private Object valor(int codigo, String coluna) {
        try (Connection con = DriverManager.getConnection(url);
             PreparedStatement ps = con.prepareStatement("SELECT " + coluna + " FROM [Movimentações em Vendas - Automação] WHERE [Código] = ?")) {
            ps.setInt(1, codigo);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getObject(1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Binds each argument by its 1-based position, nulls included.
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
