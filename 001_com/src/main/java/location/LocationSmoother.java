/*
 * Smooths and screens location fixes using a history of up to ten recent records and a
 * Kalman-style latitude/longitude state. addRecord fills the history. applyLocation feeds a fix
 * into the filter and writes the smoothed position back only for network fixes. isAcceptable
 * rejects fixes that jump implausibly fast against the history. Every public method synchronizes
 * on the instance, so history and filter state change together.
 */
package location;

import com.tencent.location.util.LocationProvider;

import java.util.LinkedList;
import java.util.ListIterator;

public final class LocationSmoother {
	private LinkedList<LocationRecord> history = new LinkedList<LocationRecord>();

	private int maxSize, minCount;

	private KalmanState filterState;

	public LocationSmoother() {
		this.maxSize = 10;
		this.minCount = 4;
		this.filterState = new KalmanState();
	}

	/**
	 * A negative variance marks the filter as uninitialised, so the next applyLocation reseeds it
	 * from that fix.
	 */
	public final synchronized void reset() {
		this.history.clear();
		KalmanState state = this.filterState;
		state.lat = -1.0D;
		state.lng = -1.0D;
		state.variance = -1.0D;
		state.speed = -1.0F;
		state.timestamp = -1L;
	}

	public final synchronized void addRecord(LocationProvider l) {
		LocationRecord r = LocationRecord.of(l);
		this.history.add(r);
		// Drops the oldest record, so the history never holds more than maxSize (10) entries.
		if (this.history.size() > this.maxSize) {
			this.history.removeFirst();
		}
	}

	public final synchronized void applyLocation(Location location) {
		double speed;
		if (location.getProvider().equalsIgnoreCase("gps")) {
			speed = location.getSpeed();
		} else {
			// A non-gps fix with no history has no speed estimate, so the filter is left
			// untouched.
			if (this.history == null || (this.history != null && this.history.size() == 0)) {
				return;
			}
			LocationRecord last = this.history.getLast();
			double distance = GeoNetUtils.distance(last.lat, last.lng, location.getLatitude(), location.getLongitude());
			// The extra millisecond avoids division by zero for equal timestamps. For example, 100
			// units of distance over 4999 ms gives 100 / 5.0 = 20 per second.
			speed = distance / ((Math.abs(location.getTime() - last.time) + 1L) / 1000.0);
		}
		// Kalman-style filter over latitude/longitude
		KalmanState state = this.filterState;
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		double accuracy = location.getAccuracy();
		long time = location.getTime();
		// The floor of 1 keeps the measurement variance positive, so the gain stays below about 1.
		if (accuracy < 1.0D) {
			accuracy = 1.0D;
		}
		state.speed = (float) speed;
		if (state.variance < 0.0D) {
			state.timestamp = time;
			state.lat = lat;
			state.lng = lng;
			state.variance = accuracy * accuracy;
		} else {
			long elapsed = time - state.timestamp;
			// The uncertainty grows with elapsed time times the current speed, and the clamp
			// guarantees it grows by at least one step.
			if (elapsed < 1L) {
				elapsed = 1L;
			}
			if (elapsed > 0L) {
				state.variance += (double) (elapsed * state.speed);
				state.timestamp = time;
			}
			// Worked example: with variance 100 and accuracy 10, gain = 103 / (103 + 100) ≈ 0.507.
			// The state then moves about halfway toward the new fix, and the variance falls to
			// about 49.
			double gain = 1.03D * state.variance / (state.variance * 1.03D + accuracy * accuracy);
			state.lat += gain * (lat - state.lat);
			state.lng += gain * (lng - state.lng);
			state.variance = (1.0D - gain) * state.variance;
		}
		if (location.getProvider().equals("network")) {
			location.setLatLng(this.filterState.lat, this.filterState.lng);
		}
	}

	public final synchronized boolean isAcceptable(LocationProvider provider, ServiceContext ctx, boolean forceCheck) {
		LocationRecord record = LocationRecord.of(provider);
		return shouldAccept(record, ctx, forceCheck);
	}

	private synchronized boolean shouldAccept(LocationRecord record, ServiceContext ctx, boolean forceCheck) {
		if (ctx == null) {
			return true;
		}
		// Type 1 records pass immediately when neither policy check holds and no forced check is
		// requested. Otherwise they are rejected if they come within 120000 ms of the newest
		// history entry.
		if (record.type == 1) {
			if (!LocationPolicy.isValidSource(ctx) && !LocationPolicy.isValidTime(ctx) && !forceCheck) {
				return true;
			}
			if (this.history == null || (this.history != null && this.history.size() == 0)) {
				return true;
			}
			if (record.time - this.history.getLast().time < 120000L) {
				return false;
			}
		}

		// With fewer than minCount (4) records, the speed check is skipped and the record is
		// accepted.
		boolean enough = this.history.size() >= this.minCount;

		// reject when more than one recent record implies a speed above 40 m/s
		if (enough) {
			int bounceCount = 0;
			int index = 0;
			ListIterator iterator = this.history.listIterator(this.history.size());
			while (iterator.hasPrevious()) {
				LocationRecord prev = (LocationRecord) iterator.previous();
				double distance = GeoNetUtils.distance(prev.lat, prev.lng, record.lat, record.lng);
				double speed = distance / ((Math.abs(prev.time - record.time) + 1L) / 1000.0);
				boolean speedOk;
				if (speed > 40.0D) {
					speedOk = false;
				} else {
					speedOk = true;
	        	}
				if (!speedOk) {
					bounceCount++;
				}
				index++;
				// The loop compares against at most minCount + 1 = 5 of the newest records.
				if (index > this.minCount) {
					break;
				}
			}

			// A single fast pair is tolerated. Two or more pairs over 40 per second reject the
			// record.
			if (bounceCount > 1) {
				return false;
			}
		}
		return true;
	}
}
