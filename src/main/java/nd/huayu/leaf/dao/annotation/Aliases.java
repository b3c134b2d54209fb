package nd.huayu.leaf.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation can be used on POJOs as entity aliases or each attribute of that.
 * <p>
 * The difference between {@link Table} and the annotation is, the {@link Table} is must-have on a ORM mapping class, but the annotation is not.
 * <p>
 * The annotation can be explicitly specified on a mapping class, or attribute of that.
 * <p>
 * If on a {@link Class}, then the annotation {@code value} will replace the entity name.
 * If on a attributes, then will replace the column name when do persistence, and it's a optimization for get key names of a result map.
 *
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Aliases {

    /**
     * @return aliases value.
     */
    String value();

}
