/*
 * Stand-in for the host platform's OrmUtils.
 */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {

    public static IDataEntityType getDataEntityType(Class<?> entityClass) {
        return new DataEntityType(entityClass);
    }
}
