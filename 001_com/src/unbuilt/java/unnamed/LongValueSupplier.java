/*
 * Supplies a long chosen by type. Code 0 resolves a styled node's color through fallbacks, and any
 * other code returns the value of a ColorValue held directly.
 */
package unnamed;

public final class LongValueSupplier implements LongProvider {
  public final byte type;
  public final Object source;

  public LongValueSupplier(Object source, byte type) {
    this.type = type;
    this.source = source;
  }

  @Override
  public final long getFontSize() {
    switch (this.type) {
      case 0:
        return resolveNodeValue();
      default:
        return ((ColorValue) this.source).value;
    }
  }

  private long resolveNodeValue() {
    StyledNode node = (StyledNode) this.source;
    long value = ((ColorValue) node.style.current).value;
    // 16 marks a value that is not set
    if (value == 16L) {
      ColorOverride override = (ColorOverride) NodeLocals.currentValueOf(node, ColorOverrideLocals.LOCAL);
      if (override != null) {
        value = override.value;
        // An override that is itself 16 is ignored, and resolution continues with the content
        // color.
        if (value != 16L) {
          return value;
        }
      }
      value = ((ContentColor) NodeLocals.currentValueOf(node, ContentColorLocals.LOCAL)).value;
      boolean enabled = ((DisplaySettings) NodeLocals.currentValueOf(node, DisplaySettingsLocals.LOCAL)).isEnabled();
      float luminance = ColorMath.luminance(value);
      // When display settings are disabled and the content color's luminance is below 0.5,
      // ContentColor.FALLBACK replaces it.
      if (!enabled && luminance < 0.5) {
        value = ContentColor.FALLBACK;
      }
    }
    return value;
  }
}
