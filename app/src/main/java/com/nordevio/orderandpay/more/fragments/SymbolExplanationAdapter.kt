/*
 * Feeds a fixed list of symbol view models into a RecyclerView, with each item's type() value
 * choosing its layout. getItemViewType passes type() through unchanged. onCreateViewHolder maps 0,
 * 1 and 2 to a text row, an image row and a bare ImageView holder. onBindViewHolder then hands the
 * item to whichever of those holder classes it received.
 */
package com.nordevio.orderandpay.more.fragments

import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView

import viewholders.SymbolImageRowViewHolder
import viewholders.SymbolImageViewHolder
import viewholders.SymbolRowViewHolder

import extensions.layoutInflater

import com.nordevio.orderandpay.databinding.SymbolImageItemBinding
import com.nordevio.orderandpay.databinding.SymbolRowItemBinding

class SymbolExplanationAdapter(private val response: List<SymbolViewModelInterface>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Keep
    interface SymbolViewModelInterface {
        fun type(): Int

        fun mainText(): String

        /**
         * Implementers override only the texts and images their view type shows; the rest default
         * to empty strings.
         */
        fun secondaryText(): String = ""

        fun icon(): String = ""

        fun imageId(): String = ""
    }

    override fun getItemCount(): Int = response.size

    override fun getItemViewType(position: Int): Int = response[position].type()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of any other class is left unbound.
        when (holder) {
            is SymbolRowViewHolder -> holder.bind(response[position])
            is SymbolImageRowViewHolder -> holder.bind(response[position])
            is SymbolImageViewHolder -> holder.bind(response[position])
        }
    }

    // View types match the values returned by SymbolViewModelInterface.type()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type() value other than 0, 1 or 2 throws here, so a new model type needs a matching
        // branch.
        return when (viewType) {
            0 -> SymbolRowViewHolder(SymbolRowItemBinding.inflate(parent.layoutInflater(), parent, false))
            1 -> SymbolImageRowViewHolder(SymbolImageItemBinding.inflate(parent.layoutInflater(), parent, false))
            2 -> SymbolImageViewHolder(ImageView(parent.context))
            else -> throw IllegalStateException("Invalid view type")
        }
    }
}
