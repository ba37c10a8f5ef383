package maths

object MathUtils {

    /** [a] × [b] / [c] + [d] in whole numbers, e.g. a percentage of a size added to another size. */
    @JvmStatic
    fun multiplyDivideAdd(a: Int, b: Int, c: Int, d: Int): Int = a * b / c + d
}
