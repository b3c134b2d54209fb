package nd.huayu.leaf.cache;

import java.util.List;

/**
 * Cache source, an optional bean of the application: the nodes of the Redis cluster.
 *
 */
public interface CacheSource {

    /**
     * @return Cluster nodes.
     */
    List<CacheBase> cluster();

    /**
     * One node of the cluster.
     */
    interface CacheBase {

        /**
         * @return Host name.
         */
        String getHost();

        /**
         * @return Port.
         */
        int getPort();

    }

}
