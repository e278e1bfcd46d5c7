/*
 * Holds the finished text values of one invoice so they can be filled into a PDF: header data,
 * column headers, tax and total strings, and up to three utility blocks for water, electricity and
 * gas. Each block is a TbUnit that exists only after its setUnit method runs, and that method must
 * come before the block's addRow or total setter. The getters report a missing block as null for
 * rows and as an empty string for title and total.
 */
package art.rinagu.meterbill;

import java.util.ArrayList;
import java.util.List;

/**
 * Object which content ready invoice, contains completed values for fill into PDF
 */
public class MyInvoice {
    /**
     * Sets the length of both header arrays at construction; arrays passed to the setters later
     * are not checked against it.
     */
    private int columns; // count columns in table
    private String title; // invoice name
    private String address; // object address
    private String period; // invoice period
    private String date; // date of complition
    private String forVal; // persons name or whom this invoice for
    private String[] titles; // column names, this entries of first row in table
    private String[] titlesLarge; // Large cell headers
    private String total; // invoice sum
    private String taxVal;
    /**
     * Each block stays null until its setUnit method runs.
     */
    private TbUnit unitWater,unitEl,unitGas; // blocks by utility
    private String tax; // text for calculation sum with tax
    private String subtotal; // sub sum to apply taxation



    /**
     * Both header arrays start with all entries null, for example four nulls each when columns is
     * 4; forVal, tax, totals and the blocks also start null.
     */
    public MyInvoice(int columns, String title, String address, String date, String period) {
        this.columns = columns;
        this.title = title;
        this.address = address;
        this.date = date;
        this.period = period;
        this.titles = new String[columns];
        this.titlesLarge = new String[columns];
    }


    /**
     * Needs setUnitWater first, otherwise unitWater is null and this throws NullPointerException;
     * the row array is stored by reference.
     */
    public void addRowWater(String[] row){
        unitWater.rowList.add(row);
    }

    public void addRowEl(String[] row){
        unitEl.rowList.add(row);
    }

    public void addRowGas(String[] row){
        unitGas.rowList.add(row);
    }

    public void setTaxVal(String taxVal) {
        this.taxVal = taxVal;
    }

    public String getTaxVal() {
        return taxVal;
    }

    public String getDate() {
        return date;
    }

    public String getPeriod() {
        return period;
    }

    public String getForVal() {
        return forVal;
    }

    public void setForVal(String forVal) {
        this.forVal = forVal;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }


     /**
      * Calling this again replaces the block, dropping any rows and total added before.
      */
     public void setUnitWater(String title, int rowsCount) {
        unitWater = new TbUnit();
        setDataUnit(unitWater, title, rowsCount);

    }


    public void setUnitEl(String title, int rowsCount) {
        unitEl = new TbUnit();
        setDataUnit(unitEl, title, rowsCount);


    }

    public void setUnitGas(String title, int rowsCount) {
        unitGas = new TbUnit();
        setDataUnit(unitGas, title, rowsCount);
    }

    /**
     * rowList needs no setup here because the TbUnit constructor already created an empty list.
     */
    private void setDataUnit(TbUnit unit, String title, int rowsCount) {
        unit.title = title;
        unit.rowsCount = rowsCount;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    /**
     * Same precondition as addRowWater: throws NullPointerException if setUnitWater has not run.
     */
    public void setUnitWaterTotal(String total) {
        this.unitWater.total = total;
    }

    public void setUnitElTotal(String total) {
        this.unitEl.total = total;
    }

    public void setUnitGasTotal(String total) {
        this.unitGas.total = total;
    }

    /**
     * set table headers
     */
    public void setTitles(String[] titles) {
        // Replaces the array from the constructor by reference, so its length can differ from
        // columns.
        this.titles = titles;
    }

    public void setTitlesLarge(String[] titlesLarge) {
        this.titlesLarge = titlesLarge;
    }

    public String[] getTitlesLarge() {
        return titlesLarge;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getTax() {
        return tax;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotal() {
        return total;
    }

    public String[] getTitles() {
        return titles;
    }

    public TbUnit getUnitWater() {
        return unitWater;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Returns the block's own list, so changes made by a caller show up in the invoice; gives
     * null, not an empty list, when no block exists.
     */
    public List<String[]> getRowsWater() {
        return unitWater!=null?unitWater.rowList:null;
    }

    public List<String[]> getRowsEl() {
        return unitEl!=null?unitEl.rowList:null;
    }

    public List<String[]> getRowsGas() {
        return unitGas!=null?unitGas.rowList:null;
    }

    public String getUnitWaterTitle(){
        return unitWater!=null?unitWater.title:"";
    }

    public String getUnitElTitle(){
        return unitEl!=null?unitEl.title:"";
    }
    public String getUnitGasTitle(){
        return unitGas!=null?unitGas.title:"";
    }

    /**
     * Gives "" only when the block is absent; a block created without setUnitWaterTotal still
     * returns null.
     */
    public String getWaterTotal(){
        return unitWater!=null?unitWater.total:"";
    }

    public String getElTotal(){
        return unitEl!=null?unitEl.total:"";
    }
    public String getGasTotal(){
        return unitGas!=null?unitGas.total:"";
    }

    /**
     * Block dedicated to one utility
     */
    protected class TbUnit{
        int rowsCount; // count row in table
        String title; // name of area
        private List<String[]> rowList; // entries for rows of the table
        String total; // bill for area

        public TbUnit(){
            // Creating the list here means rows can be added right after setUnit without a null
            // list.
            rowList = new ArrayList<>();

        }
    }


}
