/*
 * Reads the phone numbers from the device contacts provider into AddressBookBean entries for
 * display, normalising and de-duplicating the numbers.
 */
package com.quaveren.ata.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.quaveren.ata.module.bean.AddressBookBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 手机通讯录 (needs READ_CONTACTS)
 */
public class ContactsHelper {

    /**
     * Every phone number in the contacts with its contact's name, in the contacts' own sort
     * order; spaces and dashes are taken out of the numbers and each number appears once.
     */
    public static List<AddressBookBean> getSortContacts(Context context) {
        List<AddressBookBean> contacts = new ArrayList<>();
        // Holds the normalised numbers already taken, so a repeated number keeps only its first
        // occurrence in sort order.
        Set<String> numbers = new HashSet<>();
        ContentResolver resolver = context.getContentResolver();
        // Only name and number are read, so the column indices 0 and 1 below follow this order.
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = null;
        try {
            // Queries the phone data table, which has one row per number, so a contact with two
            // numbers yields two entries.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            // query may return null, and then the result is an empty list.
            if (cursor == null) {
                return contacts;
            }
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // Removes whitespace and dashes only, so + and parentheses stay. Example: "12
                // 34-56" becomes "123456".
                number = number.replaceAll("[\\s-]", "");
                if (!numbers.add(number)) {
                    continue;
                }
                // A row without a name uses its number as the name.
                contacts.add(new AddressBookBean(TextUtils.isEmpty(name) ? number : name, number, false));
            }
        } finally {
            // Runs on every path, including the early return and any exception thrown while
            // reading.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }
}
