/*
 * Plain holder for one address row as AddressAdapter shows it; all fields are public and set by
 * the constructor, and hasGps and type are read without null checks.
 */
package driver.sevinsoft.ir.driver.address;

public class AddressEntry {
    public String id;
    public String name;
    public String date;
    public String address;
    public Boolean hasGps;
    public String amount;
    public String type;

    public AddressEntry(String id, String name, String date, String address, Boolean hasGps, String amount, String type) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.address = address;
        this.hasGps = hasGps;
        this.amount = amount;
        this.type = type;
    }
}
