/*
 * Text span that paints characters with a shader at a fixed alpha. The shader is a DerivedValue
 * whose factory lambda receives this span, and sizeState is a mutable snapshot state compared with
 * the default equality policy. updateDrawState applies the alpha and the current shader value
 * every time the text is drawn.
 */
package unnamed;

import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class GradientTextStyle extends CharacterStyle implements UpdateAppearance {
    public final MutableValueState sizeState;
    public final TextBrush brush;
    public final float alpha;
    public final DerivedValue shader;

    public GradientTextStyle(TextBrush brush, float alpha) {
        this.brush = brush;
        this.alpha = alpha;
        this.sizeState = SnapshotStates.mutableStateOf(new PackedSize(9205357640488583168L), EqualityPolicies.DEFAULT);
        SharedLambda shaderFactory = new SharedLambda(this, (byte) 27);
        SnapshotHolder snapshot = SnapshotRegistry.CURRENT;
        this.shader = new DerivedValue(shaderFactory);
    }

    @Override // android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        // Alpha and shader are both set on every draw, so the shader value read at draw time is
        // always the one applied.
        TextPaintUtils.setAlpha(textPaint, this.alpha);
        textPaint.setShader((Shader) this.shader.getValue());
    }
}
