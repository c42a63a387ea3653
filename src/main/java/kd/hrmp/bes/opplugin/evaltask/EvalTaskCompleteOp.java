/*
 * Completes evaluation tasks. It loads the fields that the validator and service read, checks the
 * tasks with EvalTaskCompleteValidator, and then hands all entities to the task domain service
 * inside the operation transaction. Neither hook calls its superclass version.
 */
package kd.hrmp.bes.opplugin.evaltask;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskDomainServiceImpl;
import kd.hrmp.bes.opplugin.validator.task.EvalTaskCompleteValidator;

public class EvalTaskCompleteOp extends HRCoreBaseBillOp {
    private final EvalTaskDomainServiceImpl evalTaskDomainService = new EvalTaskDomainServiceImpl();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Only the fields listed here are added to the load for this operation, beyond what the
        // platform already loads.
        e.getFieldKeys().add("startdate");
        e.getFieldKeys().add("enddate");
        e.getFieldKeys().add("completedsubtask");
        e.getFieldKeys().add("evaltaskstatus");
        e.getFieldKeys().add("totalsubtask");
        e.getFieldKeys().add("autoend");
        e.getFieldKeys().add("processmode");
        e.getFieldKeys().add("tasksource");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new EvalTaskCompleteValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
        // Only the presence of the "schedule_complete" option variable matters, and its value is
        // ignored. The resulting flag is passed on to the service together with the entities.
        boolean scheduleComplete = this.getOption().containsVariable("schedule_complete");
        evalTaskDomainService.pageCompletedEvalTask(e.getDataEntities(), scheduleComplete);
    }
}
