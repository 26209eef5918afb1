/*
 * Checks the texts that I18nServiceImpl serves from the lang and i18n tables. Rows for app1 are
 * expected to win over rows with no app, and rows of other apps are ignored. With arguments, text
 * is formatted in MessageFormat style, where a doubled quote becomes one quote; without arguments
 * the raw pattern comes back. Both languages are listed.
 */
package com.aldetia.main.i18n.service;

import static org.junit.Assert.*;

import com.aldetia.db.jdbc.JdbcDao;
import com.aldetia.main.MainDb;
import com.aldetia.main.i18n.model.Lang;

import java.util.List;

import org.junit.Test;

public class I18nServiceImplTest {

    @Test
    public void textsOfThisAppFromTheDatabase() {
        JdbcDao j = MainDb.create();
        MainDb.row(j, "lang", "en", "English");
        MainDb.row(j, "lang", "de", "Deutsch");
        MainDb.row(j, "i18n", "en", "hi", "Hello {0}", null);
        MainDb.row(j, "i18n", "en", "hi", "Hi {0}, ''{1}''", "app1");
        MainDb.row(j, "i18n", "de", "hi", "Hallo {0}", null);
        MainDb.row(j, "i18n", "de", "bye", "Tschuess", null);
        MainDb.row(j, "i18n", "en", "bye", "Bye", "app2");
        // All rows are inserted before the service is built and initialized.
        I18nService s = MainDb.i18nService(j);
        // Without arguments the pattern comes back unformatted, doubled quotes included.
        assertEquals("Hi {0}, ''{1}''", s.getText("hi", "en"));
        assertEquals("Hi Tom, 'x'", s.getText("hi", new Object[] {"Tom", "x"}, "en"));
        assertEquals("Hallo Tom", s.getText("hi", new Object[] {"Tom"}, "de"));
        // The only English bye belongs to app2, so both lookups give null.
        assertNull(s.getText("bye", "en"));
        assertNull(s.getText("bye", new Object[0], "en"));
        assertEquals("bye", s.getKeyByValue("Tschuess"));
        // The reverse lookup also ignores app2's row.
        assertNull(s.getKeyByValue("Bye"));
        List<Lang> langs = s.getSupportedLanguages();
        assertEquals(2, langs.size());
        // The order of the languages is not fixed, so Deutsch is found by its code.
        assertEquals("Deutsch", langs.get(0).getCode().equals("de") ? langs.get(0).getName() : langs.get(1).getName());
    }
}
