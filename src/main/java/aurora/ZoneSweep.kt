/*
 * A ColumnStrip fixed at 40 highlighted bars set half a slot in, so the first bar sits at x =
 * -0.975, plus mutable touch state.
 */
package aurora

import com.badlogic.gdx.math.Vector3
import tween.TweenManager

/**
 * The column strip a touch lights up: forty bars across the view, shown as far as their
 * highlight is raised. touch is the touch point in world units, touching whether it is held
 * within reach of the columns.
 */
class ZoneSweep(manager: TweenManager) : ColumnStrip(manager, 40, true, 0.5f) {
    var touching = false
    val touch = Vector3()
}
