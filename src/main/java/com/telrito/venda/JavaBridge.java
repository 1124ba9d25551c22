/*
 * Downloads PDF reports from the remote sales API and opens them locally. Both public methods
 * delete relatorio.pdf in the working directory, build a request URL and call enviarRequisicao.
 * That method writes the response body into the file and hands its path to PdfViewer. Because both
 * use one file name, each call replaces the previous report. Errors are logged, not rethrown.
 */
package com.telrito.venda;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.codehaus.jettison.json.JSONObject;

public class JavaBridge {

    public void imprimirComprovanteVenda(long vendaId) {
        try {
            String filePath = "relatorio.pdf";
            File file = new File(filePath);
            file.delete();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("idVenda", vendaId);
            // The encoded JSON is only printed; the request below carries the sale id as a path
            // segment instead.
            String encode = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            System.out.println(encode);

            URL url = new URL("http://www.vendas.example/venda/v1/nova-venda/imprimir-venda/" + vendaId);

            enviarRequisicao(filePath, url);
        } catch (Exception e) {
            UtilLog.erro(e);
        }
    }

    public void imprimirRelatorio(long colaboradorId, long empresaId, long data) {
        try {
            String filePath = "relatorio.pdf";
            File file = new File(filePath);
            file.delete();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("idColaborador", colaboradorId);
            jsonObject.put("idEmpresa", empresaId);
            jsonObject.put("data", data);
            String encode = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            System.out.println(encode);

            // The filter JSON goes URL-encoded in the filtros query parameter, and the company
            // group is read from the config file on each call.
            URL url = new URL("http://www.vendas.example/venda/v1/relatorio/vendasdiario/grupoempresa/" + PropertiesFactory.getGrupoEmpresa() + "/imprimir" + "?filtros=" + encode);

            enviarRequisicao(filePath, url);
        } catch (Exception e) {
            UtilLog.erro(e);
        }
    }

    private void enviarRequisicao(String filePath, URL url) throws IOException {
        // The response code is not checked; an HTTP error status makes getInputStream throw an
        // IOException, so the viewer is never opened.
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("GET");
        byte[] buffer = new byte[1024];
        try (InputStream initialStream = con.getInputStream();
                OutputStream os = new FileOutputStream(new File(filePath))) {

            int bytesRead;
            while ((bytesRead = initialStream.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.flush();
        }

        PdfViewer.visualizar(filePath);
    }
}
