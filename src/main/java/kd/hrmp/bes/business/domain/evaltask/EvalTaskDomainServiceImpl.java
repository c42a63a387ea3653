/*
 * Reads and changes evaluation tasks in bes_evaltask, and uses bes_evalsubtask to recount finished
 * sub-tasks. Each status change sets fields on the task objects passed in and then saves the whole
 * array in one call, so the caller's objects carry the new values afterwards. Queries return flat
 * rows, id-to-status maps or loaded objects.
 */
package kd.hrmp.bes.business.domain.evaltask;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.common.enums.EvalSubTaskStatusEnum;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;

/**
 * 测评任务领域服务
 */
public class EvalTaskDomainServiceImpl {

    private static final HRBaseServiceHelper EVALTASKHELPER = new HRBaseServiceHelper("bes_evaltask");
    private static final HRBaseServiceHelper EVALSUBTASKHELPER = new HRBaseServiceHelper("bes_evalsubtask");
    /**
     * Path from the content entry, through its real-name evaluator sub-entry, to the evaluation
     * body; it serves both as a selected field and as the filter field.
     */
    private static final String EVALBODY = "contententryentity.evaluatorrealsubentry.evalbody";

    /**
     * 引用这些评价主体的测评任务，每个实名评价人分录行一条：name 与评价主体id
     */
    public DynamicObject[] queryTaskDynamicObjByBodyIds(List<Long> evalBodyIds) {
        return EVALTASKHELPER.queryOriginalArray("name," + EVALBODY, new QFilter(EVALBODY, "in", evalBodyIds).toArray());
    }

    public DynamicObject[] queryTaskDynamicObjByBodyId(Long evalBodyId) {
        return queryTaskDynamicObjByBodyIds(Collections.singletonList(evalBodyId));
    }

    /**
     * 测评任务id -> 测评任务状态
     */
    public Map<Long, String> queryByIds(List<Long> taskIds) {
        // Ids with no task found are absent from the map, so get returns null for them, and
        // duplicate input ids produce a single entry.
        Map<Long, String> idsAndStatus = new HashMap<>(taskIds.size());
        for (DynamicObject task : EVALTASKHELPER.query("id,evaltaskstatus", new QFilter("id", "in", taskIds).toArray())) {
            idsAndStatus.put(task.getLong("id"), task.getString("evaltaskstatus"));
        }
        return idsAndStatus;
    }

    /**
     * 完成测评任务：定时完成的结束日期为计划结束日期，手动完成的为当天
     */
    public void pageCompletedEvalTask(DynamicObject[] tasks, boolean scheduleComplete) {
        for (DynamicObject task : tasks) {
            task.set("evaltaskstatus", EvalTaskStatusEnum.COMPLETED.getCode());
            // A scheduled completion copies planenddate, which stays null when the task has none.
            // A plan end of 2026-12-31 gives an end date of 2026-12-31, while a manual completion
            // gives today.
            task.set("enddate", scheduleComplete ? task.getDate("planenddate") : today());
        }
        EVALTASKHELPER.save(tasks);
    }

    /**
     * 暂停测评任务
     */
    public void pageSuspendEvalTask(DynamicObject[] tasks) {
        for (DynamicObject task : tasks) {
            task.set("evaltaskstatus", EvalTaskStatusEnum.PAUSED.getCode());
        }
        EVALTASKHELPER.save(tasks);
    }

    /**
     * 启动测评任务：开始日期为当天
     */
    public void pageStartUpEvalTask(DynamicObject task) {
        // Only the start date is set here; this method leaves the task status as it is.
        task.set("startdate", today());
        EVALTASKHELPER.save(new DynamicObject[]{task});
    }

    /**
     * 按已评价的子任务重新统计测评任务的已完成子任务数
     */
    public void refreshEvalResult(List<Long> taskIds) {
        DynamicObject[] tasks = EVALTASKHELPER.query("id,completedsubtask", new QFilter("id", "in", taskIds).toArray());
        for (DynamicObject task : tasks) {
            QFilter[] filters = {new QFilter("evaltask", "=", task.getLong("id")),
                    new QFilter("taskstatus", "=", EvalSubTaskStatusEnum.EVALUATED.getCode())};
            // Counts this task's sub-tasks in status EVALUATED (B) by the length of the query
            // result, so one sub-task query runs per task.
            task.set("completedsubtask", (long) EVALSUBTASKHELPER.query("id", filters).length);
        }
        EVALTASKHELPER.save(tasks);
    }

    private static Date today() {
        // Builds a java.sql.Date for today's date in the JVM's default time zone.
        return Date.valueOf(LocalDate.now());
    }
}
