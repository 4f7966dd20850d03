/*
 * Builds and shows a themed Dialog from values collected by chained setters. show() inflates
 * R.layout.dialog_glass and sizes the window from a fraction of the screen width. It then fills
 * the header and picks one body by priority: single-choice list, multi-choice list, plain list,
 * custom view, or none. Next it wires the footer buttons and, after the dialog is shown, posts a
 * focus request. The list bodies share the nested ChoiceAdapter, which keeps its own selection
 * state and reports clicks back through the callbacks stored in this builder.
 */
package com.lornerel.tv.ui.theme

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornerel.tv.R

/**
 * Each setter returns the builder through apply so calls can be chained. Each show() call creates
 * a new Dialog from the fields as they stand at that moment.
 */
class GlassDialogBuilder(private val context: Context) {

    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var positiveText: CharSequence? = null
    private var negativeText: CharSequence? = null
    private var positiveAction: ((Dialog) -> Unit)? = null
    private var negativeAction: ((Dialog) -> Unit)? = null
    private var cancelable = true
    private var dismissAction: ((Dialog) -> Unit)? = null
    /**
     * Multiplied by the screen width in show(); for example, 1920 px × 0.40 gives a 768 px wide
     * dialog.
     */
    private var widthFraction = 0.40f
    private var customView: View? = null

    // List mode
    private var singleChoiceItems: Array<CharSequence>? = null
    /**
     * -1 means no row starts checked; the adapter only redraws a previous row when its index is 0
     * or more.
     */
    private var singleChoiceChecked: Int = -1
    private var singleChoiceAction: ((Dialog, Int) -> Unit)? = null

    private var multiChoiceItems: Array<CharSequence>? = null
    /**
     * The adapter works on a copy of this array, so toggles never write back into it; changes
     * reach the caller only through multiChoiceAction.
     */
    private var multiChoiceChecked: BooleanArray? = null
    private var multiChoiceAction: ((Int, Boolean) -> Unit)? = null

    private var plainItems: Array<CharSequence>? = null
    private var plainItemsAction: ((Dialog, Int) -> Unit)? = null

    /**
     * The resource overloads resolve the string immediately through context.getString, not at show
     * time.
     */
    fun setTitle(resId: Int) = apply { title = context.getString(resId) }
    fun setTitle(text: CharSequence) = apply { title = text }
    fun setMessage(resId: Int) = apply { message = context.getString(resId) }
    fun setMessage(text: CharSequence) = apply { message = text }

    /**
     * With a null action the button just dismisses the dialog; with an action, the click does not
     * dismiss, so the action must dismiss if needed.
     */
    fun setPositiveButton(resId: Int, action: ((Dialog) -> Unit)? = null) = apply {
        positiveText = context.getString(resId)
        positiveAction = action
    }

    fun setPositiveButton(text: CharSequence, action: ((Dialog) -> Unit)? = null) = apply {
        positiveText = text
        positiveAction = action
    }

    fun setNegativeButton(resId: Int, action: ((Dialog) -> Unit)? = null) = apply {
        negativeText = context.getString(resId)
        negativeAction = action
    }

    fun setNegativeButton(text: CharSequence, action: ((Dialog) -> Unit)? = null) = apply {
        negativeText = text
        negativeAction = action
    }

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setOnDismissListener(action: (Dialog) -> Unit) = apply { dismissAction = action }

    /**
     * Not range-checked; the value is used as is in the width calculation.
     */
    fun setWidthFraction(fraction: Float) = apply { widthFraction = fraction }

    fun setView(view: View) = apply { customView = view }

    /**
     * Setting one list mode does not clear the others; show() uses single-choice first, then
     * multi-choice, then plain items, then the custom view.
     */
    fun setSingleChoiceItems(
        items: Array<CharSequence>,
        checkedItem: Int,
        onSelect: (Dialog, Int) -> Unit,
    ) = apply {
        singleChoiceItems = items
        singleChoiceChecked = checkedItem
        singleChoiceAction = onSelect
    }

    fun setMultiChoiceItems(
        items: Array<CharSequence>,
        checkedItems: BooleanArray,
        onChange: (Int, Boolean) -> Unit,
    ) = apply {
        multiChoiceItems = items
        multiChoiceChecked = checkedItems
        multiChoiceAction = onChange
    }

    fun setItems(
        items: Array<CharSequence>,
        onSelect: (Dialog, Int) -> Unit,
    ) = apply {
        plainItems = items
        plainItemsAction = onSelect
    }

    fun show(): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflated with no parent, so the layout's root layout params are not applied; the window
        // size is set explicitly below instead.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_glass, null)
        dialog.setContentView(view)
        // A fully transparent window background, so only the inflated layout's own drawing is
        // visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))

        val screenWidth = context.resources.displayMetrics.widthPixels
        val dialogWidth = (screenWidth * widthFraction).toInt()
        // The width is fixed from widthFraction while the height wraps the content.
        dialog.window?.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(cancelable)
        dismissAction?.let { listener ->
            dialog.setOnDismissListener { listener(dialog) }
        }

        // Resolve text colors from current theme
        val colorOnSurface = resolveAttrColor(context, R.attr.lunaColorOnSurface)
        val colorOnSurfaceVariant = resolveAttrColor(context, R.attr.lunaColorOnSurfaceVariant)

        // Header
        val titleView = view.findViewById<TextView>(R.id.dialogTitle)
        val messageView = view.findViewById<TextView>(R.id.dialogMessage)
        val headerPanel = view.findViewById<View>(R.id.headerPanel)
        val topDivider = view.findViewById<View>(R.id.topDivider)
        // Without a title, both the header panel and the divider under it are hidden.
        if (title != null) {
            titleView.text = title
            titleView.setTextColor(colorOnSurface)
        } else {
            headerPanel.visibility = View.GONE
            topDivider.visibility = View.GONE
        }
        // The message is only made visible when no list or custom view occupies the body.
        if (message != null &&
            singleChoiceItems == null && multiChoiceItems == null &&
            plainItems == null && customView == null
        ) {
            messageView.text = message
            messageView.setTextColor(colorOnSurfaceVariant)
            messageView.visibility = View.VISIBLE
        }

        // Body
        val dialogList = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.dialogList)
        val customViewContainer = view.findViewById<FrameLayout>(R.id.customViewContainer)
        val bodyContainer = view.findViewById<FrameLayout>(R.id.bodyContainer)
        val bottomDivider = view.findViewById<View>(R.id.bottomDivider)
        // Branch order sets the priority between body modes when several were set on the builder.
        when {
            singleChoiceItems != null -> {
                dialogList.visibility = View.VISIBLE
                dialogList.layoutManager = LinearLayoutManager(context)
                dialogList.adapter = ChoiceAdapter(
                    items = singleChoiceItems!!,
                    mode = ChoiceMode.SINGLE,
                    checkedIndex = singleChoiceChecked,
                    textColor = colorOnSurface,
                    onItemClick = { index -> singleChoiceAction?.invoke(dialog, index) },
                )
                // Posted so it runs after layout, when the list's measured height is known.
                dialogList.post { constrainListHeight(dialogList) }
            }
            multiChoiceItems != null -> {
                dialogList.visibility = View.VISIBLE
                dialogList.layoutManager = LinearLayoutManager(context)
                dialogList.adapter = ChoiceAdapter(
                    items = multiChoiceItems!!,
                    mode = ChoiceMode.MULTI,
                    checkedStates = multiChoiceChecked,
                    textColor = colorOnSurface,
                    onItemToggle = { index, isChecked -> multiChoiceAction?.invoke(index, isChecked) },
                )
                dialogList.post { constrainListHeight(dialogList) }
            }
            plainItems != null -> {
                dialogList.visibility = View.VISIBLE
                dialogList.layoutManager = LinearLayoutManager(context)
                dialogList.adapter = ChoiceAdapter(
                    items = plainItems!!,
                    mode = ChoiceMode.PLAIN,
                    textColor = colorOnSurface,
                    onItemClick = { index -> plainItemsAction?.invoke(dialog, index) },
                )
                dialogList.post { constrainListHeight(dialogList) }
            }
            // The custom view is used only when no list mode is set.
            customView != null -> {
                customViewContainer.visibility = View.VISIBLE
                // addView rejects a view that already has a parent, so a view left in an earlier
                // show's container is taken out of it first.
                (customView!!.parent as? ViewGroup)?.removeView(customView)
                customViewContainer.addView(customView)
            }
            else -> {
                // With no body at all, the bottom divider is hidden as well.
                bodyContainer.visibility = View.GONE
                bottomDivider.visibility = View.GONE
            }
        }

        // Footer
        val positiveBtn = view.findViewById<Button>(R.id.positiveButton)
        val negativeBtn = view.findViewById<Button>(R.id.negativeButton)
        val footerPanel = view.findViewById<View>(R.id.footerPanel)
        var hasFooter = false
        if (positiveText != null) {
            positiveBtn.text = positiveText
            positiveBtn.visibility = View.VISIBLE
            positiveBtn.setOnClickListener {
                positiveAction?.invoke(dialog)
                // Reads positiveAction at click time, so the null check decides whether the click
                // auto-dismisses.
                if (positiveAction == null) dialog.dismiss()
            }
            hasFooter = true
        }
        if (negativeText != null) {
            negativeBtn.text = negativeText
            negativeBtn.visibility = View.VISIBLE
            negativeBtn.setOnClickListener {
                negativeAction?.invoke(dialog)
                if (negativeAction == null) dialog.dismiss()
            }
            hasFooter = true
        }
        // The bottom divider is hidden here too, so it shows only when there is both a body and at
        // least one button.
        if (!hasFooter) {
            footerPanel.visibility = View.GONE
            bottomDivider.visibility = View.GONE
        }

        dialog.show()
        // Posted after dialog.show() so the views are attached before focus is requested. Focus
        // goes to the custom view first, then the first list row, then the positive button, then
        // the negative button.
        dialogList.post {
            if (customView != null) {
                customView!!.requestFocus()
            } else if (dialogList.visibility == View.VISIBLE && dialogList.adapter != null &&
                (dialogList.adapter?.itemCount ?: 0) > 0
            ) {
                val firstHolder = dialogList.findViewHolderForAdapterPosition(0)
                // If row 0 has no bound view holder yet, the block returns, and neither button
                // gets focus.
                firstHolder?.itemView?.requestFocus() ?: return@post
            } else if (positiveBtn.visibility == View.VISIBLE) {
                positiveBtn.requestFocus()
            } else if (negativeBtn.visibility == View.VISIBLE) {
                negativeBtn.requestFocus()
            }
        }
        return dialog
    }

    private fun constrainListHeight(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        // The cap is half the screen height; for example, 1080 px gives 540 px.
        val maxHeight = (context.resources.displayMetrics.heightPixels * 0.50f).toInt()
        // Only shrinks the list; a list already shorter than the cap keeps its wrapped height.
        if (recyclerView.height > maxHeight) {
            val lp = recyclerView.layoutParams
            lp.height = maxHeight
            recyclerView.layoutParams = lp
        }
    }

    /** Resolve a theme attribute color at runtime (e.g. lunaColorOnSurface) */
    private fun resolveAttrColor(context: Context, attrRes: Int): Int {
        // Reads a single attribute from the current theme and falls back to 0 if it cannot be
        // resolved. The finally block recycles the TypedArray even when getColor throws.
        val ta = context.obtainStyledAttributes(intArrayOf(attrRes))
        return try { ta.getColor(0, 0) } finally { ta.recycle() }
    }

    private enum class ChoiceMode { SINGLE, MULTI, PLAIN }

    /**
     * Serves all three list modes. checkedIndex is read only in SINGLE mode, checkedStates only in
     * MULTI mode, and onItemToggle only in MULTI.
     */
    private class ChoiceAdapter(
        private val items: Array<CharSequence>,
        private val mode: ChoiceMode,
        private val checkedIndex: Int = -1,
        private val checkedStates: BooleanArray? = null,
        private val textColor: Int,
        private val onItemClick: ((Int) -> Unit)? = null,
        private val onItemToggle: ((Int, Boolean) -> Unit)? = null,
    ) : androidx.recyclerview.widget.RecyclerView.Adapter<ChoiceAdapter.VH>() {

        /**
         * Starts from checkedIndex and changes as rows are clicked; binding compares each position
         * against it.
         */
        private var selectedIndex = checkedIndex
        /**
         * When no states are given, every row starts unchecked, using an array sized to the item
         * count.
         */
        private val checked = checkedStates?.copyOf() ?: BooleanArray(items.size)

        class VH(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
            val text: TextView = itemView.findViewById(R.id.choiceText)
            val indicator: ImageView = itemView.findViewById(R.id.choiceIndicator)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_choice, parent, false)
            return VH(v)
        }

        /**
         * Click listeners are set again on every bind, so a recycled holder always acts on its
         * current mode and position.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.text.text = items[position]
            holder.text.setTextColor(textColor)
            when (mode) {
                ChoiceMode.SINGLE -> {
                    holder.indicator.visibility = View.VISIBLE
                    val isChecked = position == selectedIndex
                    holder.indicator.setImageResource(
                        if (isChecked) R.drawable.bg_dialog_radio_checked
                        else R.drawable.bg_dialog_radio_unchecked,
                    )
                    // Updates the selection before calling back, so the radio marks already
                    // reflect the click. The dialog is not dismissed here; onItemClick decides
                    // that.
                    holder.itemView.setOnClickListener {
                        val prev = selectedIndex
                        // Example: with row 2 selected, clicking row 5 sets selectedIndex to 5 and
                        // rebinds rows 2 and 5 only.
                        selectedIndex = holder.bindingAdapterPosition
                        if (prev >= 0) notifyItemChanged(prev)
                        notifyItemChanged(selectedIndex)
                        onItemClick?.invoke(holder.bindingAdapterPosition)
                    }
                }
                ChoiceMode.MULTI -> {
                    holder.indicator.visibility = View.VISIBLE
                    holder.indicator.setImageResource(
                        if (checked[position]) R.drawable.bg_dialog_checkbox_checked
                        else R.drawable.bg_dialog_checkbox_unchecked,
                    )
                    // Flips the row's flag in the copied array and redraws only this holder's
                    // indicator, without notifying the adapter.
                    holder.itemView.setOnClickListener {
                        val pos = holder.bindingAdapterPosition
                        checked[pos] = !checked[pos]
                        holder.indicator.setImageResource(
                            if (checked[pos]) R.drawable.bg_dialog_checkbox_checked
                            else R.drawable.bg_dialog_checkbox_unchecked,
                        )
                        // Passes the new state, so the callback receives true when a row becomes
                        // checked and false when it becomes unchecked.
                        onItemToggle?.invoke(pos, checked[pos])
                    }
                }
                // Rows carry no indicator, and a click only forwards the row position; the dialog
                // stays open unless the callback dismisses it.
                ChoiceMode.PLAIN -> {
                    holder.indicator.visibility = View.GONE
                    holder.itemView.setOnClickListener {
                        onItemClick?.invoke(holder.bindingAdapterPosition)
                    }
                }
            }
        }

        /**
         * One row per item; an empty array leaves no rows, so the focus step moves on to the
         * buttons.
         */
        override fun getItemCount(): Int = items.size
    }
}
