/*
 * A mutable list of CoursesModel that behaves like ArrayList, since each override here only calls
 * the superclass.
 */
package com.nordevio.orderandpay.basket.model

import java.util.ArrayList

class Courses : ArrayList<CoursesModel>() {

    override fun contains(element: CoursesModel): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: CoursesModel): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: CoursesModel): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): CoursesModel {
        return super.removeAt(index)
    }

    /**
     * Removes the first element equal to the argument and reports whether one matched; removeAt
     * removes by position instead.
     */
    override fun remove(element: CoursesModel): Boolean {
        return super.remove(element)
    }
}
