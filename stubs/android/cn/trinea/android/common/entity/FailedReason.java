package cn.trinea.android.common.entity;

/**
 * Stand-in for Trinea android-common's FailedReason: why an image could not be had.
 */
public class FailedReason {
	private final Throwable cause;

	public FailedReason(Throwable cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		return String.valueOf(cause);
	}
}
