/*
 * Abstract base with the shared fields the frame code reads: a main and an idle audio analysis,
 * the title-cycling flag and useLowBand, plus setStyle, which is left to subclasses.
 */
package app.theme.palette;

/**
 * What the scenes and the transition reach on the frame driver: the audio analyses, the offset
 * mode and the style switch. Visualizer extends it.
 */
public abstract class VisualizerBase {
   public audio.Visualizer audioAnalysis;
   /** Read instead of audioAnalysis while set, unless the titles are cycling. */
   public audio.Visualizer idleAnalysis;
   public boolean metaCycling;
   /** Whether the scenes follow the first offset, the host's own, instead of the pseudo one. */
   public boolean useLowBand;

   public abstract void setStyle(BaseRenderer.RenderStyle style);
}
