package driver.sevinsoft.ir.driver.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

    @Test
    public void storesAnOrderWithItsLinesAndPaymentsInDbuser() {
        SQLiteDatabase db = new AppDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues order = new ContentValues();
        order.put("id_moshtari", 501);
        order.put("name_moshtari", "Customer");
        order.put("id_vaziyat_moshtari", 2);
        order.put("id_karmand_moshtari", 7);
        db.insert("tblmoshtari", null, order);
        ContentValues line = new ContentValues();
        line.put("id_moshtari_factor", 501);
        line.put("price_factor", 120000);
        db.insert("tblfactor", null, line);
        db.insert("tblfactor", null, line);
        ContentValues pay = new ContentValues();
        pay.put("id_pay", 1);
        pay.put("id_moshtari_pay", 501);
        pay.put("price_pay", "50000");
        pay.put("date_pay", 1);
        db.insert("tblpay", null, pay);

        Cursor referred = db.rawQuery("SELECT * FROM tblmoshtari WHERE id_karmand_moshtari=7 and id_vaziyat_moshtari=2", null);
        assertEquals(1, referred.getCount());
        Cursor lines = db.rawQuery("SELECT sum(price_factor) FROM tblfactor WHERE id_moshtari_factor=501", null);
        lines.moveToFirst();
        assertEquals(240000, lines.getInt(0));
        assertEquals(1, db.rawQuery("SELECT * FROM tblpay WHERE id_moshtari_pay=501", null).getCount());
    }
}
