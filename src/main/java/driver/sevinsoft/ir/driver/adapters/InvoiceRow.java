/*
 * Holds one invoice line as six preformatted strings for InvoiceAdapter to show; values are set
 * once in the constructor and only read back through getters, with no parsing or arithmetic.
 */
package driver.sevinsoft.ir.driver.adapters;

public class InvoiceRow {



    String title;
    String count;
    String area;

    String unitPrice;
    String total;
    String description;
    /**
     * Argument order is title, count, area, unit price, total, then description.
     */
    public InvoiceRow(String title,String count,String area,String unitPrice, String total ,  String description){
        this.title=title;
        this.count=count;
        this.area=area;
        this.unitPrice=unitPrice;
        this.total=total;
        this.description=description;
    }

    public String getArea() {
        return area;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public String getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getUnitPrice() {
        return unitPrice;
    }
}
