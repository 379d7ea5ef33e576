/*
 * Maps the device's SIM to one of MiscHelper's carrier codes, using its MCC-MNC string.
 */
package com.game.jni;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {
	public static PhoneInfoVo getPhoneInfoVo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony service or no SIM, this returns SP_NULL without reading the operator.
		if (tm == null || tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			return new PhoneInfoVo(MiscHelper.SP_NULL);
		}
		return new PhoneInfoVo(getSpType(tm.getSimOperator()));
	}

	/** The carrier of a SIM operator's MCC-MNC; SP_NULL for none or another carrier. */
	private static int getSpType(String operator) {
		if (operator == null) {
			return MiscHelper.SP_NULL;
		}
		// Matches the exact string: "46001" gives SP_LianTong, while an empty string or any code
		// not listed falls to SP_NULL.
		switch (operator) {
		case "46000": case "46002": case "46004": case "46007": case "46008":
			return MiscHelper.SP_YiDong;
		case "46001": case "46006": case "46009":
			return MiscHelper.SP_LianTong;
		case "46003": case "46005": case "46011":
			return MiscHelper.SP_DianXin;
		default:
			return MiscHelper.SP_NULL;
		}
	}
}
