/*
 * Suspends evaluation tasks. It loads the status and source fields, checks the tasks with
 * EvalTaskSuspendValidator, and passes all entities to the task domain service inside the
 * operation transaction. Neither hook calls its superclass version.
 */
package kd.hrmp.bes.opplugin.evaltask;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskDomainServiceImpl;
import kd.hrmp.bes.opplugin.validator.task.EvalTaskSuspendValidator;

public class EvalTaskSuspendOp extends HRCoreBaseBillOp {
    private final EvalTaskDomainServiceImpl evalTaskDomainService = new EvalTaskDomainServiceImpl();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("evaltaskstatus");
        e.getFieldKeys().add("tasksource");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new EvalTaskSuspendValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
        // The full entity array goes to the service in one call, and this class changes no fields
        // itself.
        evalTaskDomainService.pageSuspendEvalTask(e.getDataEntities());
    }
}
