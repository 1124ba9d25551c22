/*
 * Sends JSON requests over HttpURLConnection and can record them in a local log. get returns the
 * response body as one string, and post reports success as a boolean. Both treat any status other
 * than 200 as a failure by calling getMensagemErro, which reads the body and throws, so the
 * caller's catch logs the error and returns null or false. printLogJson appends each logged
 * exchange to log/json.txt when the json setting is true.
 */
package com.telrito.venda;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

public class RestApi {

    public static String get(String urlChamadaCompleta) {

        try {
            URL url = new URL(urlChamadaCompleta);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            String verbo = "GET";
            httpConn.setRequestMethod(verbo);
            httpConn.setRequestProperty("Accept", "application/json");

            // On a non-200 status getMensagemErro throws, so the reading below runs only for a 200
            // response.
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                getMensagemErro(httpConn);
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (httpConn.getInputStream())));

            System.out.println("Resposta Servidor .... \n");
            String output;

            StringBuffer sb = new StringBuffer();

            // readLine drops line breaks, so a multi-line body is returned joined into a single
            // line.
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }

            httpConn.disconnect();

            String jsonRetorno = sb.toString();

            // The GET is logged after the response arrives, with the response body recorded as the
            // JSON.
            printLogJson(verbo, jsonRetorno, urlChamadaCompleta);

            return jsonRetorno;

        } catch (Exception e) {
            UtilLog.erro(e);
            return null;
        }
    }

    /**
     * @param json Objeto json para envio de requisição POST
     * @return True se a requisição foi realizado com sucesso
     */
    public static boolean post(String urlChamadaCompleta, String json) {

        try {

            String verbo = "POST";
            URL url = new URL(urlChamadaCompleta);

            // The request is logged before the connection opens, so a request that later fails
            // still appears in the log.
            printLogJson(verbo, json, urlChamadaCompleta);

            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod(verbo);

            httpConn.setRequestProperty("Content-Type", "application/json");

            DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());

            BufferedWriter writer = new BufferedWriter (new OutputStreamWriter(wr, "UTF-8"));

            writer.write(json);

            // Closing the writer flushes the UTF-8 body and ends the request before the response
            // code is read.
            writer.close();
            wr.close();

            // Only 200 counts as success, so a 201 or 204 response also goes through
            // getMensagemErro and ends in false.
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return getMensagemErro(httpConn);
            }

            BufferedReader br = new BufferedReader(new InputStreamReader((httpConn.getInputStream())));
            System.out.println("Resposta do servidor .... \n");
            String output;

            while ((output = br.readLine()) != null) {
                System.out.println(output);
            }

            httpConn.disconnect();

            return true;

        } catch (Exception e) {
            UtilLog.erro(e);
            return false;
        }
    }

    /**
     * Declared to return boolean, but every path ends in the throw, so callers only ever see the
     * exception.
     */
    private static boolean getMensagemErro(HttpURLConnection httpConn) throws IOException {

        InputStream inputStream;
        // Codes under 400, such as 204 or 302, are read from the normal input stream, and 400 and
        // above from the error stream.
        if (httpConn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
            inputStream = httpConn.getInputStream();
        } else {
            inputStream = httpConn.getErrorStream();
        }

        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        String mensagemErro = rd.lines().collect(Collectors.joining());
        throw new RuntimeException("Falha : HTTP código erro: " +
                "Código: " + httpConn.getResponseCode() + " Mensagem: " + mensagemErro);
    }

    public static void printLogJson(String verbo ,String json, String url) throws IOException {
        if (PropertiesFactory.getJson()) {

            File f = new File("log");

            if (!f.exists()) {
                f.mkdir();
            }

            File arquivoLogJson = new File("log/json.txt");

            if (!arquivoLogJson.exists()) {
                arquivoLogJson.createNewFile();
            }

            String impressaoLog = String.format("Data: %s - Verbo: %s - URL: %s - Json: %s", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()), verbo, url, json);

            // Opened in append mode, so each call adds an entry after the existing ones, and the
            // file is closed right after writing.
            Writer output = new BufferedWriter(new FileWriter(arquivoLogJson.getAbsoluteFile(), true));
            output.append(impressaoLog);
            // Entries are separated by a lone carriage return rather than a CR LF pair.
            output.append("\r");
            output.close();
        }
    }
}
