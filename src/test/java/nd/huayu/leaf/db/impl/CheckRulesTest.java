/*
 * Tests DBHelper.invalid, which applies each given field's @Check rule to that field's value and
 * returns true when the value breaks the rule. Rules holds one annotated field per case. The
 * helper sets a single field and passes only that field, so each check sees one rule alone.
 * Unknown rule names, rules placed on a field type they do not accept, and null values throw
 * DBException instead of returning a result.
 */
package nd.huayu.leaf.db.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.sql.Timestamp;

import nd.huayu.leaf.dao.annotation.Check;
import nd.huayu.leaf.db.DBException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CheckRulesTest {

    /**
     * Only the field handed to invalid is checked, so the other fields can keep their default
     * values.
     */
    static class Rules {
        @Check("int-1-100")
        Integer range;
        @Check("int-1")
        long atLeast;
        @Check("timestamp")
        Integer time;
        @Check("str-1-4")
        String str;
        @Check("uuid")
        String uuid;
        @Check("account")
        String account;
        @Check("password")
        String password;
        @Check("datetime")
        String datetime;
        @Check("datetime")
        Timestamp stamp;
        @Check("date")
        String date;
        @Check("ip")
        String ip;
        @Check("mail")
        String mail;
        @Check("mail-required")
        String mailRequired;
        @Check("url")
        String url;
        @Check("zip")
        String zip;
        @Check("idcard")
        String idcard;
        @Check("phone")
        String phone;
        @Check("mobile")
        String mobile;
        @Check("tel")
        String tel;
        @Check("qq")
        String qq;
        @Check("colour")
        String unknown;
        @Check("int-1")
        String notNumber;
        @Check("mail")
        Integer notText;
    }

    /**
     * Checks one field of Rules holding the value.
     */
    static boolean invalid(String name, Object value) throws ReflectiveOperationException {
        Rules rules = new Rules();
        Field f = Rules.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(rules, value);
        // Passing only f applies just that field's rule; true means the value was refused.
        return DBHelper.invalid(rules, new Field[]{f});
    }

    /**
     * Each row gives a field, a value expected to pass and one expected to fail. For example,
     * str-1-4 takes "abcd" (4 characters) but not "abcde" (5). The date rule refuses 2023-02-29
     * because 2023 is not a leap year, while 2024-02-29 passes.
     */
    @ParameterizedTest
    @CsvSource({
            "str, abcd, abcde",
            "uuid, 17f2a3b4c5d6e7f8, 17F2A3B4C5D6E7F8",
            "account, user_01, 1user",
            "password, p@ss-w0rd, pass word",
            "datetime, 2024-02-29 10:00:00, 2024-02-30 10:00:00",
            "date, 2024-02-29, 2023-02-29",
            "ip, 192.168.0.255, 192.168.0.256",
            "mail, a.b@example.cn, a.b@example",
            "url, https://example.cn/a?b=c, mailto://",
            "zip, 100080, 10008",
            "idcard, 11010519491231002X, 110105194912310021Y",
            "phone, 010-12345678, 010-123456",
            "mobile, 13812345678, 12812345678",
            "tel, 13812345678, 1381234567",
            "qq, 10001, 01234"})
    void eachRulePassesAGoodValueAndRefusesABadOne(String name, String good, String bad) throws ReflectiveOperationException {
        // The value is the failure message, so a failing row shows which input broke.
        assertFalse(invalid(name, good), good);
        assertTrue(invalid(name, bad), bad);
    }

    @Test
    void numberRulesAndTimestampForm() throws ReflectiveOperationException {
        // The upper bound is inclusive: 100 passes under int-1-100 and 0 fails.
        assertFalse(invalid("range", 100));
        assertTrue(invalid("range", 0));
        // int-1 sets only a lower bound, so Long.MAX_VALUE passes.
        assertFalse(invalid("atLeast", Long.MAX_VALUE));
        assertTrue(invalid("atLeast", 0L));
        // The timestamp rule on an Integer accepts 0 but refuses -1.
        assertFalse(invalid("time", 0));
        assertTrue(invalid("time", -1));
        // The datetime rule also accepts a Timestamp value, including fractional seconds.
        assertFalse(invalid("stamp", Timestamp.valueOf("2024-01-02 03:04:05.6")));
    }

    @Test
    void emptyValuesPassUnlessRequired() throws ReflectiveOperationException {
        // An empty string passes a rule unless the rule ends in -required, or, as with str-1-4,
        // demands a minimum length.
        assertFalse(invalid("mail", ""));
        assertTrue(invalid("mailRequired", ""));
        assertFalse(invalid("uuid", ""));
        assertTrue(invalid("str", ""));
    }

    @Test
    void anUnknownRuleOrAFieldTypeThatTheRuleDoesNotTakeThrows() {
        // An unknown rule, int on a String, mail on an Integer, and a null value all throw, though
        // an empty mail passes.
        assertThrows(DBException.class, () -> invalid("unknown", "red"));
        assertThrows(DBException.class, () -> invalid("notNumber", "1"));
        assertThrows(DBException.class, () -> invalid("notText", 1));
        assertThrows(DBException.class, () -> invalid("mail", null));
    }

}
