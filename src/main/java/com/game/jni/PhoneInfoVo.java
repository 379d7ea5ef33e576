/*
 * Immutable holder of a carrier code, built by PhoneUtil.
 */
package com.game.jni;

public class PhoneInfoVo {
	private final int spType;

	public PhoneInfoVo(int spType) {
		this.spType = spType;
	}

	/** The SIM's carrier: MiscHelper.SP_YiDong, SP_LianTong, SP_DianXin, or SP_NULL. */
	public int getSpType() {
		return spType;
	}
}
