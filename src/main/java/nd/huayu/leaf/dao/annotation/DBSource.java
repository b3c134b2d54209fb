package nd.huayu.leaf.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation to get a pre-config datasource.
 * <p>
 * Can be used with {@link Table}, {@link Insert}, {@link Update}, {@link Select}, ... etc.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DBSource {

    /**
     * @return datasource key.
     */
    String value();

}
