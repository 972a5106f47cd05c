/*
 * Saves three contacts through the SearchDataManager singleton and checks which of them a keyword
 * finds, matched against name or phone number.
 */
package cn.galvavex.mymedbanks.greendao.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.x;

@RunWith(RoboRunner.class)
@Config(application = Application.class)
public class SearchDataManagerTest {

    @Test
    public void keywordFindsStoredContactsByNameOrNumberOnly() {
        // The xUtils runtime is initialised with the test application before the manager is first
        // obtained.
        x.Ext.init(RuntimeEnvironment.getApplication());
        SearchDataManager manager = SearchDataManager.getInstance();
        manager.savePhoneContacts(Arrays.asList(contact("张三", "13800138000"), contact("李四", "13900139000"),
                contact("张小明", "13700137000")));

        // "张" is in two of the names, and they come back in the order they were saved.
        assertEquals(Arrays.asList("张三", "张小明"), names(manager.searchByKeyword("张")));
        // "0139" occurs only inside 13900139000, so a part of a number matches as well.
        assertEquals(Arrays.asList("李四"), names(manager.searchByKeyword("0139")));
        // With no match the result is an empty list.
        assertEquals(0, manager.searchByKeyword("王").size());
    }

    private static SearchDetailData contact(String name, String phone) {
        SearchDetailData contact = new SearchDetailData();
        contact.setRealname(name);
        contact.setPhone(phone);
        return contact;
    }

    private static List<String> names(List<SearchDetailData> contacts) {
        List<String> names = new ArrayList<>();
        for (SearchDetailData contact : contacts) {
            names.add(contact.getRealname());
        }
        return names;
    }
}
