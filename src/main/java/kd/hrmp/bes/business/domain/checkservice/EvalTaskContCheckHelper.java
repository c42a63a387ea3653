/*
 * Checks the content entry of a task and collects every failing row under note type 1, so all
 * messages are shown at once.
 */
package kd.hrmp.bes.business.domain.checkservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

/**
 * 测评内容校验
 */
public class EvalTaskContCheckHelper {

    /**
     * 至少一行测评内容，每行都要选择测评模板
     */
    public static CheckValidateMsg scoreIndicatorSetSaveCheck(DynamicObject task) {
        DynamicObjectCollection contents = task.getDynamicObjectCollection("contententryentity");
        List<String> msgList = new ArrayList<>();
        // An empty entry also runs the loop below, which then adds nothing, so exactly one message
        // results.
        if (contents.isEmpty()) {
            msgList.add(ResManager.loadKDString("请至少添加一行测评内容。", "EvalTaskContCheckHelper_0", "hrmp-bes-business"));
        }
        for (int row = 0; row < contents.size(); row++) {
            if (contents.get(row).getDynamicObject("evaltpl") == null) {
                // row + 1 turns the zero-based index into the row number users see; rows at index
                // 1 and 2 without a template give messages for rows 2 and 3.
                msgList.add(ResManager.loadKDString("测评内容第%s行：请选择测评模板。", "EvalTaskContCheckHelper_1", "hrmp-bes-business", row + 1));
            }
        }
        return new CheckValidateMsg(1, msgList);
    }
}
