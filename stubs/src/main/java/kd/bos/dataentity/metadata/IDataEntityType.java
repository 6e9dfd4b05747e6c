/*
 * Stand-in for the host platform's IDataEntityType: an entity's name, its table (alias) and its
 * database route key (blank for the meta route).
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    String getAlias();

    String getDBRouteKey();
}
