/*
 * Defers one of three static calls on the sdk object, each given the stored name, to whichever
 * thread runs it.
 */
package unnamed;

public final class ApplovinTaskRunnable implements Runnable {
	public final byte mode;
	public final com.applovin.impl.sdk.j sdk;
	public final String name;
	public ApplovinTaskRunnable(com.applovin.impl.sdk.j j, String str, byte mode) {
		this.mode = mode;
		sdk = j;
		name = str;
	}

	@Override
	public final void run() {
		// Modes 0 and 1 pick their own call; every other value falls through to the third.
		switch(mode) {
		case 0:
			com.applovin.impl.sdk.j.m(sdk, name);
			break;
		case 1:
			com.applovin.impl.sdk.j.n(sdk, name);
			break;
		default:
			com.applovin.impl.sdk.j.b(sdk, name);
			break;
		}
	}
}
