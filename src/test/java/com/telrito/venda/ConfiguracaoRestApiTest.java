/*
 * Checks how PropertiesFactory loads the config file and how RestApi does GET and POST against a
 * local HTTP server with the JSON log switched on. Each test writes its own config in a temporary
 * folder and loads it before calling the code under test.
 */
package com.telrito.venda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class ConfiguracaoRestApiTest {

    @TempDir
    Path pasta;

    @Test
    void configAusenteGravaPadroesEConfigInvalidaERecusada() throws Exception {
        File config = pasta.resolve("config.properties").toFile();
        // The file does not exist yet, and the test expects loading to succeed, write the file,
        // and report the default values.
        assertTrue(PropertiesFactory.loadProperties(new String[] {config.getPath()}));
        assertTrue(config.exists());
        assertEquals(315173L, PropertiesFactory.getEmpresa());
        assertEquals("producao", PropertiesFactory.getUrl());
        assertFalse(PropertiesFactory.isServidor());

        // The test expects servidor=true with a sync time of 4999 to be refused, while
        // SincronizacaoVendasTest loads 5000 with servidor=true and is accepted.
        Files.writeString(config.toPath(), "empresa=1\nservidor=true\ntemposincronizacao=4999\n");
        assertFalse(PropertiesFactory.loadProperties(new String[] {config.getPath()}));
    }

    @Test
    void lerAConfigNaoDeixaArquivosAbertos() throws Exception {
        Path config = pasta.resolve("config.properties");
        Files.writeString(config, "empresa=1\n");
        assertTrue(PropertiesFactory.loadProperties(new String[] {config.toString()}));
        // Counts this process's open descriptors through /proc, which exists only on Linux. If
        // each of the 500 getter calls left a file open, the count would grow by 500, far over the
        // 100 allowed.
        int abertos = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 500; i++) {
            PropertiesFactory.getEmpresa();
        }
        assertTrue(new File("/proc/self/fd").list().length < abertos + 100);
    }

    @Test
    void updateBatchSemConexaoRetornaFalse() throws Exception {
        Path config = pasta.resolve("config.properties");
        Files.writeString(config, "empresa=1\n");
        assertTrue(PropertiesFactory.loadProperties(new String[] {config.toString()}));
        // The config has no database keys, and both batch updates are expected to return false
        // rather than throw.
        assertFalse(ConexaoJdbcFactorySQLServer.updateBatch(List.of("UPDATE x SET y = 1")));
        assertFalse(ConexaoJdbcFactoryPostgres.updateBatch(List.of("UPDATE x SET y = 1")));
    }

    @Test
    void getEPostDependemDoStatusEComJsonGravamOLog() throws Exception {
        Path config = pasta.resolve("config.properties");
        Files.writeString(config, "empresa=1\njson=true\n");
        assertTrue(PropertiesFactory.loadProperties(new String[] {config.toString()}));
        // The log path is relative to the working directory, and deleting it first means the count
        // below sees only this test's entries.
        File log = new File("log/json.txt");
        log.delete();

        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        servidor.createContext("/", troca -> {
            byte[] corpo = troca.getRequestBody().readAllBytes();
            // Only /ok answers 200, echoing the request body after "eco"; every other path gets
            // 500 and the text "falhou".
            int status = troca.getRequestURI().getPath().equals("/ok") ? 200 : 500;
            byte[] resposta = (status == 200 ? "eco " + new String(corpo, StandardCharsets.UTF_8) : "falhou")
                    .getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(status, resposta.length);
            troca.getResponseBody().write(resposta);
            troca.close();
        });
        servidor.start();
        try {
            String base = "http://localhost:" + servidor.getAddress().getPort();
            // A GET has no body, so the echo is just "eco" and a space. A 500 answer makes get
            // return null and post return false.
            assertEquals("eco ", RestApi.get(base + "/ok"));
            assertNull(RestApi.get(base + "/erro"));
            assertTrue(RestApi.post(base + "/ok", "{\"a\":1}"));
            assertFalse(RestApi.post(base + "/erro", "{\"b\":2}"));
        } finally {
            servidor.stop(0);
        }

        // Entries are split on carriage returns. The GET to /erro writes none, so three remain:
        // the first GET's response, then each POST's request body, the failed one included.
        List<String> entradas = List.of(Files.readString(log.toPath()).split("\r"));
        assertEquals(3, entradas.size());
        assertTrue(entradas.get(0).contains("Verbo: GET") && entradas.get(0).contains("/ok - Json: eco "));
        assertTrue(entradas.get(1).contains("Verbo: POST") && entradas.get(1).endsWith("Json: {\"a\":1}"));
        assertTrue(entradas.get(2).endsWith("/erro - Json: {\"b\":2}"));
    }
}
