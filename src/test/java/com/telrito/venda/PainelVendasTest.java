/*
 * Drives the sales panel and its print calls on the JavaFX thread while a local HTTP server, set
 * as the JVM proxy, answers every host. The panel host gets a small HTML page, and every other
 * host gets a two-page PDF built before each test; a path ending in imprimir-venda/404 gets a 404.
 * Every request URI is recorded so tests can check what was asked for, and all windows are hidden
 * after each test. naThreadFx carries each JavaFX call over from the test thread and brings back
 * its result or failure.
 */
package com.telrito.venda;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import javafx.application.Platform;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The sales panel window and the prints that its page asks for, under a display (Xvfb in CI). The
 * fixed host names reach an HTTP server in the test through the JVM's proxy setting.
 */
class PainelVendasTest {

    @TempDir
    Path pasta;

    private HttpServer servidor;
    /**
     * The server's thread writes this list and the test thread reads it.
     */
    private final List<URI> pedidos = new CopyOnWriteArrayList<>();
    private byte[] pdf;

    @BeforeAll
    static void iniciarJavaFx() {
        try {
            // The toolkit starts once per JVM; a second startup throws IllegalStateException,
            // which is ignored here.
            Platform.startup(() -> { });
        } catch (IllegalStateException jaIniciado) {
            // another test class started it
        }
        // Without this, hiding the last window in parar would shut the toolkit down and leave
        // later tests with no JavaFX thread to run on.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void iniciar() throws Exception {
        // Two blank pages, so the viewer is expected to show exactly two images.
        try (PDDocument documento = new PDDocument(); ByteArrayOutputStream saida = new ByteArrayOutputStream()) {
            documento.addPage(new PDPage());
            documento.addPage(new PDPage());
            documento.save(saida);
            pdf = saida.toByteArray();
        }
        servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        servidor.createContext("/", troca -> {
            URI uri = troca.getRequestURI();
            pedidos.add(uri);
            // Behind the proxy the URI carries the requested host, and that host decides between
            // the page and the PDF.
            boolean pagina = uri.getHost().startsWith("painel");
            byte[] resposta = pagina ? "<html><body>painel</body></html>".getBytes() : pdf;
            troca.getResponseHeaders().set("Content-Type", pagina ? "text/html" : "application/pdf");
            troca.sendResponseHeaders(uri.getPath().endsWith("/imprimir-venda/404") ? 404 : 200, resposta.length);
            troca.getResponseBody().write(resposta);
            troca.close();
        });
        servidor.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));

        Path config = pasta.resolve("config.properties");
        // The report path checked below must contain this grupoEmpresa, 13.
        Files.writeString(config, "empresa=4321\ngrupoEmpresa=13\nurl=producao\nservidor=false\nservice=false\n");
        assertTrue(PropertiesFactory.loadProperties(new String[] {config.toString()}));
    }

    @AfterEach
    void parar() throws Exception {
        naThreadFx(() -> {
            // Copies the list first, because hiding a window removes it from Window.getWindows
            // while forEach is walking it.
            List.copyOf(Window.getWindows()).forEach(Window::hide);
            return null;
        });
        servidor.stop(0);
        System.clearProperty("http.proxyHost");
    }

    @Test
    void abreOPainelQueVeAPonteEImprimeORelatorioDiario() throws Exception {
        Stage stage = naThreadFx(() -> {
            Stage janela = new Stage();
            // start must run on the JavaFX thread, as must every WebView call below.
            new VendaBrowserMain().start(janela);
            return janela;
        });
        // Expects the WebView to be the first child of the root pane.
        WebView webView = (WebView) ((Pane) stage.getScene().getRoot()).getChildren().get(0);
        assertEquals("PAINEL VENDAS - MÓDULO DE LANÇAMENTO DE VENDA", stage.getTitle());
        // Polls for up to about 20 seconds until the page sets window.codigoPosto to the
        // configured empresa. Each check runs on the JavaFX thread.
        for (int i = 0; i < 200 && !"4321".equals(naThreadFx(() -> String.valueOf(webView.getEngine().executeScript("window.codigoPosto")))); i++) {
            Thread.sleep(100);
        }
        assertEquals("painel.vendas.example", pedidos.get(0).getHost());
        assertEquals(4321, naThreadFx(() -> webView.getEngine().executeScript("window.codigoPosto")));

        // Calls the object that the page sees as javaBridge, with collaborator 5, company 4321 and
        // a time in milliseconds.
        naThreadFx(() -> webView.getEngine().executeScript("javaBridge.imprimirRelatorio(5, 4321, 1765000000000)"));

        // The last request is read as soon as executeScript returns, so the report must have been
        // fetched within that call.
        URI relatorio = pedidos.get(pedidos.size() - 1);
        assertEquals("/venda/v1/relatorio/vendasdiario/grupoempresa/13/imprimir", relatorio.getPath());
        // The filters travel URL-encoded as a single filtros JSON parameter, and decoding it gives
        // back the three arguments.
        String filtros = URLDecoder.decode(relatorio.getRawQuery().substring("filtros=".length()), StandardCharsets.UTF_8);
        JsonObject json = JsonParser.parseString(filtros).getAsJsonObject();
        assertEquals(5, json.get("idColaborador").getAsLong());
        assertEquals(4321, json.get("idEmpresa").getAsLong());
        assertEquals(1765000000000L, json.get("data").getAsLong());
        assertEquals(2, paginasDoVisualizador());
    }

    @Test
    void imprimeOComprovanteNoVisualizadorENada404() throws Exception {
        naThreadFx(() -> {
            new JavaBridge().imprimirComprovanteVenda(7);
            return null;
        });
        assertEquals("http://www.vendas.example/venda/v1/nova-venda/imprimir-venda/7", pedidos.get(0).toString());
        // The PDF is expected to be saved as relatorio.pdf in the working directory, byte for byte
        // as served, and then shown with both pages.
        assertArrayEquals(pdf, Files.readAllBytes(new File("relatorio.pdf").toPath()));
        assertEquals(2, paginasDoVisualizador());

        // All windows are hidden first, so any window that the 404 call opened would show in the
        // count.
        naThreadFx(() -> {
            List.copyOf(Window.getWindows()).forEach(Window::hide);
            new JavaBridge().imprimirComprovanteVenda(404);
            return null;
        });
        // A 404 answer is expected to open no viewer, which leaves no windows at all.
        assertEquals(0, naThreadFx(() -> Window.getWindows().size()));
    }

    /** Pages shown by the one open viewer window, titled with the file's name. */
    private int paginasDoVisualizador() throws Exception {
        return naThreadFx(() -> {
            // PdfViewer titles its window with the file name, so the filter finds the viewer. Each
            // window is cast to Stage.
            List<Window> visualizadores = Window.getWindows().filtered(w -> "relatorio.pdf".equals(((Stage) w).getTitle()));
            assertEquals(1, visualizadores.size());
            // PdfViewer builds the root as a ScrollPane around a VBox holding one ImageView per
            // page, so the child count is the page count.
            ScrollPane rolagem = (ScrollPane) visualizadores.get(0).getScene().getRoot();
            return ((Pane) rolagem.getContent()).getChildren().size();
        });
    }

    private static <T> T naThreadFx(Callable<T> acao) throws Exception {
        // runLater returns nothing and runs later on the JavaFX thread, so a future carries the
        // result back.
        CompletableFuture<T> resultado = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                resultado.complete(acao.call());
            } catch (Throwable e) {
                resultado.completeExceptionally(e);
            }
        });
        // Waits up to 30 seconds. Calling this from the JavaFX thread itself would wait on a task
        // queued behind it until the timeout.
        return resultado.get(30, TimeUnit.SECONDS);
    }
}
