/*
 * Lays out and writes a one-page PDF invoice from a MyInvoice. The constructor builds the paints
 * and calls calcColsAndFontSize, which measures the header titles and every water, electricity and
 * gas row to fix each column's left edge (padCells) and right edge (padCells2). createFile then
 * draws the info block, the table header, one banded section per non-null resource list through
 * drawUnit, and the subtotal, tax and total lines, moving the shared curY down as it goes, and
 * saves the page to the download directory. drawUnit reads and moves curY and curYnote, so it
 * relies on createFile having set them first.
 */
package art.rinagu.meterbill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TemplatePDF {

    /**
     * Page size is in PDF points; bodyW and bodyH are the page minus the padding on both sides.
     */
    private final int bodyW, bodyH, pageWidth, pageHeight;
    private Paint fontPaint, fontBoldPaint, headPaint, headPaint2, subtitlePaint, titlePaint, linePaint, colontPaint;
    private float colSize[];
    private int curY, fontSize, padWidth, padHeight, padCell;
    private Context context;
    /**
     * widths[column][row]: row 0 holds the header title width, and rows 1 to k-1 hold the measured
     * table rows in the order they were measured.
     */
    private float widths[][];
    /**
     * padCells holds the left x of each column, and padCells2 holds the right x that text is
     * right-aligned to.
     */
    private int padCells[];
    private int padCells2[];
    private String[] titles, titlesLarge;
    private MyInvoice myInvoice;
    private PdfDocument document;
    private File pdfFile;
    private int k;//число строк с количеством единиц и сумма за каждый ресурс
    /**
     * Baseline of the lowest footnote drawn so far; it starts on the bottom rule and moves up 15
     * for each note.
     */
    private int curYnote;

    public TemplatePDF(Context context, MyInvoice invoice){
        this.context= context;
        this.myInvoice=invoice;
        this.colSize = new float[myInvoice.getColumns()];
        this.pageWidth = 595;
        this.pageHeight = 824;
        // With pageHeight 824, mmToPxl(20) = 824*20/291 = 56, so bodyW = 595 - 112 = 483 and bodyH
        // = 824 - 112 = 712.
        this.padWidth = mmToPxl(20);
        this.padHeight = mmToPxl(20);
        this.bodyW = pageWidth - 2 * padWidth;
        this.bodyH = pageHeight - 2 * padHeight;
        this.padCells = new int[myInvoice.getColumns()+1] ;
        this.padCells2 = new int[myInvoice.getColumns()+1] ;

        this.fontSize = 11;
        this.fontPaint = setPaint(fontSize, Color.BLACK, false);
        this.fontBoldPaint = setPaint(fontSize, Color.BLACK, false);

        this. headPaint = setPaint(9, Color.WHITE,false);
        this.headPaint2 = setPaint(13, Color.WHITE,true);
        this. subtitlePaint = setPaint(fontSize+2, Color.BLACK,true);
        this. titlePaint = setPaint(fontSize+6, Color.BLACK,true);
        // linePaint is grey and is used both for rule lines and for labels and secondary column
        // text.
        this. linePaint = setPaint(fontSize, context.getResources().getColor (R.color.grey),false);
        this.colontPaint = setPaint(9, context.getResources().getColor (R.color.light_grey),false);

        // Must run after headPaint and fontPaint exist, because column widths are measured with
        // them.
        calcColsAndFontSize();

    }


    /**
     * Treats the page height as 291 mm and scales linearly; integer division truncates, so 20 mm
     * gives 56 rather than 56.6.
     */
    private int mmToPxl( int mm ){
        return pageHeight*mm/291;
    }

    private Paint setPaint(int size, int color, boolean bold){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        if(bold)paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private void calcColsAndFontSize(){
        titles=myInvoice.getTitles();
        titlesLarge=myInvoice.getTitlesLarge();
        widths   = new float[myInvoice.getColumns()][9];
        //находим ширину всех колонок
        for (int i = 0; i < myInvoice.getColumns(); i++) {//сбросим данные
            for (int j = 0; j < 9; j++) {
                widths[i][j] = 0;
            }
        }
        // k is the next free row of widths; row 0 is reserved for the header titles, so table rows
        // start at 1.
        this.k = 1;//число строк с количеством единиц и сумма за каждый ресурс

        for (int i = 0; i < titles.length; i++) {
            widths[i][0] += headPaint.measureText(titles[i]);
        }

        List<String[]> tableWater=myInvoice.getRowsWater();
        List<String[]> tableEl=myInvoice.getRowsEl();
        List<String[]> tableGas=myInvoice.getRowsGas();

        // Rows of all three tables go into consecutive widths rows, so the call order does not
        // change the per-column maximums. Only 9 rows are allocated, so at most 8 table rows fit
        // in total.
        if(tableWater!=null) getWidthes(tableWater);
        if(tableEl!=null)getWidthes(tableEl);
        if(tableGas!=null)getWidthes(tableGas);

        //сохраним ширину самой широкой ячейки для каждой колонки
        float maxWidths[] = new float[myInvoice.getColumns()];
        int i2, j2;
        for (int i = 0; i < myInvoice.getColumns(); i++) {
            float max = 0;
            // Only rows 0 to k-1 were filled, so the scan stops at k.
            for ( j2 = 0; j2 < k; j2++) {
                if(widths[i][j2]>max)max=widths[i][j2];
            }
            maxWidths[i] = max;
        }
        int sumWidths = 0;
        for (int i = 0; i < myInvoice.getColumns(); i++) {
            sumWidths = (int) (sumWidths + maxWidths[i]);
        }
        // Возьмем остаток ширины листа
        // и разделим его на количество колонок плюс один.
        // Это будет отступом между колонками.
        padCell = (bodyW - sumWidths)/(myInvoice.getColumns() + 1);
        // The spare width is shared as equal gaps before, between and after the columns. Example
        // with two columns 100 and 50 wide: padCell = (483 - 150) / 3 = 111, so padCells[0] = 56 +
        // 111 = 167 and padCells[1] = 167 + 111 + 100 = 378.
        padCells[0] = padWidth + padCell;

        for ( i2 = 1; i2 < myInvoice.getColumns(); i2++) {
            padCells[i2] = padCells[i2 - 1] + (int) (padCell + maxWidths[i2-1]);
        }
        // правые границы колонок
        for ( j2 = 0; j2 < myInvoice.getColumns(); j2++) {
            // Each right edge is the previous right edge plus one gap plus this column's width. In
            // the same example this gives 267, then 428, which is each left edge plus its column
            // width.
            padCells2[j2] = (j2 == 0 ? padWidth : padCells2[j2 - 1]) + (int) (padCell + maxWidths[j2]);
        }
    }

    /**
     * Adds one widths row per table row, measuring each cell with fontPaint and advancing the
     * shared k.
     */
    private void getWidthes(List<String[]> table){
        for (String[] list: table) {
            for (int i = 0; i < list.length; i++) {
                widths[i][k] += fontPaint.measureText(list[i]);
            }
            k++;
        }
    }

    /**
     * Returns false if the output stream could not be opened or written. Each call creates and
     * closes its own PdfDocument.
     */
    public boolean createFile() {
        boolean allOk=true;
        // Создали PDF документ
         document = new PdfDocument();
         PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
         PdfDocument.Page page = document.startPage(pageInfo);
         Canvas canvas = page.getCanvas();
        canvas.setDensity(72);
         Paint paint = new Paint();
         Bitmap bitmap;
         float density = context.getResources().getDisplayMetrics().density;
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inPreferredConfig = Bitmap.Config.ARGB_8888;
         bitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.meterbill_l, options);
        // The top and bottom rules frame the body. The bottom rule is also where drawUnit starts
        // stacking its footnotes upward.
        canvas.drawLine(padWidth, padHeight, padWidth + bodyW, padHeight, linePaint);
        canvas.drawLine(padWidth, pageHeight - padHeight, padWidth + bodyW, pageHeight - padHeight, linePaint);
        curYnote=pageHeight - padHeight;

         paint.setColor(Color.BLACK);

         String created=context.getResources().getString(R.string.bill_created);
        // The same string is right-aligned to the body's right edge twice: once as a header at y
        // 50 and once as a footer 40 above the page bottom.
        canvas.drawText(created, padWidth+bodyW-colontPaint.measureText(created), 50, colontPaint);
        canvas.drawText(created, padWidth+bodyW-colontPaint.measureText(created), pageHeight-40, colontPaint);



         // The info block starts 80 below the top rule, which is y 136 with the default padding.
         curY = padHeight + 60;
         curY=curY+20;
         // Every value in the info block starts at xbeg, 20 past the width of the period label, so
         // the values line up in one column.
         float xbeg=padWidth+20+linePaint.measureText(context.getString(R.string.bill_period));

            // The title uses a fixed y of 100, above the date row. An empty title leaves that
            // space blank.
            if(!myInvoice.getTitle().isEmpty()){
                canvas.drawText(myInvoice.getTitle(), xbeg, 100, titlePaint);
            }

             canvas.drawText(context.getResources().getString(R.string.date), padWidth, curY, linePaint);
             canvas.drawText(myInvoice.getDate(), xbeg, curY, fontPaint);
             curY=curY+20;

             canvas.drawText(context.getResources().getString(R.string.bill_period), padWidth, curY, linePaint);
             canvas.drawText(  myInvoice.getPeriod(), xbeg, curY, fontPaint);


            // The address and recipient rows are added only when non-empty. Each moves curY down
            // 20 only when drawn, so the table moves up when they are missing.
            if(!myInvoice.getAddress().isEmpty()){
                curY=curY+20;
                canvas.drawText(context.getResources().getString(R.string.address), padWidth, curY , linePaint);
                canvas.drawText(myInvoice.getAddress(), xbeg, curY , fontPaint);
            }
            if(!myInvoice.getForVal().isEmpty()){
                curY=curY+20;
                canvas.drawText(context.getResources().getString(R.string.tb_for), padWidth, curY , linePaint);
                canvas.drawText(myInvoice.getForVal(), xbeg, curY , fontPaint);
            }


            //table_header
        curY=curY+20+20;
        paint.setColor(context.getResources().getColor (R.color.purple_200));
        // The header band is 35 high. The titles are drawn in white over it, right-aligned to each
        // column's padCells2 at baseline curY+20.
        canvas.drawRect(padWidth, curY , padWidth+bodyW, curY+35, paint);
   	 String ttl[]=myInvoice.getTitles();
     for (int i=0;i<ttl.length;i++){
      canvas.drawText(ttl[i],(int)(padCells2[i]-headPaint.measureText(ttl[i])), curY+20,headPaint );
     }

curY=curY+35;

  //rowsWater
        List<String[]> tableWater=myInvoice.getRowsWater();
        List<String[]> tableEl=myInvoice.getRowsEl();
        List<String[]> tableGas=myInvoice.getRowsGas();
        // This colour is passed to drawUnit as the fill of each section band.
        paint.setColor(context.getResources().getColor (R.color.but_color1));
        curY=curY+5;
// Sections are drawn in the order water, gas, electricity, each only when its list is non-null.
// Each call moves curY past its band, rows and total.
if(tableWater!=null) drawUnit(tableWater, canvas,myInvoice.getUnitWaterTitle(), myInvoice.getWaterTotal(),paint);
if(tableGas!=null)drawUnit(tableGas, canvas, myInvoice.getUnitGasTitle(), myInvoice.getGasTotal(), paint);
if(tableEl!=null)drawUnit(tableEl, canvas, myInvoice.getUnitElTitle(), myInvoice.getElTotal(), paint);

//summary
 canvas.drawLine(padWidth, curY, padWidth+bodyW, curY, titlePaint);
curY=curY+35;
String total= context.getString(R.string.tb_total);
String tax=context.getString(R.string.tb_total_tax)+" "+myInvoice.getTaxVal();
String subtotal=context.getString(R.string.tb_subtotal);
String subtotal_v=myInvoice.getSubtotal();
String tax_v= myInvoice.getTax();
String tot_v= myInvoice.getTotal();
// All three labels share this x. It sits left of the right-aligned amounts by the width of the
// total amount and the tax label in the largest font, plus 10.
int x=(int) (pageWidth - padWidth-10 - padCell -titlePaint.measureText(tot_v)-titlePaint.measureText(tax));
subtotal=subtotal+" ";
total=total+" ";
canvas.drawText(subtotal, x, curY, subtitlePaint);
// Amounts are right-aligned to pageWidth - padWidth - padCell, the same edge drawUnit uses for the
// last column and the section totals.
canvas.drawText(subtotal_v,(int)(pageWidth - padWidth - padCell -subtitlePaint.measureText(subtotal_v)),curY,subtitlePaint);
curY=curY+25;
// This changes the shared subtitlePaint field. The tax line, and anything drawn with it later,
// including section totals on another createFile call, is no longer bold.
subtitlePaint.setFakeBoldText(false);
canvas.drawText(tax, x, curY, subtitlePaint);


canvas.drawText(tax_v,(int)(pageWidth -padWidth- padCell-subtitlePaint.measureText(tax_v)), curY, subtitlePaint);

curY=curY+25+10;

            canvas.drawText(total, x, curY, titlePaint);
canvas.drawText(tot_v,(int)(pageWidth -padWidth- padCell-titlePaint.measureText(tot_v)), curY, titlePaint);

        // Завершаем страницу
        document.finishPage(page);

         //Получим адрес папки Download
        String directoryPath=PathManager.getDownLoadDir(context);
         File file = new File(directoryPath);
        Log.d("PDF","directoryPath "+directoryPath );
         // A failed mkdirs is only logged. Opening the stream below then throws
         // FileNotFoundException, which is reported through the return value.
         if (!file.exists()) {
             Log.d("PDF","папка не существует " );
             // Создает все несуществующие каталоги в пути
             if (file.mkdirs()) Log.d("PDF","папка создана" );
             else Log.d("PDF","папка не создана");
         }
         // The random file name is appended directly to the directory path string; no separator is
         // added here.
         String targetPdf = directoryPath+ PathManager.getRandomName(".pdf");
         File filePath = new File(targetPdf);
        Log.d("PDF","targetPdf "+targetPdf );
         // try-with-resources closes the stream on both success and failure.
         try (FileOutputStream out = new FileOutputStream(filePath)) {
             document.writeTo(out);
         } catch (FileNotFoundException e) {
             Log.d("PDF","FileNotFoundException " +e.getMessage() );
             allOk=false;
         } catch (IOException e) {
             Log.d("PDF","IOException " +e.getMessage());
             e.printStackTrace();
             allOk=false;
         }
       document.close();
         return allOk;
     }



     /**
      * Draws one resource section at curY: a 30-high coloured band with the centred title, one row
      * per entry in t, then the optional total. It leaves curY below the section for the next one.
      */
     private void drawUnit(List<String[]> t, Canvas canvas, String unit_title, String total, Paint paint){
         int i = 0;
         canvas.drawRect(padWidth, curY , padWidth+bodyW, curY+30, paint);
         // The title is centred with (bodyW - titleWidth) / 2 + padWidth. For a title 100 wide:
         // (483 - 100) / 2 + 56 = 191 + 56 = 247.
         canvas.drawText(unit_title,(int) (bodyW-headPaint2.measureText( unit_title))/2+padWidth,curY+20,headPaint2);
         curY=curY+30;
         for (String[] list: t) {
             int col_start=1, col_end=list.length;
             // Each row takes 15 to its baseline plus 5 to its rule line, 20 in all.
             curY = curY + 15;
             // Column 0 is left-aligned at the first column's left edge; the other cells are
             // right-aligned.
             canvas.drawText(list[0], padCells[0], curY, fontBoldPaint);

             for (int j = col_start; j < col_end; j++) {
                 int x;
                 // The last cell aligns to the same right edge as the totals. This edge is close
                 // to padCells2 of the last column, apart from integer rounding.
                 if(j==list.length - 1 ) x=(int)(pageWidth - padWidth - padCell-fontPaint.measureText(list[j]));
                 else if(j==1 || j==2||j==4 ) {
                     x = (int) (padCells2[j]-linePaint.measureText(list[j]));

                 }
                 else x=(int)(padCells2[j]-fontPaint.measureText(list[j]));

                 // Cells 1, 2 and 4 are drawn in the grey linePaint and the rest in the black
                 // fontPaint. Both paints have the same text size, so the widths measured earlier
                 // still fit.
                 if(j==1 || j==2||j==4 ){
                     canvas.drawText(list[j], x, curY, linePaint);
                 }
                 else canvas.drawText(list[j], x, curY, fontPaint);

             }
             curY = curY + 5;
             canvas.drawLine(padWidth, curY, padWidth+bodyW, curY, linePaint);
             // Only the first three rows of the section whose title equals the water title get a
             // footnote. Each note joins the row's first cell with the matching titlesLarge entry
             // and is stacked 15 higher than the previous one, starting from the bottom rule.
             if((i==0 || i==1 || i==2) && myInvoice.getUnitWaterTitle().equals(unit_title)){
                 curYnote=curYnote-15;
                 canvas.drawText(list[0]+" – "+titlesLarge[i], padWidth, curYnote, colontPaint);
             }
             i++;
         }

         // The total sits 20 below the last row rule. curY then moves 10 further, whether or not a
         // total was drawn.
         curY=curY+20;
         if(total!=null) {
             canvas.drawText(total,(int)(pageWidth -padWidth- padCell-subtitlePaint.measureText(total)), curY, subtitlePaint);
         }
         curY=curY+10;

         }

    //закрываем документ
    public void closeDocument(){
        // document is assigned only in createFile, so calling this first throws
        // NullPointerException.
        document.close();
    }


}
