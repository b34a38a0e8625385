/*
 * Wraps the local SQLite database with helpers that insert rows into specific tables, count rows,
 * and read single cells by row and column index. open must be called before any other method,
 * because database stays null until it fetches a writable handle from AppDatabaseHelper; close
 * releases it through the helper. Each read helper runs a fresh query, moves to the requested row
 * and closes the cursor before returning, so reading N rows runs N queries. Several queries are
 * limited to the employee id captured at construction. Most splice caller text directly into the
 * SQL, so table names and where clauses must be valid SQLite syntax.
 */
package driver.sevinsoft.ir.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import driver.sevinsoft.ir.driver.MenuActivity;

public class DataAccess {

    /**
     * Null until open runs; every query and insert method dereferences it.
     */
    private SQLiteDatabase database;

    private AppDatabaseHelper dbHelper;

    /**
     * Copied from MenuActivity.driverId once, in the constructor; a later change to that field is
     * not seen by this instance.
     */
    private int employeeId;

    public DataAccess(Context context) {
        this.dbHelper = new AppDatabaseHelper(context);

        this.employeeId = MenuActivity.driverId;
    }

    /**
     * SELECT rowid,* puts rowid at column 0, so the table's first column is index 1. A row beyond
     * the result, including any row when nothing matches, leaves the cursor off every row, and
     * getString then throws.
     */
    public String getCellWhere(int row, int column, String tableName, String whereClause) {
        Cursor cursor = this.database.rawQuery("SELECT rowid,* FROM " + tableName + " WHERE " + whereClause, null);
        cursor.moveToPosition(row);
        String value = cursor.getString(column);
        cursor.close();
        return value;
    }

    public void insertStatus(int statusIdFarsh, int statusIdService,
                             String statusTxtService, String statusDateService,
                             String statusBarcode, int statusUpdate) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("status_id_farsh", statusIdFarsh);

        contentValues.put("status_id_service", statusIdService);
        contentValues.put("status_txt_service", statusTxtService);
        contentValues.put("status_date_service", statusDateService);
        contentValues.put("status_barcode", statusBarcode);
        contentValues.put("status_update", statusUpdate);

        // insert reports a constraint conflict by returning -1 instead of throwing, and the result
        // is not read here, so a second row with an existing status_barcode is not stored.
        this.database.insert("tblstatus", "status_id_farsh", contentValues);
    }

    public int updateRows(String tableName, ContentValues values, String whereClause) {
        // whereArgs is null, so whereClause must carry its values inline; the result is the number
        // of rows changed, which is 0 when nothing matched.
        return this.database.update(tableName, values, whereClause, null);
    }

    public int countKhadamatWhere(String whereClause) {
        // Because of the INNER JOIN, a tblkhadamat row whose id_category_khadamat has no matching
        // tblcategory row is not counted.
        Cursor cursor = this.database.rawQuery("SELECT * FROM tblkhadamat INNER JOIN tblcategory ON tblkhadamat.id_category_khadamat=tblcategory.id_category where " + whereClause, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void insertCategory(int adminId, String categoryId, String titrCategory) {
        ContentValues values = new ContentValues();
        // categoryId is text bound to an INTEGER PRIMARY KEY column; SQLite converts numeric text
        // such as "12" to the integer 12, and a non-numeric value makes the insert fail.
        values.put("id_category", categoryId);
        values.put("titr_category", titrCategory);
        values.put("id_admin", adminId);

        this.database.insert("tblcategory", "id_category", values);
    }

    public void insertClient(Integer clientId, String clientName, String clientUser, String clientPass,
                             String clientUrlApi, String clientUrlDomein, String clientAccess) {

        ContentValues values = new ContentValues();

        values.put("client_id", clientId);
        values.put("client_name", clientName);
        values.put("client_user", clientUser);
        values.put("client_pass", clientPass);
        values.put("client_url_api", clientUrlApi);
        values.put("client_url_domein", clientUrlDomein);
        values.put("client_access", clientAccess);

        // The key is client_user together with client_url_api, so inserting the same pair a second
        // time is rejected and the first row stays.
        this.database.insert("tblclient", "client_id", values);
    }

    public void close() {
        // Closing the helper also closes the database it handed out, so open must be called again
        // before further use.
        this.dbHelper.close();
    }

    public int countRows(String tableName) {
        Cursor cursor = this.database.rawQuery("SELECT * FROM " + tableName, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * Counts this employee's rows with the given id_vaziyat_moshtari. This is the same row set
     * that getOrderedCell indexes for that status, so the count bounds the row argument there.
     */
    public int countByStatus(String tableName, int status) {
        Cursor cursor = this.database.rawQuery(
                "SELECT * FROM " + tableName + " WHERE id_karmand_moshtari=" + this.employeeId + " and id_vaziyat_moshtari=" + status
                , null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    public int countJoined(String first, String join , String on , String whereClause) {
        // on and whereClause are raw SQL fragments; for example, on "a.x=b.y" with whereClause "1"
        // counts every joined row.
        Cursor cursor = this.database.rawQuery("SELECT * FROM " + first + " JOIN " + join + " ON " + on + " where " + whereClause, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }



    public int countDoubleJoined(String columns, String table, String firstOn, String firstJoin, String secondOn, String secondJoin, String whereClause) {
        // columns only shapes the result; the count depends only on the joins and whereClause.
        Cursor cursor = this.database.rawQuery("SELECT " + columns + " FROM " + table + " INNER JOIN " + firstJoin + " ON " + firstOn + " INNER JOIN " + secondJoin + " ON " + secondOn + " where " + whereClause, null);
        int count = cursor.getCount();
        cursor.close();
        return count;

    }

    public int countForEmployee(String tableName, String whereClause) {
        // whereClause is ANDed with the employee filter, so it must be a complete condition; "1"
        // adds no extra filter.
        Cursor cursor = this.database.rawQuery("SELECT * FROM " + tableName + " WHERE id_karmand_moshtari=" + this.employeeId + " and " + whereClause, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int countWhere(String tableName, String where) {
        Cursor cursor = this.database.rawQuery("SELECT * FROM " + tableName + " WHERE " + where, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public boolean deleteWhere(String table, String identifier, String id) {
        // identifier is spliced in as the column name and id is bound to the ? placeholder, so id
        // needs no quoting; true means at least one row was removed.
        return this.database.delete(table, identifier + "=?", new String[]{id}) > 0;
    }

    public void insertFactor(int id_moshtari, int id_khadamat,
                             long metraz, long tedad, String tozihat,
                             int update, long price, String barcode) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("id_moshtari_factor", id_moshtari);
        contentValues.put("id_khamat_factor", id_khadamat);
        contentValues.put("metraz_factor", metraz);
        contentValues.put("tedad_factor", tedad);
        contentValues.put("tozihat_factor", tozihat);
        contentValues.put("update_factor", update);
        contentValues.put("price_factor", price);
        // Stores whole seconds since the epoch as text, so 5999 ms becomes "5". id_servier_factor
        // is not set and stays NULL, and id_factor comes from AUTOINCREMENT.
        contentValues.put("date_factor", (System.currentTimeMillis() / 1000) + "");
        contentValues.put("barcode_factor", barcode);

        this.database.insert("tblfactor", "id_moshtari_factor", contentValues);

    }

    /**
     * Writes the same row as insertFactor, but adds a service id and stores the caller's date
     * string unchanged instead of the current time.
     */
    public void insertFactorWithService(int id_moshtari, int id_khadamat,
                                        long metraz, long tedad, String tozihat,
                                        int update,
                                        int serviceId,
                                        long price,
                                        String date,
                                        String barcode) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("id_moshtari_factor", id_moshtari);
        contentValues.put("id_khamat_factor", id_khadamat);
        contentValues.put("metraz_factor", metraz);
        contentValues.put("tedad_factor", tedad);
        contentValues.put("tozihat_factor", tozihat);
        contentValues.put("update_factor", update);
        contentValues.put("id_servier_factor", serviceId);
        contentValues.put("price_factor", price);
        contentValues.put("date_factor", date);
        contentValues.put("barcode_factor", barcode);

        this.database.insert("tblfactor", "id_moshtari_factor", contentValues);
    }


    public void insertKhadamat(String id_khadamat, String id_category, String titr_daste_khadamat,
                               String titr_khadamat, String price,  String city,int type) {

        ContentValues values = new ContentValues();
        values.put("id_khadamat", id_khadamat);
        values.put("id_category_khadamat", id_category);
        values.put("titr_daste_khadamat", titr_daste_khadamat);
        values.put("titr_khadamat", titr_khadamat);
        values.put("price_khadamat", price);
        values.put("city_khadamat", city);
        values.put("type_khadamat", type);

        this.database.insert("tblkhadamat", "id_khadamat", values);
    }

    public void insertCustomer(
            int id_Moshtari,
            String cart_moshtari,
            String name_moshtari,
            String date_moshtari,
            String date_daryaft_moshtari,
            String adress_moshtari,
            String tel_moshtari,
            String mobail_moshtari,
            String gps_a_moshtari,
            String gps_b_moshtari,
            String tozihat_moshtari,
            int id_vaziyat_moshtari,
            int id_sabt_moshtari,
            int id_karmand_moshtari,
            int update_moshtari,
            String service_moshtari,
            int service_edit_moshtari,
            int price_moshtari,
            String emza_moshtari,
            int takhfif_moshtari,
            int moshtari_idmanagers,
            int order_idmanagers,
            String qr_idmanagers,
            int arrange_moshtari,
            int type_moshtari
    ) {

        ContentValues values = new ContentValues();
        values.put("id_moshtari", id_Moshtari);
        values.put("cart_moshtari", cart_moshtari);
        values.put("name_moshtari", name_moshtari);
        values.put("date_moshtari", date_moshtari);
        values.put("date_daryaft_moshtari", date_daryaft_moshtari);
        values.put("adress_moshtari", adress_moshtari);
        values.put("tel_moshtari", tel_moshtari);
        values.put("mobail_moshtari", mobail_moshtari);
        values.put("gps_a_moshtari", gps_a_moshtari);
        values.put("gps_b_moshtari", gps_b_moshtari);
        values.put("tozihat_moshtari", tozihat_moshtari);
        values.put("id_vaziyat_moshtari", id_vaziyat_moshtari);
        values.put("id_sabt_moshtari", id_sabt_moshtari);
        values.put("id_karmand_moshtari", id_karmand_moshtari);
        values.put("emza_moshtari", emza_moshtari);
        values.put("update_moshtari", update_moshtari);
        values.put("service_edit_moshtari", service_edit_moshtari);
        values.put("service_moshtari", service_moshtari);
        values.put("price_moshtari", price_moshtari);
        values.put("takhfif_moshtari", takhfif_moshtari);
        // The moshtari_idmanagers argument fills the idmoshtari_moshtari column.
        values.put("idmoshtari_moshtari", moshtari_idmanagers);
        values.put("order_idmanagers", order_idmanagers);
        values.put("qr_idmanagers", qr_idmanagers);
        // insurance_moshtari is always written as 0, whatever the caller passes.
        values.put("insurance_moshtari", 0);
        // arrange_moshtari is an int here but the column is TEXT, so it is stored as text such as
        // "10"; getOrderedCell casts it back to sort numerically.
        values.put("arrange_moshtari", arrange_moshtari);
        values.put("type_moshtari", type_moshtari);

        // id_moshtari is the primary key, so inserting an id that already exists returns -1 and
        // leaves the stored row unchanged.
        this.database.insert("tblmoshtari", "id_moshtari", values);


    }

    public void clearTable(String table) {
        // Removes every row but keeps the table; AUTOINCREMENT counters in sqlite_sequence are not
        // reset, so later tblfactor ids keep rising.
        this.database.execSQL("delete from " + table);
    }

    public void open() {
        this.database = this.dbHelper.getWritableDatabase();
    }

    public Cursor query(String sql, String... args) {
        // args are bound in order to ? placeholders; the caller owns the returned cursor and must
        // close it.
        return this.database.rawQuery(sql, args);
    }

    public void insertPayment(int id, String title, String amount, String date) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_pardakht", id);
        contentValues.put("titlr_pardakht", title);
        contentValues.put("mabligh_pardakht", amount);
        contentValues.put("date_pardakht", date);
        this.database.insert("tblpardakht", "id_pardakht", contentValues);
    }

    public void insertPay(int id, String customerId, String paymentTypeId, String price, String date, String cardNumber, String reference) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_pay", id);
        contentValues.put("id_moshtari_pay", customerId);
        contentValues.put("id_pardakht_pay", paymentTypeId);
        contentValues.put("cart_pay", cardNumber);
        contentValues.put("reference_pay", reference);
        contentValues.put("price_pay", price);
        // date is text bound to the INTEGER date_pay column, so numeric text is stored as an
        // integer; together with id_pay it forms the row key.
        contentValues.put("date_pay", date);
        this.database.insert("tblpay", "id_pardakht_pay", contentValues);
    }


    /**
     * Same as getCellWhere without a filter. getCell(2, 1, "tblpardakht") reads id_pardakht of the
     * third row, because rowid is at index 0. Without ORDER BY, the row order is whatever SQLite
     * returns.
     */
    public String getCell(int row,int column,String tableName)
    {
        Cursor cursor = this.database.rawQuery("SELECT rowid,* FROM " + tableName,null);

        cursor.moveToPosition(row);

        String value = cursor.getString(column);
        cursor.close();
        return value;
    }

    public String getOrderedCell(int row,int column,String tableName,int status)
    {
        Cursor cursor = this.database.rawQuery(
                "SELECT rowid,* FROM " + tableName +
                        " WHERE id_karmand_moshtari=" + this.employeeId +
                        " and id_vaziyat_moshtari="+status+
                        " ORDER BY CAST(arrange_moshtari AS INTEGER) ASC" ,null);

        cursor.moveToPosition(row);

        String value = cursor.getString(column);
        cursor.close();
        return value;
    }

    public String getJoinedCell(int row, int column, String first, String join, String on, String whereClause) {
        // Uses SELECT * without rowid, so column 0 is the first column of first, and the joined
        // table's columns follow.
        Cursor cursor = this.database.rawQuery("SELECT * FROM " + first + " JOIN " + join + " ON " + on + " where " + whereClause,null);

        cursor.moveToPosition(row);

        String value = cursor.getString(column);
        cursor.close();
        return value;
    }

    public String getDoubleJoinedCell(int row, int column, String columns, String table, String firstOn, String firstJoin, String secondOn, String secondJoin, String whereClause) {
        Cursor cursor = this.database.rawQuery("SELECT " + columns + " FROM " + table + " INNER JOIN " + firstJoin + " ON " + firstOn + " INNER JOIN " + secondJoin + " ON " + secondOn + " where " + whereClause, null);

        cursor.moveToPosition(row);

        String value = cursor.getString(column);
        cursor.close();
        return value;
    }

    public String getKhadamatCell(int row,int column,String where)
    {
        // tblkhadamat columns come first: indices 0 to 6 run from id_khadamat to type_khadamat,
        // then 7 is id_category, 8 is titr_category and 9 is id_admin.
        Cursor cursor = this.database.rawQuery(
                "SELECT * FROM tblkhadamat JOIN tblcategory ON tblkhadamat.id_category_khadamat=tblcategory.id_category where "+ where
                ,null);

        cursor.moveToPosition(row);

        String value = cursor.getString(column);
        cursor.close();
        return value;
    }
    public String sumColumn(String column,String tableName,String where)
    {
        // SUM always yields one row; when nothing matches its value is SQL NULL, so getString
        // gives null rather than "0". For example, sums of 1500 and 2500 come back as "4000".
        String query = "SELECT SUM( " + column + " ) FROM " + tableName + " WHERE " + where;
        Cursor cursor = this.database.rawQuery(query,null);

        cursor.moveToPosition(0);

        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    public String getEmployeeCell(int row,int column,String tableName,String where)
    {
        // Combines the employee filter of countForEmployee with the rowid-first layout of getCell,
        // so index 0 is rowid.
        String query = "SELECT rowid,* FROM " + tableName +" WHERE id_karmand_moshtari=" + this.employeeId +" and "+where ;
        Cursor cursor = this.database.rawQuery(query,null);

        cursor.moveToPosition(row);

        String value = cursor.getString(column);
        cursor.close();
        return value;
    }

}
