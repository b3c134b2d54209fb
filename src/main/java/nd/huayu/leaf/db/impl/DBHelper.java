/*
 * Static helpers for the JDBC layer. They check SQL text and placeholder counts, build time-based
 * ids, and derive table and column names from annotations. They also copy result-set columns into
 * object fields, check field values against @Check rule strings, and print debug lines. DBImpl
 * calls the checks and debug printing before running statements, and PORowMapper calls take for
 * each row. The only state shared across calls is the Random used for id suffixes.
 */
package nd.huayu.leaf.db.impl;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Random;

import nd.huayu.leaf.dao.annotation.Aliases;
import nd.huayu.leaf.dao.annotation.Check;
import nd.huayu.leaf.dao.annotation.DBSource;
import nd.huayu.leaf.dao.annotation.UUID;
import nd.huayu.leaf.dao.express.Params;
import nd.huayu.leaf.db.DBException;
import nd.huayu.leaf.util.PojoKit;
import nd.huayu.leaf.util.ReflectUtil;
import nd.huayu.leaf.util.StringUtil;
import nd.huayu.leaf.util.VerifyUtil;

class DBHelper {

	/**
	 * Anchored at both ends, and case-insensitive only through per-letter classes. It needs
	 * SELECT, whitespace, a select list, whitespace, FROM, whitespace and a tail. "select count(*)
	 * from t where a=?" matches, while text with leading spaces or with no FROM clause does not.
	 */
	static final String REGEX_QUERYSQL_VALID = "^([sS][eE][lL][eE][cC][tT])(\\s+[\\w!\\s\"#$%&'()*+,-./:;<=>?@\\[\\\\\\]^_`{|}~]+)(\\s+[fF][rR][oO][mM]\\s*)(\\s+[\\w\\s!\"#$%&'()*+,-./:;<=>?@\\[\\\\\\]^_`{|}~]+)$";
	/**
	 * Same prefix as the full pattern but with no tail and no end anchor, so it matches from
	 * SELECT through FROM and any spaces after it.
	 */
	static final String REGEX_QUERYSQL_REPLACE = "^([sS][eE][lL][eE][cC][tT])(\\s+[\\w!\\s\"#$%&'()*+,-./:;<=>?@\\[\\\\\\]^_`{|}~]+)(\\s+[fF][rR][oO][mM]\\s*)";

	/**
	 * 是否是合法的 QuerySQL
	 */
	static boolean isValidQuerySQL(String sql) {
		return sql.matches(REGEX_QUERYSQL_VALID);
	}

	/**
	 * 是否是合法的预备 SQL
	 */
	static boolean isValidPreparedSQL(String sql, Params params) {
		// A null SQL or null Params skips the check and counts as valid.
		if(sql != null && params != null) {
			// Counts every '?' character, including ones inside quoted literals. For "a=? and b=?"
			// the count is 2, which passes with two params and fails with three.
			int c = 0;
			for(int i = 0; i < sql.length(); i++) {
				if(sql.charAt(i) == '?') c++;
			}
			// SQL with no '?' at all passes whatever the Params size.
			if(c > 0 && c != params.size()) return false;
		}
		return true;
	}

	/**
	 * Shared by every genUUID call; it only supplies the random three-digit suffix.
	 */
	private static Random R = new Random();
	/**
	 * 生成 UUID
	 */
	static String genUUID() {
		// One clock reading is used for both the seconds and the millisecond part, so the two
		// agree.
		long ms = System.currentTimeMillis();
		// Sub-second time in microseconds, built from the millisecond remainder plus microseconds
		// from nanoTime. For ms ending in 500 and a nanoTime microsecond part of 42, us = 500042.
		long us = ms % 1000L * 1000L + System.nanoTime() % 1000000L / 1000L;
		// Adding 1048576 (0x100000) and dropping the first hex digit pads us to exactly five hex
		// digits: 500042 gives 0x17a14a, which becomes "7a14a". 256 plus nextInt(3840) lies in
		// 256..4095, so the suffix is always three hex digits.
		return Long.toHexString(ms / 1000L) + Long.toHexString(1048576L + us).substring(1) + Integer.toHexString(256 + R.nextInt(3840));
	}

	/**
	 * 得到 UUID 字段
	 */
	static Field getUUID(Field[] fields) {
		// Returns null when no field carries @UUID.
		Field field = null;
		for(Field f : fields) {
			if(f.getAnnotation(UUID.class) != null) {
				// A second @UUID field is rejected, so a class has at most one id field.
				if(field != null) throw new DBException("UUID not valid.");
				field = f;
			}
		}
		// The id field must be a String, since genUUID produces text.
		if(field != null && field.getType() != String.class) throw new DBException("UUID not valid.");
		return field;
	}

	/**
	 * 得到 表名
	 */
	static String getTableName(Class<?> clazz) {
		// Rejected classes raise IllegalArgumentException, not DBException.
		if(PojoKit.notPOJO(clazz)) throw new IllegalArgumentException(String.format("Class %s is not POJO.", clazz.getName()));
		Aliases aliases = clazz.getAnnotation(Aliases.class);
		// An @Aliases value replaces the simple class name as the table name.
		return aliases == null ? clazz.getSimpleName() : aliases.value();
	}

	/**
	 * 得到 Scheme+表名
	 */
	static String getSchemeAndTableName(Class<?> clazz) {
		String tableName = getTableName(clazz);
		DBSource dbSource = clazz.getAnnotation(DBSource.class);
		if(dbSource != null) {
			String scheme = dbSource.value();
			// With @DBSource("shop") on class User this gives "shop.User"; an empty value falls
			// back to the bare table name.
			if(!StringUtil.isEmpty(scheme)) return scheme + "." + tableName;
		}

		return tableName;
	}

	/**
	 * 得到 字段名
	 */
	static String getColumnName(Field field) {
		// The @Aliases value overrides the Java field name as the column name.
		if(field.getAnnotation(Aliases.class) == null) return field.getName();
		return field.getAnnotation(Aliases.class).value();
	}

	/**
	 * 是否是有效的值的类型
	 */
	static boolean isValidValueType(Class<?> c) {
		// void is excluded before the primitive test, because void.class also reports isPrimitive.
		if(c == void.class) return false;
		if(c.isPrimitive()) return true;
		if(c == Byte.class
				|| c == Short.class
				|| c == Integer.class
				|| c ==  Long.class
				|| c ==  Float.class
				|| c ==  Double.class
				|| c ==  BigInteger.class
				|| c ==  BigDecimal.class) return true;
		if(c == String.class
				|| c == StringBuilder.class
				|| c == StringBuffer.class) return true;
		// Only the java.sql date and time types count; java.util.Date is not accepted.
		if(c == Timestamp.class
				|| c == Date.class
				|| c == Time.class) return true;
		if(c == Boolean.class
				|| c == Character.class
				|| c ==  byte[].class) return true;
		return false;
	}

	/**
	 * 取
	 */
	static void take(Object po, Field[] fs, ResultSet rs) throws IllegalAccessException, SQLException {
		// Each field is read from the column named by its Java field name; @Aliases is not applied
		// here. Fields must be accessible, or IllegalAccessException reaches the caller.
		for(int i = 0; i < fs.length; i++) {
			Field f = fs[i];
			Class<?> c = f.getType();
			// Boxed wrapper fields use the primitive getters, so a SQL NULL arrives as 0 or false
			// rather than null. Types not listed fall through to getObject.
			if(c == boolean.class) f.setBoolean(po, rs.getBoolean(f.getName()));
			else if(c == byte.class) f.setByte(po, rs.getByte(f.getName()));
			else if(c == short.class) f.setShort(po, rs.getShort(f.getName()));
			else if(c == int.class) f.setInt(po, rs.getInt(f.getName()));
			else if(c == long.class) f.setLong(po, rs.getLong(f.getName()));
			else if(c == float.class) f.setFloat(po, rs.getFloat(f.getName()));
			else if(c == double.class) f.setDouble(po, rs.getDouble(f.getName()));
			else if(c == Boolean.class) f.set(po, rs.getBoolean(f.getName()));
			else if(c == Byte.class) f.set(po, rs.getByte(f.getName()));
			else if(c == Short.class) f.set(po, rs.getShort(f.getName()));
			else if(c == Integer.class) f.set(po, rs.getInt(f.getName()));
			else if(c == Long.class) f.set(po, rs.getLong(f.getName()));
			else if(c == Float.class) f.set(po, rs.getFloat(f.getName()));
			else if(c == Double.class) f.set(po, rs.getDouble(f.getName()));
			else if(c == String.class) f.set(po, rs.getString(f.getName()));
			else if(c == StringBuilder.class) {
				// A NULL column leaves the builder field null instead of wrapping an empty string.
				String s = rs.getString(f.getName());
				f.set(po, s == null ? null : new StringBuilder(s));
			} else if(c == StringBuffer.class) {
				String s = rs.getString(f.getName());
				f.set(po, s == null ? null : new StringBuffer(s));
			}
			else if(c == Timestamp.class) f.set(po, rs.getTimestamp(f.getName()));
			else if(c == Date.class) f.set(po, rs.getDate(f.getName()));
			else if(c == Time.class) f.set(po, rs.getTime(f.getName()));
			else if(c == byte[].class) f.set(po, rs.getBytes(f.getName()));
			else f.set(po, rs.getObject(f.getName()));
		}
	}

	/**
	 * 是否不合法
	 */
	static boolean invalid(Object po, Field[] fields) {
		// Returns true at the first field that breaks its rule, false when all pass. A malformed
		// rule, an unsupported field type, or a null value under a string-type rule throws
		// DBException instead.
		try {
			for(Field f : fields) {
				Check check = f.getAnnotation(Check.class);
				if(check != null) {
					Class<?> c = f.getType();
					String rule = check.value();
					// Rules are dash-separated: a kind, then optional arguments, such as
					// "int-1-100", "str-2-20" or "mail-required".
					String[] rules = rule.split("-");

					// The "int" kind accepts any of the twelve numeric primitive and wrapper
					// types, floating types included.
					if("int".equals(rules[0])) {
						Number n;
						if(c == byte.class
								|| c ==  Byte.class
								|| c == short.class
								|| c ==  Short.class
								|| c == int.class
								|| c ==  Integer.class
								|| c == long.class
								|| c ==  Long.class
								|| c == float.class
								|| c ==  Float.class
								|| c == double.class
								|| c ==  Double.class) {
							n = (Number) f.get(po);
						} else {
							throw new DBException("Field " + f.getName() + " check rule " + rule + " type " + c.getSimpleName() + " invalid.");
						}
						// "int-1-100" checks the range 1 to 100. "int-1" uses Double.MAX_VALUE as
						// the upper bound. Any other argument count throws.
						if(rules.length == 3) {
							if(VerifyUtil.outValue(n, Double.parseDouble(rules[1]), Double.parseDouble(rules[2]))) return true;
						} else if(rules.length == 2) {
							if(VerifyUtil.outValue(n, Double.parseDouble(rules[1]), Double.MAX_VALUE)) return true;
						} else {
							throw new DBException("Field " + f.getName() + " check rule " + rule + " invalid.");
						}
					} else if("timestamp".equals(rules[0])) {
						// A "timestamp" rule needs an int or Integer field and checks it against
						// 0..Integer.MAX_VALUE.
						if(c == int.class || c == Integer.class) {
							Number t = (Number) f.get(po);
							if(VerifyUtil.outValue(t, 0, Integer.MAX_VALUE)) return true;
						} else throw new DBException("Field " + f.getName() + " check rule " + rule + " type " + c.getSimpleName() + " invalid.");
					} else {
						Object o = f.get(po);
						// Unlike the numeric kinds, the text kinds reject a null value outright by
						// throwing.
						if(o == null) throw new DBException("Field " + f.getName() + " check rule " + rule + " value is null.");
						if(c == String.class
								|| c == StringBuilder.class
								|| c ==  StringBuffer.class
								|| c ==  Timestamp.class
								|| c ==  Date.class) {
							// Builder and date values are compared through their string form.
							String s = String.valueOf(o);
							switch (rules[0]) {
							case "uuid":
								if("".equals(s)) {
									// This continue moves on to the next field, so an empty "uuid"
									// value is accepted.
									continue;
								} else if(VerifyUtil.invalidUUID(s)) return true;
								break;
							case "str":
								// "str" must carry both length bounds; "str-5" throws.
								if(rules.length == 3) {
									if(VerifyUtil.outLength(s, Integer.parseInt(rules[1]), Integer.parseInt(rules[2]))) return true;
								} else throw new DBException("Field " + f.getName() + " check rule " + rule + " invalid.");
								break;
							case "account":
								if(VerifyUtil.invalidAccount(s)) return true;
								break;
							case "password":
								if(VerifyUtil.invalidPassword(s)) return true;
								break;
							case "datetime":
								// Without the "required" argument an empty string is accepted, and
								// only non-empty values are checked. The same pattern repeats for
								// the kinds below.
								if(rules.length > 1 && "required".equals(rules[1])) {
									if(VerifyUtil.invalidDateTime(s, null)) return true;
								} else {
									if(!"".equals(s) && VerifyUtil.invalidDateTime(s, null)) return true;
								}
								break;
							case "date":
								if(rules.length > 1 && "required".equals(rules[1])) {
									if(VerifyUtil.invalidDate(s)) return true;
								} else {
									if(!"".equals(s) && VerifyUtil.invalidDate(s)) return true;
								}
								break;
							case "ip":
								if(rules.length > 1 && "required".equals(rules[1])) {
									if(VerifyUtil.invalidIPv4(s)) return true;
								} else {
									if(!"".equals(s) && VerifyUtil.invalidIPv4(s)) return true;
								}
								break;
							case "mail":
								if(rules.length > 1 && "required".equals(rules[1])) {
									if(VerifyUtil.invalidEmail(s)) return true;
								} else {
									if(!"".equals(s) && VerifyUtil.invalidEmail(s)) return true;
								}
								break;
							case "url":
								if(rules.length > 1 && "required".equals(rules[1])) {
									if(VerifyUtil.invalidURL(s)) return true;
								} else {
									if(!"".equals(s) && VerifyUtil.invalidURL(s)) return true;
								}
								break;
							case "zip":
								if(rules.length > 1 && "required".equals(rules[1])) {
									if(VerifyUtil.invalidZipCode(s)) return true;
								} else {
									if(!"".equals(s) && VerifyUtil.invalidZipCode(s)) return true;
								}
								break;
							case "idcard":
								if(rules.length > 1 && "required".equals(rules[1])) {
									if(VerifyUtil.invalidIdCard(s)) return true;
								} else {
									if(!"".equals(s) && VerifyUtil.invalidIdCard(s)) return true;
								}
								break;
							case "phone":
								if(rules.length > 1 && "required".equals(rules[1])) {
									if(VerifyUtil.invalidTelPhone(s)) return true;
								} else {
									if(!"".equals(s) && VerifyUtil.invalidTelPhone(s)) return true;
								}
								break;
							case "mobile":
								if(rules.length > 1 && "required".equals(rules[1])) {
									if(VerifyUtil.invalidMobile(s)) return true;
								} else {
									if(!"".equals(s) && VerifyUtil.invalidMobile(s)) return true;
								}
								break;
							case "tel":
								if(rules.length > 1 && "required".equals(rules[1])) {
									// "tel" fails only when the value is neither a valid phone
									// number nor a valid mobile number.
									if(VerifyUtil.invalidTelPhone(s) && VerifyUtil.invalidMobile(s)) return true;
								} else {
									if(!"".equals(s) && VerifyUtil.invalidTelPhone(s) && VerifyUtil.invalidMobile(s)) return true;
								}
								break;
							case "qq":
								if(rules.length > 1 && "required".equals(rules[1])) {
									if(VerifyUtil.invalidQQ(s)) return true;
								} else {
									if(!"".equals(s) && VerifyUtil.invalidQQ(s)) return true;
								}
								break;
							default:
								// Any unknown kind throws, so a misspelled rule never passes
								// silently.
								throw new DBException("Field " + f.getName() + " check rule " + rule + " invalid.");
							}
						} else {
							throw new DBException("Field " + f.getName() + " check rule " + rule + " type " + c.getSimpleName() + " invalid.");
						}
					}
				}
			}
			return false;
		} catch (IllegalAccessException e) {
			// Reflection failures surface as DBException, keeping the checked exception out of
			// callers.
			throw new DBException("Fail to get field value", e);
		}
	}

	/**
	 * 得到debug输出字串
	 */
	static void debug(CharSequence sql, Params params) {
		// Prints straight to standard output; a null Params prints the SQL alone.
		System.out.println(sql + (params == null ? "" : " " + params.toString()));
	}
	/**
	 * 得到debug输出字串
	 */
	static void debug(CharSequence sql, Object[] params) {
		// Params.set needs a first value, so a placeholder is passed. The field named list is then
		// replaced by reflection with the array's values.
		Params p = Params.set("");
		ReflectUtil.set(p, "list", Arrays.asList(params));
		debug(sql, p);
	}
}
