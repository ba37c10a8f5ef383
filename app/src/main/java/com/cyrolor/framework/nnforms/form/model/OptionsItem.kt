/*
 * Pairs an option text with an image URL that may be absent.
 */
package com.cyrolor.framework.nnforms.form.model

data class OptionsItem(val option: String, val imageUrl: String?)
