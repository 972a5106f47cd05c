/*
 * Stores phone contacts in the phone_contact table of the search.db SQLite file and reads them
 * back. Each public call opens its own DbHelper on the application context from x.app() and closes
 * it before returning, so no connection is kept between calls. Only realname, phone and bg_color
 * are written, so every other SearchDetailData field reads null or 0 after loading.
 */
package cn.galvavex.mymedbanks.greendao.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * The phone book kept on the device, in SQLite, for the phone contact list and the local part of
 * the contact search.
 */
public class SearchDataManager {

    private static final String TABLE = "phone_contact";
    private static SearchDataManager instance;

    /**
     * Creates the instance on first use; the class keeps no other state.
     */
    public static SearchDataManager getInstance() {
        if (instance == null) {
            instance = new SearchDataManager();
        }
        return instance;
    }

    /**
     * Replaces the stored phone contacts with the given ones.
     */
    public void savePhoneContacts(List<SearchDetailData> contacts) {
        SQLiteOpenHelper helper = new DbHelper(x.app());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and the inserts share one transaction: if any step throws, endTransaction
        // runs without setTransactionSuccessful, everything rolls back and the old rows stay.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (SearchDetailData contact : contacts) {
                ContentValues values = new ContentValues();
                values.put("realname", contact.getRealname());
                values.put("phone", contact.getPhone());
                values.put("bg_color", contact.getBgColor());
                // insert returns -1 for a row it cannot write instead of throwing, so such a row
                // is skipped while the rest commit.
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    /**
     * Every stored phone contact, in the order stored; empty when there is none.
     */
    public List<SearchDetailData> getPhoneContacts() {
        return query(null, null);
    }

    /**
     * The stored phone contacts whose name or number contains the keyword.
     */
    public List<SearchDetailData> searchByKeyword(String keyword) {
        // The keyword is bound, not spliced into the SQL, but % and _ inside it still act as LIKE
        // wildcards; SQLite's LIKE also ignores ASCII case, so "ab" matches "Abc".
        String pattern = "%" + keyword + "%";
        return query("realname LIKE ? OR phone LIKE ?", new String[]{pattern, pattern});
    }

    private List<SearchDetailData> query(String selection, String[] selectionArgs) {
        List<SearchDetailData> contacts = new ArrayList<>();
        SQLiteOpenHelper helper = new DbHelper(x.app());
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"realname", "phone", "bg_color"},
                selection, selectionArgs, null, null, "_id");
        while (cursor.moveToNext()) {
            SearchDetailData contact = new SearchDetailData();
            // Columns are read by index, so 0, 1 and 2 must follow the order of the projection
            // above.
            contact.setRealname(cursor.getString(0));
            contact.setPhone(cursor.getString(1));
            contact.setBgColor(cursor.getString(2));
            contacts.add(contact);
        }
        cursor.close();
        helper.close();
        return contacts;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "search.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, realname TEXT, phone TEXT, bg_color TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
