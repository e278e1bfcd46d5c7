// Stand-in for the host's PDF backend, which Robolectric lacks (PdfDocument's native document is 0,
// so startPage throws). Each page is drawn on a real Canvas over a Bitmap (native graphics), and
// writeTo writes the pages into a PDF file with PDFBox: the page's picture, with the text drawn on
// it laid over invisibly so that the file can be searched.
package art.rinagu.meterbill.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<PageCanvas> pages = new ArrayList<>();

    /** A page's canvas: draws for real and keeps each text run with its place and size. */
    private static class PageCanvas extends Canvas {
        final Bitmap bitmap;
        final List<Object[]> texts = new ArrayList<>();

        PageCanvas(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            texts.add(new Object[]{text, x, y, paint.getTextSize()});
        }
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        Bitmap bitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PageCanvas canvas = new PageCanvas(bitmap);
        pages.add(canvas);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (PageCanvas page : pages) {
                int w = page.bitmap.getWidth();
                int h = page.bitmap.getHeight();
                int[] pixels = new int[w * h];
                page.bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, w, h, pixels, 0, w);

                PDPage pdPage = new PDPage(new PDRectangle(w, h));
                document.addPage(pdPage);
                try (PDPageContentStream stream = new PDPageContentStream(document, pdPage)) {
                    stream.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, w, h);
                    for (Object[] text : page.texts) {
                        stream.beginText();
                        stream.setFont(font, (Float) text[3]);
                        stream.setRenderingMode(RenderingMode.NEITHER);
                        stream.newLineAtOffset((Float) text[1], h - (Float) text[2]);
                        stream.showText(encodable(font, (String) text[0]));
                        stream.endText();
                    }
                }
            }
            document.save(out);
        }
    }

    @Implementation
    protected void close() {
        pages.clear();
    }

    /** The standard font covers WinAnsi only: any other character is written as '?'. */
    private static String encodable(PDType1Font font, String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            try {
                font.encode(String.valueOf(c));
                out.append(c);
            } catch (IllegalArgumentException | IOException e) {
                out.append('?');
            }
        }
        return out.toString();
    }
}
