/*
 * Three-string value object used as a key. equals and hashCode both go through Objects over all
 * three fields, so null fields are allowed, and two beans with the same three values match in hash
 * maps and sets.
 */
package kd.hrmp.bes.common.dto;

import java.util.Objects;

/**
 * 默认模板的适用条件：创建组织、被测评对象类别、测评场景。Equal when all three are equal.
 */
public class EvalScenBean {

    private final String createOrgName;
    private final String evalObjcat;
    private final String evalScenName;

    public EvalScenBean(String createOrgName, String evalObjcat, String evalScenName) {
        this.createOrgName = createOrgName;
        this.evalObjcat = evalObjcat;
        this.evalScenName = evalScenName;
    }

    public String getCreateOrgName() {
        return createOrgName;
    }

    public String getEvalObjcat() {
        return evalObjcat;
    }

    public String getEvalScenName() {
        return evalScenName;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof EvalScenBean)) {
            return false;
        }
        EvalScenBean that = (EvalScenBean) other;
        return Objects.equals(createOrgName, that.createOrgName) && Objects.equals(evalObjcat, that.evalObjcat)
                && Objects.equals(evalScenName, that.evalScenName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(createOrgName, evalObjcat, evalScenName);
    }
}
