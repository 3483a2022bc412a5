/*
 * A card that shows a title, subtitle, price and an endless slideshow of drawables taken from a
 * styled-attribute array. Two Ken Burns image views inside a view switcher take turns. When either
 * one finishes its pan, the next drawable goes into the hidden view and the switcher swaps to it.
 */
package com.tordevan.evtarel.settings

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.View
import androidx.cardview.widget.CardView
import com.tordevan.audioglowfs.R
import com.tordevan.audioglowfs.databinding.PurchaseItemCardViewBinding
import com.flaviofaria.kenburnsview.KenBurnsView
import com.flaviofaria.kenburnsview.RandomTransitionGenerator
import com.flaviofaria.kenburnsview.Transition

private const val CROSSFADE_DURATION_MILLIS = 5000L

class PurchaseItemCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : CardView(context, attrs), KenBurnsView.TransitionListener {

    private val binding: PurchaseItemCardViewBinding
    /**
     * Set once in init from the attribute array. It must hold at least one drawable, because init
     * shows element 0 and onTransitionEnd takes the index modulo its size.
     */
    private lateinit var images: Array<Drawable>
    private var imageIndex = 0
    private val transitionGenerator = RandomTransitionGenerator(CROSSFADE_DURATION_MILLIS, AccelerateDecelerateInterpolator())

    init {
        View.inflate(context, R.layout.purchase_item_card_view, this)

        binding = PurchaseItemCardViewBinding.bind(this)

        with(context.obtainStyledAttributes(attrs, R.styleable.PurchaseItemCardView)) {
            // Attribute indices: 0 images array, 1 subtitle, 2 title, 3 image change delay progress.
            val resourceID = getResourceId(0, 0)

            // A missing attribute yields resource id 0, whose lookup throws NotFoundException,
            // which is rethrown as IllegalStateException. An entry that is not a drawable fails
            // the non-null assertion instead.
            images = try {
                this@PurchaseItemCardView.resources.obtainTypedArray(resourceID).run {
                    Array(length()) { i -> getDrawable(i)!! }.also { images -> recycle() }
                }
            } catch (e: Resources.NotFoundException) {
                throw IllegalStateException("PurchaseItemCardView cannot be used without the " +
                        "imagesArray.")
            }

            getString(2)?.let {
                binding.title.text = it
            }

            getString(1)?.let {
                binding.subtitle.text = it
            }

            val imageChangeDelayProgress = getFloat(3, 0f)

            recycle()

            binding.image1.setImageDrawable(images[imageIndex])
            binding.image1.setTransitionListener(this@PurchaseItemCardView)
            binding.image2.setTransitionListener(this@PurchaseItemCardView)

            // A nonzero progress shortens only image1's first pan, for example 0.4 gives 0.4 ×
            // 5000 = 2000 ms, so cards with different values change at different times.
            // onTransitionEnd then puts image1 back on the shared 5000 ms generator.
            if (imageChangeDelayProgress != 0f) {
                binding.image1.setTransitionGenerator(RandomTransitionGenerator(
                        (imageChangeDelayProgress * CROSSFADE_DURATION_MILLIS).toLong(), AccelerateDecelerateInterpolator()))
            } else {
                binding.image1.setTransitionGenerator(transitionGenerator)
            }
            binding.image2.setTransitionGenerator(transitionGenerator)
        }
    }

    override fun onTransitionEnd(transition: Transition?) {
        binding.image1.setTransitionGenerator(transitionGenerator)
        // With three images the index runs 0, 1, 2, 0 and keeps wrapping.
        imageIndex = (imageIndex + 1) % images.size
        binding.viewSwitcher.nextView.let { it as KenBurnsView }
                .setImageDrawable(images[imageIndex])
        binding.viewSwitcher.showNext()
    }

    override fun onTransitionStart(transition: Transition?) {}

    fun getPriceText(): CharSequence = binding.price.text

    fun setPriceText(value: CharSequence) {
        binding.price.text = value
    }
}
