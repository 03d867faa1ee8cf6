/*
 * Holds one rate record as Gson parses it from the rates JSON, with a getter for each field for
 * the adapter and the search filter.
 */
package uz.eskishahar.app.valyutalarkursi;

public class Currency {
    /**
     * Field names match the JSON keys because Gson maps by field name by default. Rate is kept as
     * text, while Diff is a boxed Double that the adapter compares with zero.
     */
    private int Code;
    private String Ccy;
    private String CcyNm_UZ;
    private String CcyNm_EN;
    private String Rate;
    private Double Diff;
    private String Date;

    public Currency(int code, String ccy, String ccyNm_UZ, String ccyNm_EN, String rate, Double diff, String date) {
        Code = code;
        Ccy = ccy;
        CcyNm_UZ = ccyNm_UZ;
        CcyNm_EN = ccyNm_EN;
        Rate = rate;
        Diff = diff;
        Date = date;
    }

    public int getCode() {
        return Code;
    }

    public String getCcy() {
        return Ccy;
    }

    public String getCcyNm_UZ() {
        return CcyNm_UZ;
    }

    public String getCcyNm_EN() {
        return CcyNm_EN;
    }

    public String getRate() {
        return Rate;
    }

    public Double getDiff() {
        return Diff;
    }

    public String getDate() {
        return Date;
    }
}
