package kd.hrmp.bes.common.enums;

/**
 * 测评任务启动方式
 */
public enum EvalTaskStartTypeEnum {
    // 手动启动
    MANUAL("0"),
    // 自动启动
    AUTO("1");

    private final String code;

    EvalTaskStartTypeEnum(String code) {
        this.code = code;
    }

    /**
     * Null for a code of neither start type.
     */
    public static EvalTaskStartTypeEnum getEnumByCode(String code) {
        for (EvalTaskStartTypeEnum startType : values()) {
            // A null code matches nothing and returns null, because equals is called on the
            // constant's own code.
            if (startType.code.equals(code)) {
                return startType;
            }
        }
        return null;
    }
}
