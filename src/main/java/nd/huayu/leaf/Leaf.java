package nd.huayu.leaf;

import org.springframework.context.annotation.ComponentScan;

/**
 * A Web-Application Extremely Easy Development Framework.
 *
 * @version 0.6
 */
@ComponentScan
public final class Leaf {

    /**
     * @return Version.
     */
    public static String getVersion() {
        // Keep in step with the @version tag in the class documentation above.
        return "0.6";
    }

    // Leaf can't be constructed outside its package.
    Leaf() {}

}
