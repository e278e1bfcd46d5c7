package art.rinagu.meterbill;

/**
 * Object, thats contain data to construct bill,
 * information about property, tarifs, meter values,...
 */
public class MyObject {

    public static final int countTariffs = 8; // count of tariff values
    private String title; // object's name
    private String addr; // address of property
    private String currency; // invoice currency
    private int meterEl; // electro meter value
    private int meterWater; // water meter value
    private int meterGas; // gas meter value
    private String elUnit; // invoice unit count for electro
    private String waterUnit; // invoice unit count for Water
    private String gasUnit; // invoice unit count for Gas
    private float[] tariffs; // tariffs values
    private String[] tariffsS; // tariffs values in string format
    {
        meterEl = 0;
        meterWater = 0;
        meterGas = 0;
        tariffs = new float[countTariffs];
        tariffsS = new String[countTariffs];
        for (int i=0;i<tariffs.length;i++){
            tariffs[i] = 0.00f;
            tariffsS[i] = "";
        }

    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMeterEl(int meterEl) {
        this.meterEl = meterEl;
    }

    public void setElUnit(String elUnit) {
        this.elUnit = elUnit;
    }

    public void setGasUnit(String gasUnit) {
        this.gasUnit = gasUnit;
    }

    public void setWaterUnit(String waterUnit) {
        this.waterUnit = waterUnit;
    }

    /**
     * Keeps the given array itself, whatever its length. getTarifLen then reports that length, not
     * countTariffs.
     */
    public void setTariffs(float[] tariffs) {
        this.tariffs = tariffs;
    }

    /**
     * Its length is independent of tariffs, so an index valid for getTariff may not be valid for
     * getTariffS.
     */
    public void setTariffsS(String[] tariffsS) {
        this.tariffsS = tariffsS;
    }

    public String getTariffS(int i){
        return tariffsS[i];
    }

    /**
     * pos must be from 0 to getTarifLen() - 1, otherwise ArrayIndexOutOfBoundsException is thrown.
     */
    public void setTariff(float tariff, int pos){
        tariffs[pos]=tariff;
    }


    public String getTitle() {
        return title;
    }

    public String getAddr() {
        return addr;
    }

    public String getCurrency() {
        return currency;
    }

    public void setMeterGas(int meterGas) {
        this.meterGas = meterGas;
    }

    public void setMeterWater(int meterWater) {
        this.meterWater = meterWater;
    }

    /**
     * Returns the internal array, so writes to it change this object's tariffs.
     */
    public float[] getTariffs() {
        return tariffs;
    }

    public float getTariff(int pos) {
        return tariffs[pos];
    }

    public String getElUnit() {
        return elUnit;
    }

    public String getGasUnit() {
        return gasUnit;
    }

    public String getWaterUnit() {
        return waterUnit;
    }

    public int getMeterEl() {
        return meterEl;
    }

    public int getTarifLen() {
        return tariffs.length;
    }

    public int getMeterGas() {
        return meterGas;
    }

    public int getMeterWater() {
        return meterWater;
    }
}
