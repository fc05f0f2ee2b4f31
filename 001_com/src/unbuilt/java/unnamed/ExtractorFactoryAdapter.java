/*
 * Gathers many single-method factories and callbacks into one class, with a kind byte deciding
 * which bundle parser, extractor set or frame test a call uses. One instance can act as a bundle
 * creator, extractor factory, ID3 frame predicate, push-registration failure listener and event
 * encoder. Only the methods that read kind differ between instances. Static helpers build and
 * throw common exceptions so callers can fail in a single call; each of them always throws despite
 * its void return.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PercentageRating;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Rating;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;
import com.google.android.exoplayer2.extractor.ts.PsExtractor;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;
import com.google.android.exoplayer2.source.MediaParserExtractorAdapter;
import com.google.android.exoplayer2.source.ProgressiveMediaExtractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;
import com.google.android.exoplayer2.source.chunk.MediaParserChunkExtractor;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

public final class ExtractorFactoryAdapter implements Bundleable.Creator, ChunkExtractor.Factory, ProgressiveMediaExtractor.Factory, EventEncoder, ExtractorsFactory, ExtractorProvider, Id3Decoder.FramePredicate, OnFailureListener, OnCanceledListener, ResultHandler
{
	/**
	 * Read by fromBundle, createExtractors and evaluate; a value with no matching case takes that
	 * method's default branch.
	 */
	public final byte kind;
	
	public ExtractorFactoryAdapter(byte kind)
	{
		this.kind = kind;
	}
	
	public static void throwClassCast()
	{
		throw new ClassCastException();
	}
	
	/**
	 * The message names the subfield index and its value, e.g. idx 2 gives "Source subfield 2 is
	 * present but null: " followed by the field.
	 */
	public static void throwNullSubfield(int idx, Object field)
	{
		throw new IllegalStateException("Source subfield " + idx + " is present but null: " + field);
	}
	
	public static void throwIllegalArgument(Object obj)
	{
		// A null obj causes a NullPointerException from toString instead of the
		// IllegalArgumentException.
		throw new IllegalArgumentException(obj.toString());
	}
	
	public static void throwIllegalState(Object value, String prefix)
	{
		throw new IllegalStateException(new StringBuilder(prefix).append(value).toString());
	}
	
	public static void throwIllegalPair(Object first, String prefix, Object second)
	{
		// The message reads prefix, first, " and ", second; for example, prefix "Bad: " with 1 and
		// 2 gives "Bad: 1 and 2".
		throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append((Object)" and ").append(second).toString());
	}
	
	public static void throwProtocol(String message) throws ProtocolException
	{
		throw new ProtocolException(message);
	}
	
	public static void throwIllegalStateConcat(String prefix, Object first, Object second, Object third, Object fourth)
	{
		throw new IllegalStateException(new StringBuilder(prefix).append(first).append(second).append(third).append(fourth).toString());
	}
	
	public static void throwIllegalStateAppend(StringBuilder builder, Object first, Object second)
	{
		// Appends to the caller's builder, so that builder is left changed after the throw.
		builder.append(first);
		builder.append(second);
		throw new IllegalStateException(builder.toString());
	}
	
	/**
	 * Accepts every event and does nothing with it.
	 */
	@Override
	public final void onEvent(EventFrame frame)
	{
	}
	
	@Override
	public ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId playerId)
	{
		// Progressive extraction always uses the MediaParser-based adapter, whatever kind is.
		return new MediaParserExtractorAdapter(playerId);
	}
	
	@Override
	public ChunkExtractor createProgressiveMediaExtractor(int primaryTrackType, Format primaryTrackFormat, boolean enableEventMessageTrack, List closedCaptionFormats, TrackOutput playerEmsgTrackOutput, PlayerId playerId)
	{
		return MediaParserChunkExtractor.a(primaryTrackType, primaryTrackFormat, enableEventMessageTrack, closedCaptionFormats, playerEmsgTrackOutput, playerId);
	}
	
	@Override
	public Bundleable fromBundle(Bundle bundle)
	{
		// Only kinds 0 to 3, 22 and 24 to 27 have their own parsers; every other kind is parsed as
		// a Rating.
		switch(this.kind)
		{
			case 0:
				return MediaItem.ClippingConfiguration.a(bundle);
			case 1:
				return MediaItem.LiveConfiguration.a(bundle);
			case 2:
				return MediaItem.RequestMetadata.a(bundle);
			case 3:
				return MediaMetadata.a(bundle);
			case 22:
				return PercentageRating.b(bundle);
			case 24:
				return new PlaybackException(bundle);
			case 25:
				return PlaybackParameters.a(bundle);
			case 26:
				return Player.Commands.a(bundle);
			case 27:
				return Player.PositionInfo.a(bundle);
		}
		
		return Rating.a(bundle);
	}
	
	/**
	 * A cancelled and a failed registration log the same event name and differ only in the detail
	 * text.
	 */
	@Override
	public final void onCanceled()
	{
		NotificationEventLogger.instance.logEvent("nsdk.notifications.didFailRegisterPushNotifications", "Request cancelled");
	}
	
	@Override
	public final void onFailure(Exception error)
	{
		NotificationEventLogger.instance.logEvent("nsdk.notifications.didFailRegisterPushNotifications", error.toString());
	}
	
	@Override
	public final Object apply(Object data)
	{
		// Encodes one event with the default sink into an in-memory buffer and returns its bytes.
		EventSink sink = (EventSink)Sinks.DEFAULT;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
		{
			sink.write((EventData)data, os);
		}
		catch(IOException ioe)
		{
			// ignored; whatever was written so far is returned
		}
		
		return os.toByteArray();
	}
	
	@Override
	public Extractor[] createExtractors()
	{
		// Kind 8 gives MP3 extractors, 11 gives MP4 and 16 gives Ogg; any other kind gets the PS
		// extractor.
		switch(this.kind)
		{
			case 8:
				return Mp3Extractor.a();
			case 11:
				return Mp4Extractor.b();
			case 16:
				return OggExtractor.a();
		}
		
		return PsExtractor.a();
	}
	
	@Override
	public Extractor[] createExtractors(Uri uri, Map responseHeaders)
	{
		// Uses the same mapping as the no-argument overload; the URI and the response headers do
		// not affect the choice.
		switch(this.kind)
		{
			case 8:
				return Mp3Extractor.a();
			case 11:
				return Mp4Extractor.b();
			case 16:
				return OggExtractor.a();
		}
		
		return PsExtractor.a();
	}
	
	@Override
	public boolean evaluate(int id3Data, int ch1, int ch2, int ch3, int ch4)
	{
		// Kind 9 accepts two fixed four-character frame IDs, and when id3Data is 2 the fourth
		// character of either is not checked; every other kind defers to Mp3Extractor.b.
		switch(this.kind)
		{
			case 9:
				return ((ch1 == 67 && ch2 == 79 && ch3 == 77 && (ch4 == 77 || id3Data == 2)) || (ch1 == 77 && ch2 == 76 && ch3 == 76 && (ch4 == 84 || id3Data == 2))) ? true : false;
		}
		
		return Mp3Extractor.b(id3Data, ch1, ch2, ch3, ch4);
	}
}
