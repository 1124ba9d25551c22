/*
 * Runs one JDK HTTP server whose root context sends every request to the synchronized atender
 * method, which picks a handler by the end of the path and keeps its state in an Api object per
 * host, while one id counter is shared by all hosts. Sales posted to the sincronizar path get the
 * next ids and are stored, and the receipt and daily report paths later build single-page PDFs
 * from those stored sales, so a sale must be synchronized before it can be printed. The
 * pending-sales path reads instead from the JSON file loaded at startup, filtered by company code
 * and leaving out ids already posted to atualizar-sincronizado. Product lists are stored per
 * company, keyed by the company code of the list's first item. Any other path gets the HTML panel,
 * and any exception answers 500 with the exception's text.
 */
package com.telrito.venda.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the business's web servers, which can't be had here: the sales API
 * (www.vendas.example, the cooperative's api-cooperativa.vendas.example, localhost:8080 and
 * localhost:8080/telrito) and the sales panel page (painel.vendas.example,
 * painel-teste.vendas.example, localhost:4200). One HTTP server on this machine that answers
 * requests sent directly and through the JVM's proxy setting; only the end of the path counts,
 * and what it holds is kept per host name.
 *
 * Uso: ServidorVendasStub porta [vendas-com-desconto.json]
 * The JSON file holds, by host name, the sales with customer and discount fields that the API
 * offers for writing back to the station.
 */
public class ServidorVendasStub {

    /** What one host holds. */
    private static class Api {
        final List<JsonObject> vendas = new ArrayList<>();
        final Set<Long> confirmadas = new HashSet<>();
        final Map<String, JsonArray> precosPorEmpresa = new HashMap<>();
    }

    private static final Map<String, Api> APIS = new HashMap<>();
    private static JsonObject vendasComDesconto = new JsonObject();
    private static long proximoId = 1;

    public static void main(String[] args) throws IOException {
        int porta = Integer.parseInt(args[0]);
        if (args.length > 1) {
            vendasComDesconto = JsonParser.parseString(Files.readString(Path.of(args[1]))).getAsJsonObject();
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress(porta), 0);
        servidor.createContext("/", ServidorVendasStub::atender);
        servidor.start();
        System.out.println("Stand-in da API e do painel de vendas na porta " + porta);
    }

    private static synchronized void atender(HttpExchange troca) throws IOException {
        try {
            URI uri = troca.getRequestURI();
            String caminho = uri.getPath();
            String host = uri.getHost() != null ? uri.getHost() : troca.getRequestHeaders().getFirst("Host");
            Api api = APIS.computeIfAbsent(host, h -> new Api());
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

            if (caminho.endsWith("/api/v1/integracao/sincronizar")) {
                JsonArray vendas = JsonParser.parseString(corpo).getAsJsonArray();
                for (JsonElement venda : vendas) {
                    venda.getAsJsonObject().addProperty("id", proximoId++);
                    api.vendas.add(venda.getAsJsonObject());
                }
                System.out.printf("%s: %d vendas sincronizadas, ids ate %d%n", host, vendas.size(), proximoId - 1);
                responder(troca, 200, "application/json", "{}".getBytes());
            } else if (caminho.contains("/api/v1/integracao/vendas/empresa/")) {
                String empresa = caminho.substring(caminho.lastIndexOf('/') + 1);
                JsonArray pendentes = new JsonArray();
                JsonArray doHost = vendasComDesconto.has(host) ? vendasComDesconto.getAsJsonArray(host) : new JsonArray();
                for (JsonElement venda : doHost) {
                    JsonObject v = venda.getAsJsonObject();
                    if (empresa.equals(v.get("codigoEmpresa").getAsString()) && !api.confirmadas.contains(v.get("id").getAsLong())) {
                        pendentes.add(v);
                    }
                }
                responder(troca, 200, "application/json", pendentes.toString().getBytes(StandardCharsets.UTF_8));
            } else if (caminho.endsWith("/api/v1/integracao/atualizar-sincronizado")) {
                for (JsonElement venda : JsonParser.parseString(corpo).getAsJsonArray()) {
                    api.confirmadas.add(venda.getAsJsonObject().get("id").getAsLong());
                }
                System.out.printf("%s: vendas confirmadas %s%n", host, api.confirmadas);
                responder(troca, 200, "application/json", "{}".getBytes());
            } else if (caminho.endsWith("/api/v1/integracao/produto/lista")) {
                JsonArray produtos = JsonParser.parseString(corpo).getAsJsonArray();
                String empresa = produtos.get(0).getAsJsonObject().get("codigoEmpresa").getAsString();
                api.precosPorEmpresa.put(empresa, produtos);
                System.out.printf("%s: precos da empresa %s: %s%n", host, empresa, produtos);
                responder(troca, 200, "application/json", "{}".getBytes());
            } else if (caminho.contains("/venda/v1/nova-venda/imprimir-venda/")) {
                long id = Long.parseLong(caminho.substring(caminho.lastIndexOf('/') + 1));
                JsonObject venda = api.vendas.stream().filter(v -> v.get("id").getAsLong() == id).findFirst().orElse(null);
                if (venda == null) {
                    responder(troca, 404, "text/plain", ("Venda " + id + " nao encontrada").getBytes());
                    return;
                }
                responder(troca, 200, "application/pdf", pdf(List.of("Comprovante de venda " + id,
                        "Empresa: " + texto(venda, "codigoEmpresa"),
                        "Frentista: " + texto(venda, "nomeColaborador"),
                        "Combustivel: " + texto(venda, "descricaoCombustivel"),
                        "Quantidade: " + texto(venda, "quantidade") + " L",
                        "Preco por litro: R$ " + texto(venda, "valorPorLitro"),
                        "Total: R$ " + texto(venda, "valorVenda"),
                        "Data: " + texto(venda, "data"))));
            } else if (caminho.contains("/venda/v1/relatorio/vendasdiario/grupoempresa/")) {
                String grupo = caminho.split("/grupoempresa/")[1].split("/")[0];
                String query = uri.getRawQuery();
                JsonObject filtros = JsonParser.parseString(URLDecoder.decode(query.substring(query.indexOf("filtros=") + 8),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                String dia = Instant.ofEpochMilli(filtros.get("data").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate().toString();
                List<String> linhas = new ArrayList<>(List.of("Relatorio de vendas do dia " + dia,
                        "Grupo " + grupo + " - Empresa " + filtros.get("idEmpresa") + " - Frentista " + filtros.get("idColaborador")));
                BigDecimal total = BigDecimal.ZERO;
                for (JsonObject venda : api.vendas) {
                    if (grupo.equals(texto(venda, "codigoGrupoEmpresa"))
                            && filtros.get("idEmpresa").getAsString().equals(texto(venda, "codigoEmpresa"))
                            && filtros.get("idColaborador").getAsString().equals(texto(venda, "codigoColaborador"))
                            && dia.equals(texto(venda, "data"))) {
                        linhas.add(String.format("Venda %s: %s L de %s - R$ %s", texto(venda, "id"), texto(venda, "quantidade"),
                                texto(venda, "descricaoCombustivel"), texto(venda, "valorVenda")));
                        total = total.add(venda.get("valorVenda").getAsBigDecimal());
                    }
                }
                linhas.add("Total: R$ " + total);
                responder(troca, 200, "application/pdf", pdf(linhas));
            } else {
                responder(troca, 200, "text/html; charset=UTF-8", PAINEL.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            responder(troca, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String texto(JsonObject objeto, String campo) {
        return objeto.has(campo) && !objeto.get(campo).isJsonNull() ? objeto.get(campo).getAsString() : "";
    }

    private static byte[] pdf(List<String> linhas) throws IOException {
        try (PDDocument documento = new PDDocument(); ByteArrayOutputStream saida = new ByteArrayOutputStream()) {
            PDPage pagina = new PDPage();
            documento.addPage(pagina);
            try (PDPageContentStream conteudo = new PDPageContentStream(documento, pagina)) {
                conteudo.beginText();
                conteudo.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                conteudo.setLeading(16);
                conteudo.newLineAtOffset(50, 740);
                for (String linha : linhas) {
                    conteudo.showText(linha);
                    conteudo.newLine();
                }
                conteudo.endText();
            }
            documento.save(saida);
            return saida.toByteArray();
        }
    }

    private static void responder(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    private static final String PAINEL = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Painel de vendas</title></head><body>"
            + "<h2>Painel de vendas (stand-in)</h2>"
            + "<p>Posto: <b id=\"posto\"></b></p>"
            + "<p>Venda <input id=\"venda\" size=\"6\"> <button id=\"comprovante\""
            + " onclick=\"javaBridge.imprimirComprovanteVenda(Number(venda.value))\">Imprimir comprovante</button></p>"
            + "<p>Frentista <input id=\"colaborador\" size=\"6\"> Empresa <input id=\"empresa\" size=\"8\">"
            + " Data <input id=\"data\" type=\"date\"> <button id=\"relatorio\" onclick=\"javaBridge.imprimirRelatorio("
            + "Number(colaborador.value), Number(empresa.value), new Date(data.value + 'T12:00').getTime())\">Imprimir relatorio</button></p>"
            + "<script>setInterval(function () { var posto = document.getElementById('posto');"
            + " posto.textContent = window.codigoPosto; if (!empresa.value && window.codigoPosto) empresa.value = window.codigoPosto; }, 500);</script>"
            + "</body></html>";
}
