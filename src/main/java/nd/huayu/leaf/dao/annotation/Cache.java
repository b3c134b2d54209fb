package nd.huayu.leaf.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation to define entity cache mode.
 * <p>
 * Can be used on {@link Table}.
 * <p>
 * If the annotation not present, default mode is {@link CacheMode#ENTITY}.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Cache {

    /**
     * @return cache mode.
     * @see CacheMode
     */
    CacheMode value() default CacheMode.ENTITY;

}
