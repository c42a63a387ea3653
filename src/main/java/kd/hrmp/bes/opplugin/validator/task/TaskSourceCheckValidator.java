/*
 * Holds the shared task-source check used by the complete, delete and suspend validators, which
 * returns TRUE only when the entity's tasksource field equals "1".
 */
package kd.hrmp.bes.opplugin.validator.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

public class TaskSourceCheckValidator {
    /**
     * 测评任务来源校验，如果不是测评系统的测评任务，不予操作
     */
    public static Boolean checkTaskSource(DynamicObject dataEntity) {
        String taskSource = dataEntity.getString("tasksource");
        // Any tasksource other than "1" returns FALSE, and the calling validators then reject the
        // entity.
        if (!HRStringUtils.equals("1", taskSource)) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
