package cn.galvavex.mymedbanks.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;
import cn.galvavex.mymedbanks.greendao.manager.SearchDataManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the local copy of the phone book.
 */
public class CommonUtils {

    /**
     * Reads every number of the phone book, stores the list as the local phone contacts (replacing
     * the earlier copy) and returns it. Without READ_CONTACTS it reads and stores nothing and
     * returns an empty list.
     */
    public static List<SearchDetailData> syncContacts(Context context) {
        List<SearchDetailData> contacts = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return contacts;
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SearchDetailData contact = new SearchDetailData();
                contact.setRealname(cursor.getString(0));
                // "138 0013-8000" is kept as "13800138000", so a search by number finds it.
                contact.setPhone(cursor.getString(1).replaceAll("[\\s-]", ""));
                // Phone rows carry a colour resource id as text; the list adapters parse it back.
                contact.setBgColor(String.valueOf(R.color.defualt_color));
                contacts.add(contact);
            }
            cursor.close();
        }
        SearchDataManager.getInstance().savePhoneContacts(contacts);
        return contacts;
    }

    /**
     * Sorts the list in place by name in Chinese collation order (by pinyin) and returns it.
     */
    public static List<SearchDetailData> sortContacts(List<SearchDetailData> contacts) {
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(contacts, (a, b) -> collator.compare(a.getRealname(), b.getRealname()));
        return contacts;
    }
}
