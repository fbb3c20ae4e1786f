/*
 * Gathers the phone's hardware IDs (an IMEI per SIM slot and a MEID) into a map keyed by the three
 * constants below. getDeviceIds picks one reader by API level: below Lollipop it uses the single
 * TelephonyManager ID, on Lollipop it reads system properties by reflection, on M it reads
 * per-slot IDs, and from O it uses getImei and getMeid. getDeviceId then reduces that map to one
 * string. Exceptions in the readers are caught in getDeviceIds, which then returns an empty map.
 */
package cn.renveto.lib.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;

import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {
    /**
     * These keys are shared by every reader and by getDeviceId, so renaming one changes what
     * callers find in the map.
     */
    public static final String KEY_ID_IMEI1 = "imei1";
    public static final String KEY_ID_IMEI2 = "imei2";
    public static final String KEY_ID_MEID = "meid";

    public static String getSn(Context context) {
        try {
            // Reads a system property through reflection. Returns null if the call throws.
            return (String)ReflectUtils.call("android.os.SystemProperties", "get", new Object[] {"ro.serialno"});
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }


    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static Map<String, String> getDeviceIdsFrom4(Context context) {
        Map<String, String> res = new HashMap<>();
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the caller gets an empty map, not null.
        if (null == tm) {
            return res;
        }
        String imei = tm.getDeviceId();
        // A 15-character ID is filed as an IMEI, and any other length as a MEID.
        res.put(imei.length() == 15 ? KEY_ID_IMEI1 : KEY_ID_MEID, imei);

        return res;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static Map<String, String> getDeviceIdsFrom5(Context context) {
        Map<String, String> res = new HashMap<>();
        try {
            // Both properties are read before anything is stored, so if either reflective call
            // throws, the map stays empty.
            String imeis = (String)ReflectUtils.call("android.os.SystemProperties", "get", new Object[] {"ril.gsm.imei"});
            String meid = (String)ReflectUtils.call("android.os.SystemProperties", "get", new Object[] {"ril.cdma.meid"});
            // The MEID entry is stored even when the property is empty.
            res.put(KEY_ID_MEID, meid);
            if (!TextUtils.isEmpty(imeis)) {
                // The property may hold two comma-separated IMEIs, one per slot.
                String[] arr = imeis.split(",");
                // For "111,222", slot 0 gets "111" and slot 1 gets "222". A value with no comma
                // fills only IMEI1, and entries past the second are ignored.
                res.put(KEY_ID_IMEI1, arr[0]);
                if (arr.length > 1) {
                    res.put(KEY_ID_IMEI2, arr[1]);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return res;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static Map<String, String> getDeviceIdsFrom6(Context context) {
        Map<String, String> res = new HashMap<>();
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            return res;
        }

        String imei1 = tm.getDeviceId(0);
        if (!TextUtils.isEmpty(imei1)) {
            // For example, a 14-character slot 0 ID goes under the MEID key. If slot 1 is also not
            // 15 characters, it replaces that MEID entry.
            res.put(imei1.length() == 15 ? KEY_ID_IMEI1 : KEY_ID_MEID, imei1);
        }

        String id2 = tm.getDeviceId(1);
        // Slot 1 is skipped when it repeats slot 0, so a single ID is not reported twice.
        if (!TextUtils.isEmpty(id2) && !id2.equals(imei1)) {
            res.put(id2.length() == 15 ? KEY_ID_IMEI2 : KEY_ID_MEID, id2);
        }

        return res;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static Map<String, String> getDeviceIdsFrom8(Context context) {
        Map<String, String> res = new HashMap<>();
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            // Values may be null when a slot has no ID. Callers must not assume every key maps to
            // text.
            res.put(KEY_ID_IMEI1, tm.getImei(0));
            res.put(KEY_ID_IMEI2, tm.getImei(1));
            res.put(KEY_ID_MEID, tm.getMeid());
        }
        return res;
    }

    @SuppressLint("MissingPermission")
    public static Map<String, String> getDeviceIds(Context context) {
        try {
            // Each branch covers the levels from the previous bound up to its own. API 23, for
            // example, is not below M but is below O, so it uses the per-slot reader.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return getDeviceIdsFrom4(context);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return getDeviceIdsFrom5(context);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return getDeviceIdsFrom6(context);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return getDeviceIdsFrom8(context);
            } else {
                // 未列出的平台版本不保证兼容，失败时返回空结果
                try {
                    return getDeviceIdsFrom8(context);
                } catch (Exception e) {
                    return new HashMap<>();
                }
            }
        } catch (Exception e) {
            // Failures in the earlier branches are printed and then fall through to the empty map
            // below.
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    /**
     * Prefers IMEI1, then IMEI2, then the MEID. Returns null or empty text when none is available.
     */
    public static String getDeviceId(Context context) {
        Map<String, String> map = getDeviceIds(context);
        String imei1 = map.get(DeviceUtils.KEY_ID_IMEI1);
        String imei2 = map.get(DeviceUtils.KEY_ID_IMEI2);
        String meid = map.get(DeviceUtils.KEY_ID_MEID);

        // isEmpty treats null and "" alike. If IMEI1 is "" and IMEI2 is missing, the MEID is
        // returned, and it may itself be null.
        if (TextUtils.isEmpty(imei1)) {
            return TextUtils.isEmpty(imei2) ? meid : imei2;
        }
        return imei1;
    }
}
