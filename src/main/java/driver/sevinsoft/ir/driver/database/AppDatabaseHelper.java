/*
 * Defines the local SQLite database. SQLiteOpenHelper calls onCreate to build eight tables when
 * the database file is new, and calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION. Upgrading drops every table and rebuilds the schema, so all locally stored
 * rows are discarded rather than migrated. DataAccess opens the database through this helper and
 * relies on the table and column names created here.
 */
package driver.sevinsoft.ir.driver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dbuser";
    /**
     * Raising this number, for example from 8 to 9, is what makes onUpgrade run on devices that
     * already have the database.
     */
    private static final int DATABASE_VERSION = 9;

    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Columns declared INTEGER PRIMARY KEY alias the rowid; DataAccess supplies these IDs on
        // insert, so a repeated ID makes that insert fail.
        sQLiteDatabase.execSQL("CREATE TABLE tblmoshtari (id_moshtari INTEGER PRIMARY KEY , cart_moshtari TEXT, name_moshtari TEXT, date_moshtari TEXT, date_daryaft_moshtari TEXT, adress_moshtari TEXT, tel_moshtari TEXT, mobail_moshtari TEXT, gps_a_moshtari TEXT, gps_b_moshtari TEXT, tozihat_moshtari TEXT, id_vaziyat_moshtari INTEGER, id_sabt_moshtari INTEGER, id_karmand_moshtari INTEGER, service_moshtari TEXT, emza_moshtari TEXT, service_edit_moshtari INTEGER, update_moshtari INTEGER, price_moshtari INTEGER, takhfif_moshtari INTEGER, idmoshtari_moshtari INTEGER, order_idmanagers INTEGER, qr_idmanagers TEXT, insurance_moshtari INTEGER, arrange_moshtari TEXT, type_moshtari INTEGER )");
        sQLiteDatabase.execSQL("CREATE TABLE tblkhadamat (id_khadamat INTEGER PRIMARY KEY , id_category_khadamat TEXT, titr_daste_khadamat TEXT, titr_khadamat TEXT, price_khadamat TEXT, city_khadamat TEXT, type_khadamat INTEGER )");
        sQLiteDatabase.execSQL("CREATE TABLE tblcategory (id_category INTEGER PRIMARY KEY , titr_category TEXT , id_admin INTEGER )");
        sQLiteDatabase.execSQL("CREATE TABLE tblfactor (id_factor INTEGER PRIMARY KEY AUTOINCREMENT, id_moshtari_factor INTEGER, id_khamat_factor INTEGER, metraz_factor INTEGER, tedad_factor INTEGER, tozihat_factor TEXT, update_factor INTEGER, id_servier_factor INTEGER, price_factor INTEGER, date_factor TEXT, barcode_factor TEXT )");
        sQLiteDatabase.execSQL("CREATE TABLE tblpardakht (id_pardakht INTEGER PRIMARY KEY , titlr_pardakht TEXT, mabligh_pardakht TEXT, date_pardakht TEXT )");
        // tblpay is keyed by the pair (id_pay, date_pay), so the same id_pay may appear once for
        // each distinct date_pay.
        sQLiteDatabase.execSQL("CREATE TABLE tblpay (id_pay INTEGER , id_moshtari_pay INTEGER , id_pardakht_pay INTEGER , price_pay TEXT , date_pay INTEGER , cart_pay TEXT , reference_pay TEXT  , CONSTRAINT pk_PersonID PRIMARY KEY (id_pay,date_pay))");
        // tblstatus is keyed by status_barcode, so there is at most one status row per barcode.
        sQLiteDatabase.execSQL("CREATE TABLE tblstatus (status_id_farsh INTEGER , status_id_service INTEGER, status_txt_service TEXT, status_date_service TEXT, status_barcode TEXT PRIMARY KEY , status_update INTEGER )");
        // tblclient is keyed by (client_user, client_url_api), giving one row per user and API
        // address pair.
        sQLiteDatabase.execSQL("CREATE TABLE tblclient (client_id INTEGER , client_name TEXT , client_user TEXT , client_pass TEXT, client_url_api TEXT, client_url_domein TEXT, client_access TEXT , CONSTRAINT client_PersonID PRIMARY KEY (client_user,client_url_api))");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS tblmoshtari");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS tblkhadamat");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS tblcategory");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS tblfactor");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS tblpardakht");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS tblpay");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS tblstatus");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS tblclient");
        // onCreate runs after the drops so the rebuilt schema matches a fresh install exactly.
        onCreate(sQLiteDatabase);
    }
}
