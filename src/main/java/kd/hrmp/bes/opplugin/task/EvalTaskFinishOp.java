/*
 * Runs inside the operation transaction and sets each selected evaluation task's status from its
 * start type: a manual task becomes in progress and is started at once through the evaluation task
 * domain service, and an auto-start task becomes pending start.
 */
package kd.hrmp.bes.opplugin.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskDomainServiceImpl;
import kd.hrmp.bes.common.enums.EvalTaskStartTypeEnum;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;

public class EvalTaskFinishOp extends HRDataBaseOp {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            String autoStart = dataEntity.getString("autostart");

            EvalTaskStartTypeEnum startType = EvalTaskStartTypeEnum.getEnumByCode(autoStart);

            // The status is set before pageStartUpEvalTask is called, so the entity passed in
            // already carries the in-progress code.
            if (startType == EvalTaskStartTypeEnum.MANUAL) {
                dataEntity.set("evaltaskstatus", EvalTaskStatusEnum.IN_PROGRESS.getCode());
                new EvalTaskDomainServiceImpl().pageStartUpEvalTask(dataEntity);
            }

            // Any start type other than manual or auto leaves the status as it was.
            if (startType == EvalTaskStartTypeEnum.AUTO) {
                dataEntity.set("evaltaskstatus", EvalTaskStatusEnum.PENDING_START.getCode());
            }
        }
    }
}
