package nd.huayu.leaf.util;

import java.lang.reflect.Field;

import nd.huayu.leaf.LeafException;

/**
 * Field access by reflection, private and {@code final} instance fields included.
 */
public class ReflectUtil {

	/**
	 * Finds the declared field in the object's class or a superclass.
	 */
	static Field field(Object o, String name) {
		for(Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// Look in the superclass.
			}
		}
		throw new LeafException("Field " + name + " is not found in " + o.getClass().getName() + ".");
	}

	/**
	 * @param o    Object.
	 * @param name Field name.
	 * @return Field value.
	 */
	public static Object get(Object o, String name) {
		return get(o, field(o, name));
	}

	/**
	 * @param o Object.
	 * @param f Field.
	 * @return Field value.
	 */
	public static Object get(Object o, Field f) {
		try {
			f.setAccessible(true);
			return f.get(o);
		} catch (IllegalAccessException | RuntimeException e) {
			throw new LeafException("Fail to get field " + f.getName() + ".", e);
		}
	}

	/**
	 * @param o     Object.
	 * @param name  Field name.
	 * @param value New value.
	 */
	public static void set(Object o, String name, Object value) {
		set(o, field(o, name), value);
	}

	/**
	 * @param o     Object.
	 * @param f     Field.
	 * @param value New value.
	 */
	public static void set(Object o, Field f, Object value) {
		try {
			f.setAccessible(true);
			f.set(o, value);
		} catch (IllegalAccessException | RuntimeException e) {
			throw new LeafException("Fail to set field " + f.getName() + ".", e);
		}
	}

}
