/*
 * Builds display labels for evaluated persons keyed by id, and keeps the input order through a
 * LinkedHashMap.
 */
package kd.hrmp.bes.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 名称编号转换
 */
public class NumberNameConvertUtils {

    /**
     * 被测评人id -> “姓名(工号)”；外部人员（人员来源为 2）没有工号，为“姓名(电话)”。
     */
    public static Map<Long, String> getNumberNameMapEvalObj(DynamicObject[] evalObjPers) {
        Map<Long, String> numberNameMap = new LinkedHashMap<>(evalObjPers.length);
        for (DynamicObject evalObjPer : evalObjPers) {
            // Source 1 with number E01 gives "Li(E01)" and source 2 with telephone 139 gives
            // "Wu(139)"; a null value shows up as "null" in the label, and a repeated id keeps the
            // last label.
            String number = HRStringUtils.equals(evalObjPer.getString("perdatasource"), "2")
                    ? evalObjPer.getString("telephone") : evalObjPer.getString("pernumber");
            numberNameMap.put(evalObjPer.getLong("id"), evalObjPer.getString("pername") + "(" + number + ")");
        }
        return numberNameMap;
    }
}
