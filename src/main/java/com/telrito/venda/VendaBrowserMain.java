/*
 * Acts as the JavaFX entry point. main loads settings from the arguments and stops if they are
 * invalid. When running as a server it starts the sales sync thread, and then it launches the
 * application. Unless in service mode, start builds a window with a WebView that points to a panel
 * chosen from the configured URL. A loading image covers the page until a load succeeds, and each
 * successful load exposes a javaBridge object and a codigoPosto global to the page's scripts.
 */
package com.telrito.venda;

import java.io.IOException;
import java.util.Objects;

import javafx.application.Application;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

public class VendaBrowserMain extends Application {

    @Override
    public void start(final Stage primaryStage) {
        try {
            // Cria o browser apenas se NAO estiver em modo servico
            if (!PropertiesFactory.getIsServico()) {
                // These system properties are set before the WebView is created, so they apply to
                // its networking and text rendering.
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                System.setProperty("prism.lcdtext", "false");

                createWebView(primaryStage);
            }
        } catch (IOException erro) {
            UtilLog.erro(erro);
        }
    }

    private void createWebView(Stage primaryStage) throws IOException {
        //cria a ponte java/javascript
        final JavaBridge javaBridge = new JavaBridge();

        StackPane sp = new StackPane();
        WebView webView = new WebView();


        ImageView imageView = new ImageView();
        imageView.setImage(new Image("images/loading.gif"));

        // The listener is registered before any load so it sees every state change. The bridge is
        // set again after each successful load, because each new page gets a fresh window object.
        webView.getEngine().getLoadWorker().stateProperty().addListener((ObservableValue<? extends Worker.State> observable,
                                                                         Worker.State oldValue,
                                                                         final Worker.State newValue) -> {
            System.out.println(newValue);
            if (newValue != Worker.State.SUCCEEDED) {
                imageView.setVisible(true);
            }

            if (newValue == Worker.State.SUCCEEDED) {
                imageView.setVisible(false);
                JSObject window = (JSObject) webView.getEngine().executeScript("window");
                window.setMember("javaBridge", javaBridge);
                // The company code is inserted as raw script text, e.g. company 12 produces
                // window.codigoPosto = 12;, so a value that is not numeric becomes an identifier
                // or expression.
                webView.getEngine().executeScript(String.format("window.codigoPosto = %s;", PropertiesFactory.getEmpresa()));
            }
        });

        sp.getChildren().add(webView);

        // The image is added after the WebView, so the StackPane draws it on top.
        sp.getChildren().add(imageView);

        primaryStage.setScene(new Scene(sp));
        primaryStage.getIcons().add(new Image("images/telrito.jpg"));
        primaryStage.setTitle("PAINEL VENDAS - MÓDULO DE LANÇAMENTO DE VENDA");

        String url = PropertiesFactory.getUrl();
        // The checks use contains and run in order, so a value holding both "producao" and "local"
        // loads production. A null URL loads nothing, and an unmatched one calls load(null).
        if (Objects.nonNull(url)) {
            if (url.contains("producao")) {
                webView.getEngine().load("http://painel.vendas.example");
            } else if (url.contains("local")) {
                webView.getEngine().load("http://localhost:4200");
            } else if (url.contains("teste")) {
                webView.getEngine().load("http://painel-teste.vendas.example");
            } else {
                webView.getEngine().load(null);
            }
        }


        primaryStage.show();
    }

    public static void main(String[] args) {
        try {
            boolean valido = PropertiesFactory.loadProperties(args);
            if (valido) {
                if (PropertiesFactory.isServidor()) {
                    // Only the sales sync thread is started here, and it starts before the JavaFX
                    // launch.
                    initThread();
                }
                launch(args);
            }
        } catch (Exception e) {
            UtilLog.erro(e);
        }

    }

    public static void initThread() {
        ThreadExecutadoraAcao thread = new ThreadExecutadoraAcao("THREAD VENDAS SYNC");
        // As a daemon thread it does not keep the JVM running once the JavaFX application exits.
        thread.setDaemon(true);
        thread.start();
    }

}
