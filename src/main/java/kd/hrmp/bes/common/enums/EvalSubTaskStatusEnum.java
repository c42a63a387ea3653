/*
 * Maps each sub-task status to the one-letter code that bes_evalsubtask stores in taskstatus.
 */
package kd.hrmp.bes.common.enums;

/**
 * 评价子任务状态
 */
public enum EvalSubTaskStatusEnum {
    // 未评价
    UN_EVALUATE("A"),
    // 已评价
    EVALUATED("B"),
    // 已终止
    TERMINATED("C");

    private final String code;

    EvalSubTaskStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
