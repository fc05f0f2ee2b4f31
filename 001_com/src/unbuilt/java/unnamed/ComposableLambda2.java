/*
 * Function2 object that calls one of two composable functions with captured arguments. The kind
 * byte picks androidx.compose.animation.a.a for 0 and .c for any other value. The composer arrives
 * as the first argument, and the second is unboxed as an int but not used.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableLambda2 extends BaseLambda implements Function2 {
    public final byte kind;
    public final ModifierSpec modifier;
    public final ColorSpec colors;
    public final int flags;
    public final ContentSpec content;
    public final StyleSpec style;
    public final StateSpec state;

    /**
     * The parameter order differs from the field order, so callers must pass modifier, style,
     * state, content, colors, flags and kind in exactly this order.
     */
    public ComposableLambda2(ModifierSpec modifier, StyleSpec style, StateSpec state, ContentSpec content, ColorSpec colors, int flags, byte kind) {
        super(2);
        this.kind = kind;
        this.modifier = modifier;
        this.style = style;
        this.state = state;
        this.content = content;
        this.colors = colors;
        this.flags = flags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                ComposerScope composer = (ComposerScope) obj;
                ((Number) obj2).intValue();
                // Bit 1 is set on the stored flags before updateChangedFlags, and the result
                // becomes the last argument. Both branches compute it the same way.
                int changedFlags = RecomposeFlags.updateChangedFlags(this.flags | 1);
                ModifierSpec modifier = this.modifier;
                StyleSpec style = this.style;
                StateSpec state = this.state;
                ContentSpec content = this.content;
                ColorSpec colors = this.colors;
                // The arguments go in the fixed order modifier, style, state, content, colors,
                // composer, flags, and the default branch uses the same order.
                androidx.compose.animation.a.a(modifier, style, state, content, colors, composer, changedFlags);
                return Unit.INSTANCE;
            }
            default: {
                ComposerScope composer = (ComposerScope) obj;
                ((Number) obj2).intValue();
                int changedFlags = RecomposeFlags.updateChangedFlags(this.flags | 1);
                ModifierSpec modifier = this.modifier;
                StyleSpec style = this.style;
                StateSpec state = this.state;
                ContentSpec content = this.content;
                ColorSpec colors = this.colors;
                androidx.compose.animation.a.c(modifier, style, state, content, colors, composer, changedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
