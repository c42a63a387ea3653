/*
 * Handles the return action on tracked evaluator records. Only records with status B pass
 * validation; the transaction stamps the returning user and time on them and saves them through
 * the real-name or anonymous evaluator service, chosen by the task's realorcryptonym. Afterwards
 * it finds the evaluation subtasks of the returned evaluators, resets them to unevaluated with no
 * end time, saves them and refreshes the task's evaluation result. The task id is read from the
 * first record only in both phases, and the content id likewise afterwards, so a batch is expected
 * to share one task and content.
 */
package kd.hrmp.bes.opplugin.track.button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalSubTaskEntityService;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskEntityService;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvaluatorAnonEntityService;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvaluatorRealEntityService;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskDomainServiceImpl;
import kd.hrmp.bes.common.enums.EvalSubTaskStatusEnum;

/**
 * 评价子任务-生产跟踪-退回
 */
public class EvalTrackReturnOp extends HRDataBaseOp {

    private static final Log log = LogFactory.getLog(EvalTrackReturnOp.class);

    private static final TrackEvaluatorRealEntityService trackEvaluatorRealEntityService = new TrackEvaluatorRealEntityService();
    private static final TrackEvaluatorAnonEntityService trackEvaluatorAnonEntityService = new TrackEvaluatorAnonEntityService();
    private static final EvalSubTaskEntityService evalSubTaskEntityService = new EvalSubTaskEntityService();
    private static EvalTaskDomainServiceImpl evalTaskDomainService = new EvalTaskDomainServiceImpl();
    private static final EvalTaskEntityService taskEntityService = new EvalTaskEntityService();


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);

        // evalstatus feeds the validator; returnuser and returntime are written in
        // beginOperationTransaction; evaltask and taskcontentid are read to locate the task and
        // its subtasks.
        evt.getFieldKeys().add("evalstatus");

        evt.getFieldKeys().add("returnuser");
        evt.getFieldKeys().add("returntime");

        // 获取任务id
        evt.getFieldKeys().add("evaltask");
        // 获取子任务id
        evt.getFieldKeys().add("taskcontentid");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
        evt.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] selectedData = this.getDataEntities();
                for (ExtendedDataEntity selectedDatum : selectedData) {
                    // 已完成可以退回
                    if (!HRStringUtils.equals(selectedDatum.getValue("evalstatus").toString(), "B")) {
                        this.addErrorMessage(selectedDatum, ResManager.loadKDString("只有“已完成”的数据允许退回。", "EvalTrackReturnOp_0", "hrmp-bes-opplugin", new Object[0]));
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] needUpdateData = evt.getDataEntities();
        // Only the first record's task is read, so the realorcryptonym of that task decides which
        // service saves every record in the batch.
        Long taskId = needUpdateData[0].getLong("evaltask.id");
        DynamicObject taskDy = taskEntityService.queryOneById(taskId);
        for (DynamicObject needUpdateDatum : needUpdateData) {
            // All records get the same user id, while each gets its own new Date as the loop
            // reaches it.
            needUpdateDatum.set("returnuser", UserServiceHelper.getCurrentUserId());
            needUpdateDatum.set("returntime", new Date());
        }
        //区分实名与匿名的更新数据
        String realOrAnon = taskDy.getString("realorcryptonym");
        // Value 1 saves through the real-name service and 2 through the anonymous one; any other
        // value leaves the stamped fields unsaved here.
        switch (realOrAnon) {
            case "1":
                trackEvaluatorRealEntityService.save(needUpdateData);
                break;
            case "2":
                trackEvaluatorAnonEntityService.save(needUpdateData);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs evt) {
        super.afterExecuteOperationTransaction(evt);
        DynamicObject[] successData = evt.getDataEntities();
        Long taskId = successData[0].getLong("evaltask.id");
        // The content id also comes from the first record only, so subtasks are looked up for one
        // task and one content across the whole batch.
        Long contentId = successData[0].getLong("taskcontentid");

        //获取成功id
        List<Object> successIdList = Arrays.stream(successData).map(obj -> obj.get("id")).collect(Collectors.toList());
        // 加载数据
        this.updateReturn(taskId, contentId, successIdList);
    }

    private void updateReturn(Long taskId, Long contentId, List<Object> successPkIds) {


        DynamicObject taskDy = taskEntityService.queryOneById(taskId);
        String realOrAnon = taskDy.getString("realorcryptonym");
        // Stays null when realorcryptonym is neither 1 nor 2, in which case no subtask is changed
        // and no result refresh happens.
        DynamicObject[] needUpdateData = null;
        //区分实名与匿名的更新数据
        switch (realOrAnon) {
            case "1":
                needUpdateData = getRealNeedUpdateData(taskId, contentId, successPkIds);
                break;
            case "2":
                needUpdateData = getAnonNeedUpdateData(taskId, contentId, successPkIds);
                break;
            default:
                break;
        }
        log.info("EvalTrackReturnOp.afterExecuteOperationTransaction.updateReturn needUpdateData:{}", needUpdateData);
        //查询出并且修改状态
        if (Objects.nonNull(needUpdateData)) {
            // Each matched subtask gets the UN_EVALUATE code and a cleared endtime, since an
            // unevaluated subtask has no end time; the whole array is then saved in one call.
            for (DynamicObject needUpdateDatum : needUpdateData) {
                // 设置状态并且清空结束时间
                needUpdateDatum.set("taskstatus", EvalSubTaskStatusEnum.UN_EVALUATE.getCode());
                // 未评价状态时结束时间为空
                needUpdateDatum.set("endtime", null);
            }
            // 保存数据
            evalSubTaskEntityService.save(needUpdateData);
            // 刷新评价任务的评估结果
            List<Long> evalTaskIdList = new ArrayList<>(1);
            evalTaskIdList.add(taskId);
            // The refresh runs only when a subtask array was returned, and only for the single
            // task of this batch.
            evalTaskDomainService.refreshEvalResult(evalTaskIdList);
        }

    }

    /**
     * 获取需要更新的实名子任务
     */
    private DynamicObject[] getRealNeedUpdateData(Object taskId, Object contentId, List<Object> successPkIds) {
        DynamicObject[] evaluatorRealDy = trackEvaluatorRealEntityService.queryByPkIds(successPkIds);
        // The id list takes a record's evalinternalper.id when nonzero and its evaloutsiderentryid
        // when nonzero; for example records with internal 101/outsider 0 and internal 0/outsider
        // 205 give [101, 205], and a record with both nonzero adds both.
        List<Long> evaluatorRealIds = Arrays.stream(evaluatorRealDy).filter(obj -> obj.getLong("evalinternalper.id") != 0).map(obj -> obj.getLong("evalinternalper.id")).collect(Collectors.toList());
        evaluatorRealIds.addAll(Arrays.stream(evaluatorRealDy).filter(obj -> obj.getLong("evaloutsiderentryid") != 0).map(obj -> obj.getLong("evaloutsiderentryid")).collect(Collectors.toList()));
        log.info("EvalTrackReturnOp.afterExecuteOperationTransaction.updateReturn.getRealNeedUpdateData taskId:{}, contentId:{}, evaluatorRealIds:{}", taskId, contentId, evaluatorRealIds);
        // The ids go in the id slot with the account list null and mode 1; the anonymous variant
        // below mirrors this with ids null and mode 2.
        return evalSubTaskEntityService.querySubTaskByObj(taskId, contentId, evaluatorRealIds, null, "1");
    }

    /**
     * 获取需要更新的匿名子任务
     */
    private DynamicObject[] getAnonNeedUpdateData(Object taskId, Object contentId, List<Object> successPkIds) {
        DynamicObject[] evaluatorAnonDys = trackEvaluatorAnonEntityService.queryByPkIds(successPkIds);
        List<String> userAccounts = new LinkedList<>();
        for (DynamicObject evaluatorAnonDy : evaluatorAnonDys) {
            // Anonymous records are matched by their accountanon string, one entry per record,
            // duplicates included.
            userAccounts.add(evaluatorAnonDy.getString("accountanon"));
        }
        log.info("EvalTrackReturnOp.afterExecuteOperationTransaction.updateReturn.getAnonNeedUpdateData taskId:{}, contentId:{}, evaluatorRealIds:{}", taskId, contentId, userAccounts);
        return evalSubTaskEntityService.querySubTaskByObj(taskId, contentId, null, userAccounts, "2");

    }
}
