/*
 * Immutable parameters paired with a start and an end time, plus a mutable lastPosition that the
 * constructor leaves at zero.
 */
package unnamed;

import androidx.media3.common.PlaybackParameters;

public final class PendingPlaybackParameters
{
	public final PlaybackParameters parameters;
	public final long startUs;
	public final long endUs;
	public long lastPosition;
	
	public PendingPlaybackParameters(PlaybackParameters parameters, long startUs, long endUs)
	{
		super();
		this.parameters = parameters;
		this.startUs = startUs;
		this.endUs = endUs;
	}
}
