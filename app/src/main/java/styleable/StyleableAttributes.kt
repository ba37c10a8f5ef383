package styleable

import com.nordevio.orderandpay.R

/** The attribute sets the framework's views read (res/values/attrs_homescreen.xml). */
object StyleableAttributes {
    @JvmField
    val pagerIndicators: IntArray = R.styleable.NNPagerIndicators

    @JvmField
    val circleImageView: IntArray = R.styleable.NNCircleImageView

    @JvmField
    val imageView: IntArray = R.styleable.NNImageView
}
