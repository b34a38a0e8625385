package driver.sevinsoft.ir.driver.adapters;

public class InvoiceRow {



    String title;
    String subtitle;
    String date;

    String amount;
    String code;
    String description;
    public InvoiceRow(String title,String subtitle,String date,String amount, String code ,  String description){
        this.title=title;
        this.subtitle=subtitle;
        this.date=date;
        this.amount=amount;
        this.code=code;
        this.description=description;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }
}
