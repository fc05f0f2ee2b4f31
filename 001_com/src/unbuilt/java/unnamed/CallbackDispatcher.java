/*
 * Adapts many unrelated one-argument callbacks to a single Function1. Each instance pairs a kind
 * code with a captured target, and invoke switches on the kind to cast the target and the argument
 * to the types that branch expects. Side-effect branches return Unit.INSTANCE; other branches
 * return a string, a boolean or a mapped value. Kinds with no case fall through to a final
 * delegating call. Every Throwable raised inside a branch is rethrown unchanged.
 */
package unnamed;

import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import kotlinx.serialization.descriptors.SerialDescriptor;

import okhttp3.ResponseBody;

import org.json.JSONObject;

// A single Function1 that runs one of many small callbacks, chosen by kind.
public final class CallbackDispatcher implements Function1
{
	/**
	 * Selects the branch in invoke; the target and the argument must have the types that branch
	 * casts to, or a ClassCastException is thrown.
	 */
	public final byte kind;
	public final Object target;
	
	/**
	 * Always builds kind 16, so invoke completes the given Completer with null; the second
	 * argument is not stored.
	 */
	public CallbackDispatcher(Completer cont, CompletionHandle of)
	{
		this.kind = 16;
		this.target = cont;
	}
	
	public CallbackDispatcher(Object obj, byte i)
	{
		this.kind = i;
		this.target = obj;
	}
	
	@Override
	public final Object invoke(Object arg)
	{
		try
		{
			switch(this.kind)
			{
				case 0:
					// Comparing by identity keeps a collection that contains itself from recursing
					// forever while it is rendered as a string.
					return arg == (AbstractListBase)this.target ? "(this Collection)" : String.valueOf(arg);
				case 1:
					{
						JsonTreeWriter writer = (JsonTreeWriter)this.target;
						writer.putElement((String)CollectionsKt.D(writer.tags), (kotlinx.serialization.json.b)arg);
						return Unit.INSTANCE;
					}
				case 2:
					{
						MapWriter map = (MapWriter)this.target;
						Map.Entry entry = (Map.Entry)arg;
						Object k = entry.getKey();
						// Renders one entry as key=value, and either side that is the map itself
						// prints as a placeholder instead of recursing, e.g. an entry mapping "a"
						// to the map gives a=(this Map).
						StringBuilder line = new StringBuilder(k == map ? "(this Map)" : String.valueOf(k)).append('=');
						Object v = entry.getValue();
						return line.append(v != map ? String.valueOf(v) : "(this Map)").toString();
					}
				case 3:
					ArrayList fldValue = (ArrayList)this.target;
					String content = (String)arg;
					// The string is collected only when StringsKt.H returns false for it.
					if(!StringsKt.H(content))
					{
						fldValue.add(content);
					}
					return Unit.INSTANCE;
				case 4:
					SharedPreferences sp = (SharedPreferences)this.target;
					Error e = (Error)arg;
					// Captures the Error's full stack trace as text so it can be saved inside the
					// JSON record.
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					JSONObject anrInfoObj = new JSONObject();
					anrInfoObj.put("msg", String.valueOf(sw.toString()));
					anrInfoObj.put("anr_time", System.currentTimeMillis());
					// Each new detection overwrites the earlier record because the same key is
					// always used; commit writes synchronously, so the record is stored before
					// this call returns.
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("ANR_DETECTED", String.valueOf(anrInfoObj.toString()));
					edit.commit();
					return Unit.INSTANCE;
				case 5:
					StringBuilder builder = (StringBuilder)this.target;
					byte b = ((Byte)arg).byteValue();
					// Percent-encodes a single byte: a space becomes %20, bytes in neither allowed
					// set go through UrlEncoder.hex, and the rest are appended as characters.
					if(b == (byte)0x20)
					{
						builder.append("%20");
					}
					else if(!(UrlEncoder.ALPHANUMERIC.contains((byte)b) || UrlEncoder.SAFE.contains((byte)b)))
					{
						builder.append(UrlEncoder.hex(b));
					}
					else
					{
						builder.append((char)b);
					}
					return Unit.INSTANCE;
				case 6:
					((Function1)this.target).invoke((TrackedEvent)arg);
					return Unit.INSTANCE;
				case 7:
					((BaseJob)this.target).finish();
					return Unit.INSTANCE;
				case 8:
					return this.target;
				case 9:
					StoreScope self = (StoreScope)arg;
					// Gets or creates the registry shared through the scope's context, so every
					// property written through the same scope lands in one holder.
					StoreRegistry holder = (StoreRegistry)self.context.computeIfAbsent(StoreKey.KEY, new ByteFactory((byte)0x6));
					Object store = self.registry.map.get(((Property)this.target).getKey());
					Object result = ((Property)this.target).compute((Function1)store);
					((Property)this.target).apply(result, (StoreScope)((StoreScope)arg));
					holder.put(((Property)this.target).getKey(), result);
					return Unit.INSTANCE;
				case 10:
					((Resource)this.target).close();
					return Unit.INSTANCE;
				case 11:
					{
						Throwable throwable = (Throwable)arg;
						// A null throwable means the engine job ended normally; in both cases the
						// request job is ended and a warning is logged.
						if(throwable != null)
						{
							Logs.LOG.warn("Cancelling request because engine Job failed with error: " + throwable);
							JobScheduler.fail((CompletableJob)this.target, "Engine failed", (Throwable)throwable);
						}
						else
						{
							Logs.LOG.warn("Cancelling request because engine Job completed");
							((CompletableJob)this.target).finish();
						}
					}
					return Unit.INSTANCE;
				case 12:
					((Subscription)this.target).dispose();
					return Unit.INSTANCE;
				case 13:
					{
						Throwable th = (Throwable)arg;
						// Normal completion finishes the job, while a failure completes it with a
						// FailureResult that wraps the throwable.
						if(th == null)
						{
							((Holder)this.target).job.finish();
						}
						else
						{
							CompletableJob finalJob = ((Holder)this.target).job;
							finalJob.complete(new FailureResult(false, th));
						}
					}
					return Unit.INSTANCE;
				case 14:
					((StartableJobImpl)this.target).start(null);
					return Unit.INSTANCE;
				case 15:
					return ((Mapper)this.target).map((Integer)arg);
				case 16:
					((Completer)this.target).complete(null);
					return Unit.INSTANCE;
				case 17:
					arg = (ScheduledNotification)arg;
					return ((ScheduledNotification)arg).id == ((ScheduledNotification)this.target).id;
				case 18:
					ClassBuilder notBuilder = (ClassBuilder)arg;
					DescriptorKind dupDesc = (DescriptorKind)((SerialKindProvider)this.target).kind;
					notBuilder.kind = dupDesc;
					return Unit.INSTANCE;
				case 19:
					ResponseBody body = (ResponseBody)this.target;
					if(body != null)
					{
						body.close();
					}
					return Unit.INSTANCE;
				case 20:
					int idx = ((Integer)arg).intValue();
					// Builds "<e(idx)>: <g(idx).h()>" for element index idx of the target
					// descriptor.
					return ((SerialDescriptor)this.target).e(idx) + ": " + ((SerialDescriptor)this.target).g(idx).h();
				case 21:
					ClassBuilder firstBuilder = (ClassBuilder)arg;
					JobScheduler.serializerFor(StringCompanion.INSTANCE);
					String firstString = "value";
					// The value slot gets a polymorphic descriptor named after the base class's
					// simple name, and a string "type" element is added ahead of it.
					String secondString = "kotlinx.serialization.Polymorphic<" + ((InterfaceSerializer)this.target).baseClass.getSimpleName() + ">";
					SerialDescriptor valueDesc = SerialDescriptors.buildDescriptor(secondString, Kinds.POLYMORPHIC, new SerialDescriptor[0]);
					ClassBuilder.addElement(firstBuilder, "type", StringSerializer.descriptor);
					ClassBuilder.addElement(firstBuilder, firstString, (SerialDescriptor)valueDesc);
					DescriptorKind finalKind = ((InterfaceSerializer)this.target).kind;
					firstBuilder.kind = finalKind;
					return Unit.INSTANCE;
				case 22:
					return EventLogger.toEventValue(arg);
				case 23:
					((CancelFlag)this.target).value = (kotlinx.serialization.json.b)arg;
					return Unit.INSTANCE;
				case 24:
					ClassBuilder tripleBuilder = (ClassBuilder)arg;
					// Describes a triple as three elements named first, second and third, each
					// taking its descriptor from the matching serializer.
					SerialDescriptor desc1 = ((SerializerTriple)this.target).first.getDescriptor();
					ClassBuilder.addElement(tripleBuilder, "first", (SerialDescriptor)desc1);
					SerialDescriptor desc2 = ((SerializerTriple)this.target).second.getDescriptor();
					ClassBuilder.addElement(tripleBuilder, "second", (SerialDescriptor)desc2);
					SerialDescriptor desc3 = ((SerializerTriple)this.target).third.getDescriptor();
					ClassBuilder.addElement(tripleBuilder, "third", (SerialDescriptor)desc3);
					return Unit.INSTANCE;
				case 25:
					{
						MutableFlag flag = (MutableFlag)this.target;
						// runs the action at most once
						if(!flag.value)
						{
							flag.value = true;
							((Function0)arg).invoke();
						}
					}
					return Unit.INSTANCE;
				case 26:
					AgeResult ageRes = (AgeResult)arg;
					Date ageData = ageRes.date;
					JSONObject ageObj = new JSONObject().put("ageLower", ageRes.ageLower).put("ageUpper", ageRes.ageUpper).put("status", ageRes.status).put("installId", ageRes.installId).put("date", ageData != null ? ageData.toString() : null);
					// The target here is another CallbackDispatcher whose own target is the
					// MutableFlag, so several dispatchers can share one flag and only the first
					// success is logged.
					MutableFlag notSent = (MutableFlag)((CallbackDispatcher)this.target).target;
					if(notSent.value == false)
					{
						notSent.value = true;
						DefaultEventLogger.instance.logEvent("nsdk.age.onCheckSuccess", ageObj);
					}
					return Unit.INSTANCE;
			}
			// Any kind without a case, including negative values and values above 26, ends up here
			// with the target and the argument cast to the ironsource types.
			return com.ironsource.sdk.controller.v.k((com.ironsource.sdk.controller.v)this.target, (com.ironsource.nh)arg);
		}
		catch(Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}
	
	// Lets checked exceptions pass through unchanged, without wrapping them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original object is thrown; the return type
		// only lets callers write throw.
		throw (T)thrown;
	}
}
