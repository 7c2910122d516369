package com.evtalor.genkisushi;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.function.Function;

import org.junit.Test;

public class QueryMapTest {

    @Test
    public void queryMapsOfTheMenuItemAndSettingsScreens() {
        for (Function<String, Map<String, String>> getQueryMap : java.util.List.<Function<String, Map<String, String>>>of(
                MainViewController::getQueryMap, ItemViewController::getQueryMap, SettingsViewController::getQueryMap)) {
            Map<String, String> map = getQueryMap.apply("https://host/item/?v=3&iid=12&iid=13");
            assertEquals(2, map.size());
            assertEquals("3", map.get("v"));
            assertEquals("13", map.get("iid"));
            assertEquals("ab", getQueryMap.apply("session=ab&k=1").get("session"));
            assertEquals(Map.of("v", "", "iid", ""), getQueryMap.apply("https://host/item/?v&iid="));
            assertEquals(null, getQueryMap.apply("https://host/item/?").get("iid"));
        }
    }
}
