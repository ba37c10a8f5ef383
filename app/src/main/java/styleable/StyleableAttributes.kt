package styleable

import com.nordevio.orderandpay.R

/** The attribute sets the framework's views read, by index. */
object StyleableAttributes {

    @JvmField
    val imageView: IntArray = R.styleable.NNImageView

    @JvmField
    val circleImageView: IntArray = R.styleable.NNCircleImageView

    @JvmField
    val pagerIndicators: IntArray = R.styleable.NNPagerIndicators
}
