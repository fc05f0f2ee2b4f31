/*
 * Declares a fixed set of shared RenderPhase constants and a pipeline subtype whose support check
 * does not depend on its kind. Each constant is a separate instance built with the same byte and
 * flag. Names such as Before, State, Transform, After and Receive therefore repeat across distinct
 * objects, and stages must be told apart by the constant itself, not by its name.
 */
package unnamed;

public final class StageSet extends PhasePipeline {
	public static final RenderPhase beforeStage = new RenderPhase("Before", (byte) 6, false);
	public static final RenderPhase stateStage = new RenderPhase("State", (byte) 6, false);
	public static final RenderPhase afterStage = new RenderPhase("After", (byte) 6, false);
	public static final RenderPhase beforeSecondaryStage = new RenderPhase("Before", (byte) 6, false);
	public static final RenderPhase stateSecondaryStage = new RenderPhase("State", (byte) 6, false);
	public static final RenderPhase transformStage = new RenderPhase("Transform", (byte) 6, false);
	public static final RenderPhase renderStage = new RenderPhase("Render", (byte) 6, false);
	public static final RenderPhase sendStage = new RenderPhase("Send", (byte) 6, false);
	public static final RenderPhase receiveStage = new RenderPhase("Receive", (byte) 6, false);
	public static final RenderPhase parseStage = new RenderPhase("Parse", (byte) 6, false);
	public static final RenderPhase transformSecondaryStage = new RenderPhase("Transform", (byte) 6, false);
	public static final RenderPhase stateTertiaryStage = new RenderPhase("State", (byte) 6, false);
	public static final RenderPhase afterSecondaryStage = new RenderPhase("After", (byte) 6, false);
	public static final RenderPhase beforeTertiaryStage = new RenderPhase("Before", (byte) 6, false);
	public static final RenderPhase stateQuaternaryStage = new RenderPhase("State", (byte) 6, false);
	public static final RenderPhase monitoringStage = new RenderPhase("Monitoring", (byte) 6, false);
	public static final RenderPhase engineStage = new RenderPhase("Engine", (byte) 6, false);
	public static final RenderPhase receiveSecondaryStage = new RenderPhase("Receive", (byte) 6, false);

	public final byte kind;

	/**
	 * The phases array is handed to PhasePipeline; kind is kept only for isSupported.
	 */
	public StageSet(RenderPhase[] phases, byte kind) {
		super(phases);
		this.kind = kind;
	}

	@Override
	public final boolean isSupported() {
		// Every branch returns true, so any kind, including values above 2, reports the pipeline
		// as supported.
		switch (kind) {			
			case 0:
				return true;
			case 1:
				return true;
			case 2:
				return true;
			default:
				return true;
		}
	}
}
