/*
 * Validates the answer configuration of indicators whose type is A or B, using radiogroupfield to
 * pick the check. With value 2, the manual entry must hold at least two rows with no repeated
 * option name. With value 1, a referenced option group must be chosen. Indicators of any other
 * type, or with another radiogroupfield value, pass without checks.
 */
package kd.hrmp.bes.opplugin.validator.indicators;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.bes.common.constants.indicators.IndicatorsConstants;

/**
 *    指标基础信息-校验器
 */
public class EvalIndicatorsValidator extends HRDataBaseValidator implements IndicatorsConstants {

	@Override
	public void validate() {

		super.validate();
		//获取操作实体
		ExtendedDataEntity[] extendedDataEntities = getDataEntities();

		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			//校验当前配置的评价选项答案是否符合标准,根据题目的类型确定校验方式
			if(extendedDataEntity.getDataEntity().getString("radiogroupfield").equals("2") && (extendedDataEntity.getDataEntity().getString("indicatortype").equals("A") || extendedDataEntity.getDataEntity().getString("indicatortype").equals("B"))){

				DynamicObjectCollection manuallyGroup = extendedDataEntity.getDataEntity().getDynamicObjectCollection("manuallyentity");
				if(manuallyGroup.size() <2){
					addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString( "至少需要包含2个选项。", "IndicatorsConfigPlugin_0", "hrmp-bes-opplugin", new Object[]{}));
				}else{
					// Counts how often each option name occurs. For names Good, Good and Poor, the
					// map becomes Good=2 and Poor=1.
					HashMap<String, Integer> nameNumMap = new HashMap<>(manuallyGroup.size());
					for (DynamicObject manuallyRow : manuallyGroup) {
						String entityName = manuallyRow.getString("entityname");
						if(!nameNumMap.containsKey(entityName)){
							nameNumMap.put(entityName,1);
						}else{
							nameNumMap.put(entityName,nameNumMap.get(entityName) + 1);
						}
					}
					// Adds one message per repeated name, not per extra row. HashMap order is
					// unspecified, so the order of several messages varies.
					for (Map.Entry<String, Integer> entry : nameNumMap.entrySet()) {
						if(entry.getValue() > 1){
							addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString( "”选项名称“值”%s“已存在，请输入其他值。", "IndicatorsConfigPlugin_1", "hrmp-bes-opplugin", new Object[]{entry.getKey()}));
						}
					}
				}
			}else if((extendedDataEntity.getDataEntity().getString("indicatortype").equals("A") || extendedDataEntity.getDataEntity().getString("indicatortype").equals("B")) && extendedDataEntity.getDataEntity().getString("radiogroupfield").equals("1")){

				// An empty reference reads as null, which triggers the error.
				if(extendedDataEntity.getDataEntity().getDynamicObject("quotegroupid") == null){
					addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString( "请选择评价选项。", "IndicatorsConfigPlugin_2", "hrmp-bes-opplugin", new Object[]{}));
				}
			}
		}
	}
}
