/*
 * Writes already-changed bes_evaltask objects back in one update call; it sets no field itself, so
 * callers must put values such as the new plan end date on the objects first.
 */
package kd.hrmp.bes.business.domain.application.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 测评任务菜单操作领域服务
 */
public class EvalTaskMenuDomainServiceImpl {

    private static final HRBaseServiceHelper EVALTASKHELPER = new HRBaseServiceHelper("bes_evaltask");

    /**
     * 保存调整后的计划结束日期
     */
    public void updateBatchSetTimeResult(DynamicObject[] tasks) {
        EVALTASKHELPER.update(tasks);
    }
}
