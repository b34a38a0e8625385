/*
 * Holds the title, description and image URL that ItemAdapter puts into each row.
 */
package driver.sevinsoft.ir.driver.listing;

public class ListItem {
    String title;
    String description;
    String imageUrl;

    public ListItem(String title, String description, String cost, String imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }
}
