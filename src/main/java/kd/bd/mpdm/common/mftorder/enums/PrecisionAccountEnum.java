/*
 * Maps unit precision handling codes 1, 2 and 3 to the BigDecimal rounding modes half-up, down and
 * up, and getEnumByVal returns the mode rather than the constant.
 */
package kd.bd.mpdm.common.mftorder.enums;

import java.math.BigDecimal;

/**
 * 计量单位精度处理方式，对应BigDecimal的舍入模式
 */
public enum PrecisionAccountEnum {
	/** 四舍五入 */
	ROUND_HALF_UP(1, BigDecimal.ROUND_HALF_UP),
	/** 舍位 */
	ROUND_DOWN(2, BigDecimal.ROUND_DOWN),
	/** 进位 */
	ROUND_UP(3, BigDecimal.ROUND_UP);

	private final int value;
	private final int roundingMode;

	PrecisionAccountEnum(int value, int roundingMode) {
		this.value = value;
		this.roundingMode = roundingMode;
	}

	/**
	 * 根据精度处理方式取舍入模式，未知的方式按四舍五入
	 * @param value 计量单位的precisionaccount
	 * @return BigDecimal舍入模式
	 */
	public static int getEnumByVal(int value) {
		for (PrecisionAccountEnum precisionAccount : values()) {
			if (precisionAccount.value == value) {
				return precisionAccount.roundingMode;
			}
		}
		// A code with no match, such as 0 or 9, falls back to half-up rounding.
		return ROUND_HALF_UP.roundingMode;
	}
}
