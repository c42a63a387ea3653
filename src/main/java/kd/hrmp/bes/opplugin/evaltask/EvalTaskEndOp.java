/*
 * Terminates an evaluation task. The validator inspects only the first selected entity and issues
 * a warning, not an error, when its status is neither in progress nor paused. The transaction
 * updates tracking for that task's id through the track service and marks the task terminated with
 * the current time as its end date. It then saves the entities through a helper bound to the
 * "bes_evaltask" entity.
 */
package kd.hrmp.bes.opplugin.evaltask;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.bes.business.domain.evalsubtask.TrackDomainServiceImpl;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;

/**
 * @Description 终止测评任务操作插件
 */
public class EvalTaskEndOp extends HRDataBaseOp {

    private static final HRBaseServiceHelper EVALTASKHELPER = new HRBaseServiceHelper("bes_evaltask");
    private static final TrackDomainServiceImpl TRACK_DOMAIN_SERVICE = new TrackDomainServiceImpl();

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
        evt.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] entities = this.getDataEntities();
                // Only entities[0] is inspected; any further selected entities get no status check
                // here.
                DynamicObject taskDy = entities[0].getDataEntity();
                // Any status other than in progress or paused raises a warning rather than an error.
                if (Objects.nonNull(taskDy) && !HRStringUtils.equals(taskDy.getString("evaltaskstatus"), EvalTaskStatusEnum.IN_PROGRESS.getCode()) && !HRStringUtils.equals(taskDy.getString("evaltaskstatus"), EvalTaskStatusEnum.PAUSED.getCode())) {
                    this.addWarningMessage(entities[0], ResManager.loadKDString("只有”进行中“、“暂停中”的测评任务允许终止。", "EvalTaskEndOp_0", "hrmp-bes-opplugin", new Object[0]));
                }

            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
        DynamicObject taskDy = e.getDataEntities()[0];
        long taskId = taskDy.getLong("id");
        // Subtask tracking is updated first, then the task is marked terminated and saved, all
        // within the operation transaction.
        TRACK_DOMAIN_SERVICE.updateTaskEndStatus(taskId);
        taskDy.set("evaltaskstatus",EvalTaskStatusEnum.TERMINATED.getCode());
        // The end date is the server's current time at the moment of the transaction.
        taskDy.set("enddate", new Date());
        EVALTASKHELPER.update(e.getDataEntities());
    }
}
