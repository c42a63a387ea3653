/*
 * Terminates the open work of one task by running the same query-change-save step on three
 * entities: real-name evaluator tracking, anonymous evaluator tracking and sub-tasks. Each step
 * touches only rows of the given task that are still in the starting status, so rows already
 * finished keep their status.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.common.enums.EvalSubTaskStatusEnum;

/**
 * 评价跟踪领域服务
 */
public class TrackDomainServiceImpl {

    private static final HRBaseServiceHelper TRACKREALHELPER = new HRBaseServiceHelper("bes_trackevaluatorreal");
    private static final HRBaseServiceHelper TRACKANONHELPER = new HRBaseServiceHelper("bes_trackevaluatoranon");
    private static final HRBaseServiceHelper EVALSUBTASKHELPER = new HRBaseServiceHelper("bes_evalsubtask");

    /**
     * 终止测评任务：进行中（A）的评价人跟踪记录改为已终止（C），未评价的子任务改为已终止
     */
    public void updateTaskEndStatus(long taskId) {
        terminate(TRACKREALHELPER, "evalstatus", "A", "C", taskId);
        terminate(TRACKANONHELPER, "evalstatus", "A", "C", taskId);
        // The sub-task codes come from the enum, UN_EVALUATE being A and TERMINATED being C.
        terminate(EVALSUBTASKHELPER, "taskstatus", EvalSubTaskStatusEnum.UN_EVALUATE.getCode(),
                EvalSubTaskStatusEnum.TERMINATED.getCode(), taskId);
    }

    /**
     * Loads only id and the status field, changes the status in memory, and saves the whole array.
     * For task 2, tracking rows in A become C, while a row in B and an A row of another task are
     * left alone.
     */
    private void terminate(HRBaseServiceHelper helper, String statusField, String fromStatus, String toStatus, long taskId) {
        QFilter[] filters = {new QFilter("evaltask", "=", taskId), new QFilter(statusField, "=", fromStatus)};
        DynamicObject[] rows = helper.query("id," + statusField, filters);
        for (DynamicObject row : rows) {
            row.set(statusField, toStatus);
        }
        helper.save(rows);
    }
}
