/*
 * Rejects each evaluation option group whose option collection holds fewer than two rows, adding
 * an error message to that entity.
 */
package kd.hrmp.bes.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class EvalOptGroupValidator extends HRDataBaseValidator {

    @Override
    public void validate() {

        super.validate();
        //选项至少需要为2个
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObjectCollection optionGroup = extendedDataEntity.getDataEntity().getDynamicObjectCollection("optiongroup");
            // An empty group or one with a single option fails. Two or more rows pass regardless
            // of their content.
            if(optionGroup.size() <2){
                addErrorMessage(extendedDataEntity, ResManager.loadKDString( "至少需要包含2个选项。", "EvalOptGroupValidator_0", "hrmp-bes-opplugin", new Object[]{}));
            }
        }
   }
}
