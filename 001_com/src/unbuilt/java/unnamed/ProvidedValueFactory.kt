/*
 * Decides whether an existing value holder can be reused for a newly provided value, or whether a
 * new static or dynamic holder must be made.
 */
package unnamed

abstract class ProvidedValueFactory(valueProducer: () -> Any?) {
    val valueHolder = LazyValueHolder(valueProducer)

    fun resolveState(state: ProvidedValue, current: ValueHolder): ValueHolder {
        val resolvedState: ValueHolder? = when (current) {
            is DynamicValueHolder -> {
                if (state.isDynamic) {
                    // This reads as explicitNull ? null : (value ?: error). So an explicit null
                    // writes null, but a null value that was not marked explicit throws.
                    current.state.value =
                        if (state.explicitNull) null else state.value
                            ?: ComposeRuntimeErrors.throwIllegalState("Unexpected form of a provided value")
                    // A dynamic holder is reused by updating its state in place, which keeps its
                    // identity.
                    current
                } else null
            }

            is StaticValueHolder -> {
                if ((state.explicitNull || state.value != null) && !state.isDynamic) {
                    val expected = if (state.explicitNull) null else state.value
                        ?: ComposeRuntimeErrors.throwIllegalState("Unexpected form of a provided value")
                    // A static holder is reused only when it already holds an equal value.
                    if (expected == current.value) current else null
                } else null
            }

            else -> null
        }
        // No reusable holder: a dynamic value gets new state using its mutation policy, or
        // STRUCTURAL if none is given.
        return resolvedState ?: if (state.isDynamic) {
            DynamicValueHolder(
                RuntimeHelpers.mutableStateOf(
                    state.value,
                    state.mutationPolicy ?: MutationPolicy.STRUCTURAL
                )
            )
        } else {
            StaticValueHolder(
                if (state.explicitNull) null else state.value
                    ?: ComposeRuntimeErrors.throwIllegalState("Unexpected form of a provided value")
            )
        }
    }

    abstract fun createProvidedValue(value: Any?): ProvidedValue
}
