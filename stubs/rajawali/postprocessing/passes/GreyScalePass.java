/*
 * Stand-in for Rajawali's GreyScalePass: the effect pass that turns the picture grey.
 */
package rajawali.postprocessing.passes;

public class GreyScalePass extends EffectPass {
}
