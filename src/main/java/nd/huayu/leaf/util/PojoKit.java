package nd.huayu.leaf.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The mapped fields of an entity class.
 */
public class PojoKit<T> {

	final Field[] fields;

	PojoKit(Class<T> clazz) {
		List<Class<?>> classes = new ArrayList<>();
		for(Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) classes.add(0, c);
		List<Field> list = new ArrayList<>();
		// Superclass fields come first, each class's fields in declaration order.
		for(Class<?> c : classes) {
			for(Field f : c.getDeclaredFields()) {
				if(Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
				f.setAccessible(true);
				list.add(f);
			}
		}
		fields = list.toArray(new Field[list.size()]);
	}

	/**
	 * @param clazz Entity class.
	 * @return Its kit.
	 */
	public static <T> PojoKit<T> of(Class<T> clazz) {
		return new PojoKit<>(clazz);
	}

	/**
	 * @return Instance fields of the class and its superclasses, accessible.
	 */
	public Field[] getFields() {
		return fields;
	}

	/**
	 * @param clazz Class.
	 * @return Whether the class can't be an entity: an interface, abstract class, enum, array or
	 * primitive, or a class without a public no-argument constructor.
	 */
	public static boolean notPOJO(Class<?> clazz) {
		if(clazz.isInterface() || clazz.isEnum() || clazz.isArray() || clazz.isPrimitive()
				|| Modifier.isAbstract(clazz.getModifiers())) return true;
		try {
			clazz.getConstructor();
			return false;
		} catch (NoSuchMethodException e) {
			return true;
		}
	}

}
