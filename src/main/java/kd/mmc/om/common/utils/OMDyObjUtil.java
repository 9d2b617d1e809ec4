/*
 * Turns loosely typed reference values into long ids, with 0 meaning no id, and tests ids against
 * that rule.
 */
package kd.mmc.om.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 委外数据包通用方法
 */
public class OMDyObjUtil {

    /**
     * The id of a referenced object: a DynamicObject's pk, a number, or numeric text. Anything else,
     * null included, gives 0.
     */
    public static Long getDyObjId(Object obj) {
        Object id = obj instanceof DynamicObject ? ((DynamicObject) obj).getPkValue() : obj;
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        // Text such as 42 or -7 is parsed, while 4.2 or abc gives 0. A digit string beyond the
        // long range makes Long.valueOf throw.
        if (id != null && id.toString().matches("-?\\d+")) {
            return Long.valueOf(id.toString());
        }
        return 0L;
    }

    /**
     * Null and 0 both count as empty, matching the 0 that getDyObjId returns for unusable input.
     */
    public static boolean isNotEmptyId(Long id) {
        return id != null && id != 0L;
    }
}
