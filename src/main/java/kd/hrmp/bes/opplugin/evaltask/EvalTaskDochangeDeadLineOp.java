/*
 * Changes the plan end date of evaluation tasks. The validator re-reads the current status of all
 * selected tasks in one query and rejects any that is neither in progress nor paused. In the
 * transaction, the new dates arrive in the "setidanddateinfo" option as JSON that maps task id
 * strings to "yyyy-MM-dd" text. Each entity's planenddate is set from that map, and the whole
 * batch then goes to the menu domain service.
 */
package kd.hrmp.bes.opplugin.evaltask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.bes.business.domain.application.task.EvalTaskMenuDomainServiceImpl;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskDomainServiceImpl;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;

/**
 * @description: 测评任务操作变更计划结束日期
 */
public class EvalTaskDochangeDeadLineOp extends HRDataBaseOp {
    private static final EvalTaskDomainServiceImpl EVALTASKDOMAINSERVICE =new EvalTaskDomainServiceImpl();
    private static final EvalTaskMenuDomainServiceImpl EVALTASKMENUDOMAINSERVICE = new EvalTaskMenuDomainServiceImpl();
    private static final Log LOG = LogFactory.getLog(EvalTaskDochangeDeadLineOp.class);
    /**
     * Parses the plan end dates passed in the "setidanddateinfo" option; one formatter a thread, as
     * SimpleDateFormat is not thread-safe.
     */
    private static final ThreadLocal<SimpleDateFormat> SIMPLE_DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        evt.getFieldKeys().add("startdate");
        evt.getFieldKeys().add("evaltaskstatus");
        evt.getFieldKeys().add("planenddate");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt){
        super.onAddValidators(evt);
        evt.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] selectedData = getDataEntities();
                List<Long> tasksIdList = new ArrayList<>(selectedData.length);
                for (ExtendedDataEntity selectedDatum : selectedData) {
                    tasksIdList.add(selectedDatum.getDataEntity().getLong("id"));
                }
                LOG.info("EvalTaskDochangeDeadLineOp.onAddValidators.validate indicatorsIdList is {}",tasksIdList);
                // Status comes from this query keyed by task id, not from the loaded entity.
                Map<Long, String> idsAndStatusMap = EVALTASKDOMAINSERVICE.queryByIds(tasksIdList);
                for (ExtendedDataEntity selectedDatum : selectedData) {
                    DynamicObject dataEntity = selectedDatum.getDataEntity();
                    // A task absent from the map yields null, which matches neither status code,
                    // so that task gets the error.
                    String evalTaskStatus = idsAndStatusMap.get(dataEntity.getLong("id"));
                    // A task passes only when its status equals the in-progress code or the paused
                    // code; any other value, including null, fails both inequality tests.
                    if ( !HRStringUtils.equals(evalTaskStatus, EvalTaskStatusEnum.IN_PROGRESS.getCode())
                            && !HRStringUtils.equals(evalTaskStatus, EvalTaskStatusEnum.PAUSED.getCode())){
                        this.addErrorMessage(selectedDatum,ResManager.loadKDString("只有“进行中”或“暂停中”的测评任务允许调整计划结束日期。","EvalTaskDochangeDeadLineOp_0","hrmp-bes-opplugin",new Object[0]));
                    }
                }

            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
        DynamicObject[] batchSetDateEntry = e.getDataEntities();
        String json = this.getOption().getVariableValue("setidanddateinfo");
        // The JSON is read as a raw Map, and its entries are assumed to be string-to-string, such
        // as {"1001":"yyyy-MM-dd"}.
        Map<String, String> taskIdDateMap = SerializationUtils.fromJsonString(json, Map.class);
        operationResultHandler(batchSetDateEntry, taskIdDateMap);
    }

    private void operationResultHandler(DynamicObject[] operationResult, Map<String, String> taskIdDateMap){
        // With no entities, the method returns before the batch update, so the service is not
        // called.
        if (operationResult.length == 0) {
            return;
        }
        for (DynamicObject dynamicObject : operationResult) {
            //按照日期回填日期
            try {
                // The lookup uses getString("id") because the map keys are strings. If a task has
                // no entry, parse receives null, which the ParseException catch does not cover.
                Date date = SIMPLE_DATE_FORMAT.get().parse(taskIdDateMap.get(dynamicObject.getString("id")));
                dynamicObject.set("planenddate",date);
            } catch (ParseException e) {
                // Text that cannot be parsed is only logged. The entity keeps its previous
                // planenddate and is still included in the batch update below.
                LOG.info("Date Format Error:" +e.getMessage());
            }
        }
        // All entities are passed in one call, whether or not their dates changed.
        EVALTASKMENUDOMAINSERVICE.updateBatchSetTimeResult(operationResult);
    }
}
