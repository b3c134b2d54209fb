/*
 * Configuration for the database layer; it only reports whether debug mode is on.
 */
package nd.huayu.leaf.db;

public interface DBConfig {

	boolean isDebug();

}
