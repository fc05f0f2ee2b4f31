/*
 * Suspend block with three behaviors over one JSON string, chosen by mode: 0 stores the string in
 * a ListenerRegistry under StoredKeys.KEY, 1 parses it into a JSONObject, and 2 parses it into a
 * LinkedHashMap of its top-level entries. invoke calls create to get a fresh instance with the
 * same string and mode that holds the scope, then runs that instance's invokeSuspend with Unit. In
 * modes 1 and 2, parse failures return null instead of throwing.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class JsonParseCoroutine extends SuspendBlock implements Function2 {
    public Object scope;
    public final byte mode;
    public final String json;

    public JsonParseCoroutine(String str, Continuation2 continuation2, byte mode) {
        super(2, continuation2);
        this.mode = mode;
        this.json = str;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        byte mode = this.mode;
        // Every mode builds a copy with the same json and mode; only the copy receives the scope,
        // so this instance's scope is left unchanged.
        switch (mode) {
            case 0: {
                JsonParseCoroutine jsonParseCoroutine = new JsonParseCoroutine(this.json, continuation, (byte) 0);
                jsonParseCoroutine.scope = value;
                return jsonParseCoroutine;
            }
            case 1: {
                JsonParseCoroutine jsonParseCoroutine = new JsonParseCoroutine(this.json, continuation, (byte) 1);
                jsonParseCoroutine.scope = value;
                return jsonParseCoroutine;
            }
            default: {
                JsonParseCoroutine jsonParseCoroutine = new JsonParseCoroutine(this.json, continuation, (byte) 2);
                jsonParseCoroutine.scope = value;
                return jsonParseCoroutine;
            }
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation2) {
        byte mode = this.mode;
        // Mode 0 casts the scope to ListenerRegistry and the other modes cast it to
        // CoroutineScope2; a scope of another type throws ClassCastException here.
        switch (mode) {
            case 0: {
                return ((JsonParseCoroutine) this.create((ListenerRegistry) scope, (Continuation2) continuation2)).invokeSuspend(Unit.INSTANCE);
            }
            case 1: {
                return ((JsonParseCoroutine) this.create((CoroutineScope2) scope, (Continuation2) continuation2)).invokeSuspend(Unit.INSTANCE);
            }
            default: {
                return ((JsonParseCoroutine) this.create((CoroutineScope2) scope, (Continuation2) continuation2)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        byte mode = this.mode;
        String json = this.json;
        switch (mode) {
            case 0: {
                // In every mode the incoming result goes through RuntimeHelpers.throwOnFailure
                // before any other work.
                RuntimeHelpers.throwOnFailure(result);
                ListenerRegistry listenerRegistry = (ListenerRegistry) this.scope;
                TokenWrapper liveData = StoredKeys.KEY;
                listenerRegistry.put(liveData, json);
                return Unit.INSTANCE;
            }
            case 1: {
                RuntimeHelpers.throwOnFailure(result);
                Object parsed;
                try {
                    // Any Throwable, such as a JSONException on malformed text, is wrapped and
                    // then turned into a null return.
                    parsed = new JSONObject(json);
                } catch (Throwable e) {
                    parsed = new ResultFailure(e);
                }
                return !(parsed instanceof ResultFailure) ? parsed : null;
            }
            default: {
                RuntimeHelpers.throwOnFailure(result);
                Object parsed;
                try {
                    JSONObject object = new JSONObject(json);
                    Iterator<String> keys = object.keys();
                    ValueSequence sequence = SequenceUtils.asSequence(keys);
                    // The LinkedHashMap keeps entries in the order keys() returned them. Values
                    // are the raw org.json values, so nested objects stay JSONObject or JSONArray
                    // and a JSON null becomes JSONObject.NULL.
                    LinkedHashMap map = new LinkedHashMap<>();
                    parsed = map;
                    for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
                        Object key = iterator.next();
                        map.put(key, object.get((String) key));
                    }
                } catch (Throwable e) {
                    // A failure partway through discards the partly filled map and returns null.
                    parsed = new ResultFailure(e);
                }
                return !(parsed instanceof ResultFailure) ? parsed : null;
            }
        }
    }
}
