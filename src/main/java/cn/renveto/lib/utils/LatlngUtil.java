/*
 * Converts coordinates between BD-09, GCJ-02 and WGS-84. Conversions between WGS-84 and GCJ-02
 * apply a nonlinear offset only inside a longitude/latitude box. That offset is built from
 * transformLat and transformLon and scaled into degrees with the ellipsoid constants a and ee.
 * BD-09 and GCJ-02 differ by a fixed shift plus a small polar perturbation, and that step has no
 * box check. bd09ToGcj02 passes its result on to gcj02ToWgs84, so it returns WGS-84. Each method
 * returns a new {longitude, latitude} array and reads only the constant fields.
 */
package cn.renveto.lib.utils;

/**
 * 坐标系转换：百度坐标系 (BD-09)、火星坐标系 (GCJ-02)、WGS-84 坐标系
 */
public class LatlngUtil {
    /**
     * Scale used inside the sine and cosine perturbations of the BD-09 conversions; it is
     * π·3000/180, not a degree-to-radian factor.
     */
    private final double x_PI = Math.PI * 3000.0 / 180.0;
    private final double PI = Math.PI;
    private final double a = 6378245.0; // 长半轴
    private final double ee = 0.00669342162296594323; // 偏心率平方

    /**
     * 百度坐标系 (BD-09) 先转为火星坐标系 (GCJ-02)，再转为 WGS-84 坐标系
     */
    public double[] bd09ToGcj02(double longitude, double latitude) {
        // Approximately reverses gcj02ToBd09: the fixed shift is removed first, and the
        // perturbation is then subtracted using the shifted point, whereas the forward direction
        // evaluates it on the GCJ-02 point.
        double x = longitude - 0.0065;
        double y = latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_PI);
        double lng = z * Math.cos(theta);
        double lat = z * Math.sin(theta);
        // The GCJ-02 point is not returned but handed on, so callers get WGS-84, or the GCJ-02
        // point unchanged when it is outside the box.
        return gcj02ToWgs84(lng, lat);
    }

    /**
     * 火星坐标系 (GCJ-02) 与WGS-84坐标系 的转换算法 即 谷歌、高德 转 GPS 所使用的是 wgs-84 坐标系统
     */
    public double[] gcj02ToWgs84(double longitude, double latitude) {
        if (outOfChina(longitude, latitude)) {
            return new double[]{longitude, latitude};
        } else {
            double dlatitude = transformLat(longitude - 105.0, latitude - 35.0);
            double dlongitude = transformLon(longitude - 105.0, latitude - 35.0);
            double radLat = latitude / 180.0 * PI;
            double magic = Math.sin(radLat);
            magic = 1 - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Turns the offsets into degrees: longitude divides by the parallel radius
            // a/√(1−ee·sin²φ)·cosφ, and latitude by the meridian radius a(1−ee)/(1−ee·sin²φ)^1.5,
            // which is magic·sqrtMagic; each is multiplied by 180/π.
            dlongitude = (dlongitude * 180.0) / (a / sqrtMagic * Math.cos(radLat) * PI);
            dlatitude = (dlatitude * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * PI);
            double mglongitude = longitude + dlongitude;
            double mglatitude = latitude + dlatitude;
            // Equals the input minus the offset; the offset is computed at the GCJ-02 point itself
            // rather than at the unknown WGS-84 point, giving a one-step approximate inverse of
            // wgs84ToGcj02.
            return new double[]{longitude * 2 - mglongitude, latitude * 2 - mglatitude};
        }
    }

    /**
     * 火星坐标系 (GCJ-02) 转 百度坐标系 (BD-09)，即 谷歌、高德 转 百度
     */
    public double[] gcj02ToBd09(double longitude, double latitude) {
        double z = Math.sqrt(longitude * longitude + latitude * latitude) + 0.00002 * Math.sin(latitude * x_PI);
        double theta = Math.atan2(latitude, longitude) + 0.000003 * Math.cos(longitude * x_PI);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return  new double[]{bd_lng, bd_lat};
    }

    /**
     * Computes the same offset as gcj02ToWgs84 but adds it to the input instead of subtracting it.
     */
    public double[] wgs84ToGcj02(double longitude, double latitude) {
        if (outOfChina(longitude, latitude)) {
            return new double[]{longitude, latitude};
        } else {
            double dlatitude = transformLat(longitude - 105.0, latitude - 35.0);
            double dlongitude = transformLon(longitude - 105.0, latitude - 35.0);
            double radLat = latitude / 180.0 * PI;
            double magic = Math.sin(radLat);
            magic = 1 - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dlongitude = (dlongitude * 180.0) / (a / sqrtMagic * Math.cos(radLat) * PI);
            dlatitude = (dlatitude * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * PI);
            double mgLng = longitude + dlongitude;
            double mgLat = latitude + dlatitude;
            return new double[]{mgLng, mgLat};
        }
    }

    private double transformLon(double longitude, double latitude) {
        double ret = 300.0 + longitude + 2.0 * latitude + 0.1 * longitude * longitude + 0.1 * longitude * latitude + 0.1 * Math.sqrt(Math.abs(longitude));
        ret += (20.0 * Math.sin(6.0 * longitude * PI) + 20.0 * Math.sin(2.0 * longitude * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(longitude * PI) + 40.0 * Math.sin(longitude / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(longitude / 12.0 * PI) + 300.0 * Math.sin(longitude / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    private double transformLat(double longitude, double latitude) {
        double ret = -100.0 + 2.0 * longitude + 3.0 * latitude + 0.2 * latitude * latitude + 0.1 * longitude * latitude + 0.2 * Math.sqrt(Math.abs(longitude));
        ret += (20.0 * Math.sin(6.0 * longitude * PI) + 20.0 * Math.sin(2.0 * longitude * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(latitude * PI) + 40.0 * Math.sin(latitude / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(latitude / 12.0 * PI) + 320 * Math.sin(latitude * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Bounds are inclusive, so a longitude of exactly 72.004 counts as inside. Example: (2.35,
     * 48.85) is below 72.004 in longitude, so both WGS-84/GCJ-02 conversions return it unchanged.
     */
    private boolean outOfChina(double longitude, double latitude) {
        if (longitude < 72.004 || longitude > 137.8347) {
            return true;
        } else if (latitude < 0.8293 || latitude > 55.8271) {
            return true;
        }
        return false;
    }
}
