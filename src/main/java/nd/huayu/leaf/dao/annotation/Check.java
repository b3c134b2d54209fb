package nd.huayu.leaf.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation to define a simple check.
 * <p>
 * Can be used on Table column.
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Check {

    /**
     * @return check argument, such as <b>length &lt; 30</b>.
     */
    String value();

}
