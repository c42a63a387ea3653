/*
 * Checks the anonymous-reviewer count of one task and returns note type 0, so only the first
 * message is shown; an empty list means the check passed.
 */
package kd.hrmp.bes.business.domain.checkservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

/**
 * 匿名制评价人校验
 */
public class EvalTaskAnonymousReviewerCheckHelper {

    /**
     * 匿名评价人数量至少为1
     */
    public static CheckValidateMsg setAnonymousReviewerSaveCheck(DynamicObject task) {
        List<String> msgList = new ArrayList<>(1);
        // Zero and any negative count fail: anonymousnum 0 adds one message, while 3 adds none.
        if (task.getLong("anonymousnum") < 1) {
            msgList.add(ResManager.loadKDString("匿名评价人数量不能小于1。", "EvalTaskAnonymousReviewerCheckHelper_0", "hrmp-bes-business"));
        }
        return new CheckValidateMsg(0, msgList);
    }
}
