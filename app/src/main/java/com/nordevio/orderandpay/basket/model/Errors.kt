/*
 * Gives a list of Error entries its own type; it adds no members.
 */
package com.nordevio.orderandpay.basket.model

import java.util.ArrayList

class Errors : ArrayList<Error>()
