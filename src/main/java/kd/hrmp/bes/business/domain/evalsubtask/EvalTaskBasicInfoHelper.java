/*
 * Checks the start date and plan end date of a task and returns at most one message under note
 * type 0.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

/**
 * 测评任务基本信息校验
 */
public class EvalTaskBasicInfoHelper {

    /**
     * 开始日期、计划结束日期必填，且计划结束日期不早于开始日期
     */
    public static CheckValidateMsg judgingDate(DynamicObject task) {
        Date startDate = task.getDate("startdate");
        Date planEndDate = task.getDate("planenddate");
        List<String> msgList = new ArrayList<>(1);
        // A missing date skips the order check, so a task with only a start date gets just the
        // fill-in message.
        if (startDate == null || planEndDate == null) {
            msgList.add(ResManager.loadKDString("请填写开始日期和计划结束日期。", "EvalTaskBasicInfoHelper_0", "hrmp-bes-business"));
        } else if (planEndDate.before(startDate)) {
            msgList.add(ResManager.loadKDString("计划结束日期不允许早于开始日期。", "EvalTaskBasicInfoHelper_1", "hrmp-bes-business"));
        }
        return new CheckValidateMsg(0, msgList);
    }
}
