package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

/**
 * Stand-in of the host platform's validator base; its own validation adds nothing.
 */
public class HRDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
