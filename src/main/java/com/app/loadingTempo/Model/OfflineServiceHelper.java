/*
 * Record of one trip-stage event: sId, dId, a timestamp string, a position and a stage number.
 * Value equality over all six fields lets two identical events be recognised as the same. lat and
 * lon are public fields; the other four are read through getters.
 */
package com.app.loadingTempo.Model;

/**
 * A trip stage done while offline, queued by OfflineServiceManager until SendOfflineDataToServer
 * sends it; callType is the stage number that UserFunctions.offlineServiceCall takes (1 started
 * for pickup, 2 loading started, 3 started for delivery, 4 unloading started).
 */
public class OfflineServiceHelper {
	private String sId;
	private String dId;
	private String timeStamp;
	public double lat;
	public double lon;
	private int callType;

	/**
	 * The no-argument constructor leaves the strings null, the coordinates 0.0 and callType 0,
	 * which lies outside the 1 to 4 stage numbers.
	 */
	public OfflineServiceHelper() {
	}

	public OfflineServiceHelper(String sId, String dId, String timeStamp,
			double lat, double lon, int callType) {
		this.sId = sId;
		this.dId = dId;
		this.timeStamp = timeStamp;
		this.lat = lat;
		this.lon = lon;
		this.callType = callType;
	}

	public String getsId() {
		return sId;
	}

	public String getdId() {
		return dId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public int getCallType() {
		return callType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof OfflineServiceHelper))
			return false;
		OfflineServiceHelper other = (OfflineServiceHelper) o;
		// Every field takes part: coordinates through Double.compare, so NaN equals NaN, and
		// strings through same, so two nulls match.
		return callType == other.callType
				&& Double.compare(lat, other.lat) == 0
				&& Double.compare(lon, other.lon) == 0
				&& same(sId, other.sId) && same(dId, other.dId)
				&& same(timeStamp, other.timeStamp);
	}

	@Override
	public int hashCode() {
		int result = sId != null ? sId.hashCode() : 0;
		result = 31 * result + (dId != null ? dId.hashCode() : 0);
		result = 31 * result + (timeStamp != null ? timeStamp.hashCode() : 0);
		long bits = Double.doubleToLongBits(lat);
		result = 31 * result + (int) (bits ^ (bits >>> 32));
		bits = Double.doubleToLongBits(lon);
		result = 31 * result + (int) (bits ^ (bits >>> 32));
		// callType is added last, so two events that differ only in stage differ in hash by
		// exactly the difference of their stage numbers; stage 1 and stage 2 hash one apart.
		result = 31 * result + callType;
		return result;
	}

	/**
	 * Null-safe string equality used by equals: null matches only null.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
