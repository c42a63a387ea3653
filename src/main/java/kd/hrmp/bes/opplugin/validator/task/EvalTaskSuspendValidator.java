/*
 * Validates suspension of evaluation tasks: a task is accepted only if its source is evaluation
 * management and its status is in progress. Unlike the delete and complete validators, it offers
 * no option to skip the source check.
 */
package kd.hrmp.bes.opplugin.validator.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;

/**
 * 测评任务暂停校验
 */
public class EvalTaskSuspendValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] selectedData = this.getDataEntities();
        for (ExtendedDataEntity selectedDatum : selectedData) {
            DynamicObject dataEntity = selectedDatum.getDataEntity();
            // 测评任务状态
            String evalStatus = dataEntity.getString("evaltaskstatus");
            // 测评任务来源
            Boolean isEvalTask = TaskSourceCheckValidator.checkTaskSource(dataEntity);
            // The source check comes first, so a task from another source gets only the source
            // error, whatever its status.
            if (isEvalTask) {
                // 测评任务状态
                if (HRStringUtils.equals(evalStatus, EvalTaskStatusEnum.IN_PROGRESS.getCode())) {
                } else {
                    this.addErrorMessage(selectedDatum, ResManager
                            .loadKDString("只有“进行中”的测评任务允许暂停。", "EvalTaskSuspendValidator_1",
                                    "hrmp-bes-opplugin"));
                }
            } else {
                this.addErrorMessage(selectedDatum, ResManager
                        .loadKDString("只有测评任务来源为“测评管理”的测评任务允许暂停。", "EvalTaskSuspendValidator_0",
                                "hrmp-bes-opplugin"));
            }
        }
    }
}
