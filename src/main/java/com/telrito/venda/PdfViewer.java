/*
 * Loads a PDF file with PDFBox, renders each page to an image at 96 DPI and stacks the images 10
 * pixels apart inside a scrolling 840×900 window titled with the file's name.
 */
package com.telrito.venda;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Opens a PDF in a new window, every page one under the other. Must be called on the JavaFX
 * application thread.
 */
public class PdfViewer {

    public static void visualizar(String filePath) throws IOException {
        File file = new File(filePath);
        VBox paginas = new VBox(10);

        // The document is closed when the loop ends, before the window is built, because only the
        // converted images are kept. A file that fails to load throws IOException and no window
        // opens.
        try (PDDocument documento = Loader.loadPDF(file)) {
            PDFRenderer renderer = new PDFRenderer(documento);
            for (int i = 0; i < documento.getNumberOfPages(); i++) {
                // At 96 DPI a page of 612 by 792 points becomes 816 by 1056 pixels, since pixels =
                // points × 96 / 72.
                BufferedImage pagina = renderer.renderImageWithDPI(i, 96);
                paginas.getChildren().add(new ImageView(SwingFXUtils.toFXImage(pagina, null)));
            }
        }

        Stage stage = new Stage();
        stage.setTitle(file.getName());
        stage.setScene(new Scene(new ScrollPane(paginas), 840, 900));
        stage.show();
    }
}
