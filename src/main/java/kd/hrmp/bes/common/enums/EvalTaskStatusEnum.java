/*
 * Maps each task status to the one-letter code stored in evaltaskstatus, A through F; COMPLETED,
 * for example, is E.
 */
package kd.hrmp.bes.common.enums;

/**
 * 测评任务状态
 */
public enum EvalTaskStatusEnum {
    // 暂存
    ON_HOLD("A"),
    // 待启动
    PENDING_START("B"),
    // 进行中
    IN_PROGRESS("C"),
    // 暂停中
    PAUSED("D"),
    // 已完成
    COMPLETED("E"),
    // 已终止
    TERMINATED("F");

    private final String code;

    EvalTaskStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
