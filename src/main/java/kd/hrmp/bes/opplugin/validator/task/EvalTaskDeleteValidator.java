/*
 * Validates deletion of evaluation tasks: each selected task must come from evaluation management,
 * unless the skip option "skip_task_source_validate" is set, and must be in the on-hold or
 * pending-start status; otherwise an error is attached to that entity.
 */
package kd.hrmp.bes.opplugin.validator.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;

/**
 * 测评任务删除校验
 */
public class EvalTaskDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] selectedData = this.getDataEntities();
        // 增加必要性校验，如果不是测评系统的测评任务
        for (ExtendedDataEntity selectedDatum : selectedData) {
            DynamicObject dataEntity = selectedDatum.getDataEntity();
            // 测评任务状态
            String evalStatus = dataEntity.getString("evaltaskstatus");
            // 测评任务来源
            Boolean isEvalTask = TaskSourceCheckValidator.checkTaskSource(dataEntity);
            // 是否跳过来源校验
            boolean skipTaskSourceValidate = getOption().containsVariable("skip_task_source_validate");
            // checkTaskSource runs for every entity even when the skip option makes its result
            // irrelevant.
            if (skipTaskSourceValidate || isEvalTask) {
                // The empty branch means both allowed statuses pass silently; every other status,
                // including a null status, gets the delete error.
                if (HRStringUtils.equals(evalStatus, EvalTaskStatusEnum.ON_HOLD.getCode())
                        || HRStringUtils.equals(evalStatus, EvalTaskStatusEnum.PENDING_START.getCode())) {
                } else {
                    this.addErrorMessage(selectedDatum, ResManager
                            .loadKDString("只有测评任务状态为暂存、待启动的数据允许删除。", "EvalTaskDeleteValidator_0",
                                    "hrmp-bes-opplugin"));
                }
            } else {
                this.addErrorMessage(selectedDatum, ResManager
                        .loadKDString("只有测评任务来源为“测评管理”的测评任务允许删除。", "EvalTaskDeleteValidator_1",
                                "hrmp-bes-opplugin"));
            }
        }
    }
}
