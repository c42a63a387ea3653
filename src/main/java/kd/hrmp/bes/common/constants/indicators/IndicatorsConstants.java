package kd.hrmp.bes.common.constants.indicators;

/**
 * 评价指标常量
 */
public interface IndicatorsConstants {
}
