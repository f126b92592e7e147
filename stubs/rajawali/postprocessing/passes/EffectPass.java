/*
 * Stand-in for Rajawali's EffectPass.
 */
package rajawali.postprocessing.passes;

import rajawali.postprocessing.APass;

public class EffectPass extends APass {
}
