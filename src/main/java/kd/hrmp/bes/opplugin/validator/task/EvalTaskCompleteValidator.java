/*
 * Validates the "complete" operation on evaluation tasks: a task that is in progress is rejected
 * while any of its person or organization evaluation objects still has a zero completed-evaluation
 * count. Unevaluated objects for all in-progress tasks in the batch are loaded up front with two
 * queries and grouped by task id. The loop over the entities then only does map lookups. Each
 * entity must also pass the task-source check unless the operation option
 * "skip_task_source_validate" is present.
 */
package kd.hrmp.bes.opplugin.validator.task;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.bes.business.domain.BesServiceFactory;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvalObjOrgEntityService;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvalObjPerEntityService;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;
import kd.hrmp.bes.common.utils.NumberNameConvertUtils;

import org.apache.commons.collections4.CollectionUtils;

public class EvalTaskCompleteValidator extends HRDataBaseValidator {

    /**
     * Both entity services are obtained once per validator instance and serve the two batch
     * queries in validate.
     */
    private final TrackEvalObjPerEntityService evalObjPerEntityService = BesServiceFactory
            .getService(TrackEvalObjPerEntityService.class);
    private final TrackEvalObjOrgEntityService evalObjOrgEntityService = BesServiceFactory
            .getService(TrackEvalObjOrgEntityService.class);

    @Override
    public void validate() {
        //先获取进行中的测评任务
        List<Long> evalTaskIdList = Arrays.stream(getDataEntities())
                .map(ExtendedDataEntity::getDataEntity)
                .filter(dataEntity -> EvalTaskStatusEnum.IN_PROGRESS.getCode()
                        .equals(dataEntity.getString("evaltaskstatus")))
                .map(dataEntity -> dataEntity.getLong("id"))
                .collect(Collectors.toList());
        // Only ids of tasks whose status is in progress are collected, so objects of tasks in any
        // other status are never queried.
        QFilter evalTaskFilter = new QFilter("evaltask.id", "in", evalTaskIdList);
        QFilter evalNumFilter = new QFilter("completeevalnum", "=", 0);
        // The same filter pair is passed to both the person query and the organization query, so
        // both return only objects with completeevalnum equal to 0 under the collected tasks.
        QFilter[] filters = new QFilter[]{evalTaskFilter, evalNumFilter};
        //被测评对象id,测评任务,人员来源,姓名,编号,电话
        List<DynamicObject> evalObjPer = evalObjPerEntityService.queryOriginalList(
                "id,evaltask,perdatasource,pername,pernumber,telephone",
                filters);
        // Grouping by the evaltask id lets each entity fetch its own objects; a task without
        // unevaluated objects has no key, so get returns null, which the isNotEmpty checks below
        // treat as nothing to report.
        Map<Long, List<DynamicObject>> evalObjPerGroup = evalObjPer.stream()
                .collect(Collectors.groupingBy(obj -> obj.getLong("evaltask")));
        List<DynamicObject> evalObjOrg = evalObjOrgEntityService.queryOriginalList(
                "id,evaltask,orgname",
                filters);
        Map<Long, List<DynamicObject>> evalObjOrgGroup = evalObjOrg.stream()
                .collect(Collectors.groupingBy(obj -> obj.getLong("evaltask")));
        //校验任务集合
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String taskStatus = dataEntity.getString("evaltaskstatus");
            // 是否跳过来源校验
            boolean skipTaskSourceValidate = getOption().containsVariable("skip_task_source_validate");
            // 来源校验，测评任务来源不是测评管理时不允许此操作
            Boolean isEvalTask = false;
            // With the skip option set, the short-circuit means checkTaskSource is never called
            // and isEvalTask stays false; the assignment only matters when the option is absent.
            if (skipTaskSourceValidate || (isEvalTask = TaskSourceCheckValidator.checkTaskSource(dataEntity))) {
                // 只有操作状态为进行中的才继续进行校验
                if (EvalTaskStatusEnum.IN_PROGRESS.getCode().equals(taskStatus)) {
                    List<String> tipEvalObj = Lists.newArrayList();
                    long evalTaskId = dataEntity.getLong("id");
                    //校验规则：人员、组织是否有未被评价过的被测评对象
                    List<DynamicObject> evalObjPerNoEvalList = evalObjPerGroup.get(evalTaskId);
                    if (CollectionUtils.isNotEmpty(evalObjPerNoEvalList)) {
                        Map<Long, String> evalObjNumberName = NumberNameConvertUtils.getNumberNameMapEvalObj(
                                evalObjPerNoEvalList.toArray(new DynamicObject[0]));
                        // Person objects contribute the values of the number-to-name map, and
                        // organization objects contribute their orgname, so both kinds end up in
                        // one message.
                        tipEvalObj.addAll(evalObjNumberName.values());
                    }
                    List<DynamicObject> evalObjOrgNoEvalList = evalObjOrgGroup.get(evalTaskId);
                    if (CollectionUtils.isNotEmpty(evalObjOrgNoEvalList)) {
                        List<String> orgNameList = evalObjOrgNoEvalList.stream()
                                .map(obj -> obj.getString("orgname"))
                                .collect(Collectors.toList());
                        tipEvalObj.addAll(orgNameList);
                    }
                    if (CollectionUtils.isNotEmpty(tipEvalObj)) {
                        // Each name is wrapped in Chinese quotes and joined with the enumeration
                        // comma, e.g. names A and B give “A”、“B”.
                        String tipStr = tipEvalObj.stream().map(nameStr -> "“" + nameStr + "”")
                                .collect(Collectors.joining("、"));
                        addErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("被测评对象%s未被评价，不允许操作完成。",
                                        "EvalTaskCompleteValidator_0", "hrmp-bes-formplugin",
                                        tipStr));
                    }
                }
            } else {
                // This error is reached only when the skip option is absent and the task source is
                // not the evaluation-management value.
                addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("只有测评任务来源为“测评管理”的测评任务允许操作完成。",
                                "EvalTaskCompleteValidator_1", "hrmp-bes-opplugin"));
            }
        }
    }

}
