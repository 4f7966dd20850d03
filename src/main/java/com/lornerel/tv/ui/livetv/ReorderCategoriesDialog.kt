/*
 * Shows a TV dialog where the user reorders categories with the D-pad and reports each confirmed
 * move to the caller. Theme colors are resolved once in init, then onCreate sizes the window,
 * attaches the inner adapter to the RecyclerView and routes button and BACK keys. The adapter
 * edits its own copy of the list and keeps grab state (grabbed id, snapshot, start index).
 * CENTER/ENTER grabs a row, UP/DOWN shift it one slot per press, CENTER/ENTER again confirms, and
 * BACK restores the snapshot. Done and Reset both call onDismiss before dismiss, with Reset
 * calling onReset first.
 */
package com.lornerel.tv.ui.livetv

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.R

/**
 * onMoveCategory receives the category and its final zero-based index in the dialog's list; it
 * fires once per confirmed grab, not once per step.
 */
class ReorderCategoriesDialog(
    context: Context,
    categories: List<CategoryEntity>,
    private val onMoveCategory: (category: CategoryEntity, newPosition: Int) -> Unit,
    private val onReset: () -> Unit,
    private val onDismiss: () -> Unit
) : Dialog(context) {

    /**
     * The adapter works on a mutable copy, so step-by-step moves never touch the caller's list; it
     * exists from construction so the BACK handler in onCreate can query it.
     */
    private val adapter = ReorderAdapter(categories.toMutableList())
    private lateinit var recyclerView: RecyclerView

    // Theme colors
    private val colorSurface: Int
    private val colorSurfaceVariant: Int
    private val colorPrimary: Int
    private val colorTextPrimary: Int
    private val colorTextSecondary: Int
    private val colorTextTertiary: Int
    private val colorGlassBorder: Int

    init {
        // getColor indexes below follow this array's order, so inserting or reordering an
        // attribute means shifting every index; each second argument is the color used when the
        // theme leaves that attribute unresolved.
        val ta = context.obtainStyledAttributes(
            intArrayOf(
                R.attr.lunaColorSurface,
                R.attr.lunaColorSurfaceVariant,
                R.attr.lunaColorPrimary,
                R.attr.lunaColorOnSurface,
                R.attr.lunaColorOnSurfaceVariant,
                R.attr.lunaColorOnSurfaceVariant,
                R.attr.lunaGlassBorder
            )
        )
        colorSurface = ta.getColor(0, 0xFF362B62.toInt())
        colorSurfaceVariant = ta.getColor(1, 0xFF403660.toInt())
        colorPrimary = ta.getColor(2, 0xFF6E44A3.toInt())
        colorTextPrimary = ta.getColor(3, 0xFFFFFFFF.toInt())
        colorTextSecondary = ta.getColor(4, 0xFFD1D5E8.toInt())
        colorTextTertiary = ta.getColor(5, 0xFFA09AB8.toInt())
        colorGlassBorder = ta.getColor(6, 0x336E44A3)
        ta.recycle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_reorder_categories)
        // A transparent window background leaves only the container's own drawable visible instead
        // of the default dialog frame.
        window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
        // Size is a fraction of the display: a 1920x1080 screen gives a 768x756 px window.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.40f).toInt(),
            (context.resources.displayMetrics.heightPixels * 0.70f).toInt()
        )

        recyclerView = findViewById(R.id.categoryList)
        val doneButton = findViewById<Button>(R.id.doneButton)
        val resetButton = findViewById<Button>(R.id.resetButton)

        applyThemeColors()

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The adapter needs the view for its scroll-and-focus calls after moves; until this
        // assignment those calls do nothing.
        adapter.recyclerView = recyclerView
        adapter.onConfirmMove = { category, newPosition -> onMoveCategory(category, newPosition) }

        doneButton.setOnClickListener { onDismiss(); dismiss() }
        resetButton.setOnClickListener { onReset(); onDismiss(); dismiss() }

        setupButtonNavigation(doneButton, resetButton)

        // Auto-focus first item
        recyclerView.post {
            // Posted because view holders exist only after the first layout pass; with an empty
            // list the lookup is null and no focus is requested.
            recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }

        // BACK key: cancel reorder or dismiss dialog
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                // While a row is grabbed, BACK only restores the order from before the grab and
                // keeps the dialog open.
                if (adapter.isReordering()) {
                    adapter.cancelReorder()
                    true
                } else {
                    onDismiss()
                    dismiss()
                    true
                }
            } else {
                // Other keys, and the ACTION_UP of BACK, go on to normal dispatch.
                false
            }
        }
    }

    /** Apply theme colors to dialog views programmatically. */
    private fun applyThemeColors() {
        // Dialog container
        val container = findViewById<android.view.View>(R.id.dialogContainer)
        container.background = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.bg_glass_elevated)

        // Title
        findViewById<TextView>(R.id.dialogTitle)?.setTextColor(colorTextPrimary)

        // Instruction text
        findViewById<TextView>(R.id.instructionText)?.setTextColor(colorTextTertiary)
    }

    /**
     * Done and Reset mirror each other: LEFT/RIGHT swap between them, UP returns to the last row,
     * and CENTER/ENTER runs the same callbacks as a click, on key down.
     */
    private fun setupButtonNavigation(doneButton: Button, resetButton: Button) {
        doneButton.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    resetButton.requestFocus()
                    true
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // If the last row is scrolled out of view its holder is null, so the list
                    // scrolls first and focus is requested on the next frame; e.g. 12 categories
                    // gives lastIndex 11, an empty list gives -1 and nothing moves.
                    val lastIndex = adapter.itemCount - 1
                    if (lastIndex >= 0) {
                        val vh = recyclerView.findViewHolderForAdapterPosition(lastIndex)
                        vh?.itemView?.requestFocus() ?: run {
                            recyclerView.scrollToPosition(lastIndex)
                            recyclerView.post {
                                recyclerView.findViewHolderForAdapterPosition(lastIndex)
                                    ?.itemView?.requestFocus()
                            }
                        }
                    }
                    // UP is consumed even with an empty list, so focus stays on the button.
                    true
                }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    onDismiss(); dismiss()
                    true
                }
                else -> false
            }
        }

        resetButton.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    doneButton.requestFocus()
                    true
                }
                // Same jump to the last row as from Done.
                KeyEvent.KEYCODE_DPAD_UP -> {
                    val lastIndex = adapter.itemCount - 1
                    if (lastIndex >= 0) {
                        val vh = recyclerView.findViewHolderForAdapterPosition(lastIndex)
                        vh?.itemView?.requestFocus() ?: run {
                            recyclerView.scrollToPosition(lastIndex)
                            recyclerView.post {
                                recyclerView.findViewHolderForAdapterPosition(lastIndex)
                                    ?.itemView?.requestFocus()
                            }
                        }
                    }
                    true
                }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    onReset(); onDismiss(); dismiss()
                    true
                }
                else -> false
            }
        }
    }

    // ─── Adapter ──────────────────────────────────────────────────────────

    inner class ReorderAdapter(
        private val categories: MutableList<CategoryEntity>
    ) : RecyclerView.Adapter<ReorderAdapter.VH>() {

        /**
         * Set by the dialog in onCreate; while null, confirmed moves are not reported.
         */
        var onConfirmMove: ((CategoryEntity, Int) -> Unit)? = null
        var recyclerView: RecyclerView? = null

        /** The category_id currently being reordered (grabbed). null = not reordering. */
        private var reorderingCategoryId: String? = null

        /** Original list snapshot (before reorder started). */
        private var originalList: List<CategoryEntity>? = null
        /**
         * Index where the current grab started, -1 when idle; confirmReorder compares against it
         * to skip moves that ended where they began.
         */
        private var originalPosition: Int = -1

        /**
         * A grab is active exactly when an id is stored; row keys and the dialog's BACK handler
         * both use this to lock navigation.
         */
        fun isReordering(): Boolean = reorderingCategoryId != null

        /**
         * Returns at once when no snapshot exists. Several moves may have happened, so the whole
         * list is restored and fully rebound, which also clears the grabbed highlight.
         */
        fun cancelReorder() {
            val origList = originalList ?: return
            val grabbedId = reorderingCategoryId
            reorderingCategoryId = null
            originalList = null

            // Clearing and refilling keeps the same list object the adapter reads from.
            categories.clear()
            categories.addAll(origList)
            notifyDataSetChanged()

            // The row is found again by id: grabbed at 2 and moved to 5, it is found back at 2 and
            // refocused there.
            val newPos = categories.indexOfFirst { it.category_id == grabbedId }
            if (newPos >= 0) scrollToAndFocus(newPos)
        }

        private fun startReorder(position: Int) {
            // toList copies, so later in-place moves leave the snapshot intact; only the grabbed
            // row changes look, so only it is rebound.
            originalList = categories.toList()
            originalPosition = position
            reorderingCategoryId = categories[position].category_id
            notifyItemChanged(position)
        }

        private fun confirmReorder(position: Int) {
            // getOrNull drops a stale position. State is cleared before notifying so every rebound
            // row draws unhighlighted.
            val category = categories.getOrNull(position) ?: return
            val origPos = originalPosition
            reorderingCategoryId = null
            originalList = null
            originalPosition = -1

            notifyDataSetChanged()
            // E.g. grabbed at 3, moved up twice and down twice, it ends at 3 and no callback
            // fires.
            if (position != origPos) {
                onConfirmMove?.invoke(category, position)
            }
            scrollToAndFocus(position)
        }

        private fun moveUp(currentPosition: Int) {
            // Moving up from 4 to 3 swaps two rows; the "order" payloads then renumber just those
            // two, the moved row showing 4 and the displaced one 5.
            if (currentPosition <= 0) return
            val newPosition = currentPosition - 1
            val item = categories.removeAt(currentPosition)
            categories.add(newPosition, item)
            notifyItemMoved(currentPosition, newPosition)
            notifyItemChanged(currentPosition, "order")
            notifyItemChanged(newPosition, "order")
            // Posted so focus lands after the move has been laid out.
            recyclerView?.post { scrollToAndFocus(newPosition) }
        }

        private fun moveDown(currentPosition: Int) {
            // The last row cannot move further down; otherwise mirrors moveUp.
            if (currentPosition >= categories.size - 1) return
            val newPosition = currentPosition + 1
            val item = categories.removeAt(currentPosition)
            categories.add(newPosition, item)
            notifyItemMoved(currentPosition, newPosition)
            notifyItemChanged(currentPosition, "order")
            notifyItemChanged(newPosition, "order")
            recyclerView?.post { scrollToAndFocus(newPosition) }
        }

        /**
         * Scrolling brings the row into layout; the holder lookup is posted because it may not
         * exist until the next pass, and if it is still null focus stays where it was.
         */
        private fun scrollToAndFocus(position: Int) {
            recyclerView?.scrollToPosition(position)
            recyclerView?.post {
                recyclerView?.findViewHolderForAdapterPosition(position)
                    ?.itemView?.requestFocus()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_reorder_category, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.bind(categories[position], position)
        }

        override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
            // An "order" payload rewrites only the number text, keeping listeners, colors and
            // background; any other or empty payload list does a full bind.
            if (payloads.contains("order")) {
                holder.orderNumber.text = (position + 1).toString()
            } else {
                holder.bind(categories[position], position)
            }
        }

        override fun getItemCount(): Int = categories.size

        inner class VH(view: android.view.View) : RecyclerView.ViewHolder(view) {
            val orderNumber: TextView = view.findViewById(R.id.orderNumber)
            private val categoryName: TextView = view.findViewById(R.id.categoryName)
            private val reorderIcon: ImageView = view.findViewById(R.id.reorderIcon)
            private val container: android.view.View = view.findViewById(R.id.itemContainer)
            /**
             * Converts dp to px: at density 2.0 the corners are 16 px and the stroke 4 px.
             */
            private val density = view.context.resources.displayMetrics.density

            fun bind(category: CategoryEntity, position: Int) {
                orderNumber.text = (position + 1).toString()
                categoryName.text = category.category_name

                // Grab is matched by id, not position, so the highlight follows the row as it
                // moves.
                val isGrabbed = category.category_id == reorderingCategoryId

                // Text colors - use theme
                orderNumber.setTextColor(if (isGrabbed) colorPrimary else colorTextSecondary)
                categoryName.setTextColor(if (isGrabbed) colorPrimary else colorTextPrimary)

                // Reorder icon
                reorderIcon.visibility = if (isGrabbed) android.view.View.VISIBLE else android.view.View.GONE
                // The tint is set on every bind even though the icon shows only while grabbed.
                reorderIcon.setColorFilter(colorPrimary)

                // Apply background
                applyItemBackground(isGrabbed, container.hasFocus())

                // Focus listener
                container.setOnFocusChangeListener { _, hasFocus ->
                    val currentlyGrabbed = category.category_id == reorderingCategoryId
                    // Grab state is read when focus changes rather than taken from bind time,
                    // because reorderingCategoryId can change after this bind.
                    applyItemBackground(currentlyGrabbed, hasFocus)
                }

                // Key handling
                container.setOnKeyListener { _, keyCode, event ->
                    if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                    // bindingAdapterPosition reflects moves made since bind, unlike the bind
                    // parameter; NO_POSITION during a pending update leaves the key unhandled.
                    val pos = bindingAdapterPosition
                    if (pos == RecyclerView.NO_POSITION) return@setOnKeyListener false

                    val isCurrentlyGrabbed = categories.getOrNull(pos)?.category_id == reorderingCategoryId

                    // During a grab every D-pad key is consumed, so focus cannot leave the list;
                    // on rows other than the grabbed one these keys do nothing.
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            when {
                                isCurrentlyGrabbed -> { moveUp(pos); true }
                                // UP on the top row while idle is consumed with no effect, keeping
                                // focus in the list.
                                !isReordering() && pos > 0 -> { scrollToAndFocus(pos - 1); true }
                                else -> true
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            when {
                                isCurrentlyGrabbed -> { moveDown(pos); true }
                                !isReordering() -> {
                                    if (pos < categories.size - 1) {
                                        scrollToAndFocus(pos + 1)
                                    } else {
                                        // DOWN from the last row lands on Reset, pairing with the
                                        // buttons' UP that returns to the last row.
                                        findViewById<Button>(R.id.resetButton)?.requestFocus()
                                    }
                                    true
                                }
                                else -> true
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            if (!isReordering()) {
                                findViewById<Button>(R.id.resetButton)?.requestFocus()
                            }
                            true
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            if (!isReordering()) {
                                findViewById<Button>(R.id.doneButton)?.requestFocus()
                            }
                            true
                        }
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            // CENTER on another row while a grab is active does nothing, so only
                            // one row is grabbed at a time.
                            if (isCurrentlyGrabbed) confirmReorder(pos)
                            else if (!isReordering()) startReorder(pos)
                            true
                        }
                        KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE -> {
                            // Same outcome as the dialog-level BACK handler: cancel a grab, or
                            // otherwise close.
                            if (isReordering()) cancelReorder()
                            else { onDismiss(); dismiss() }
                            true
                        }
                        else -> false
                    }
                }
            }

            /**
             * Grabbed takes precedence over focus; a fresh drawable is built each call, and a
             * stroke width of 0 leaves the idle row without a border.
             */
            private fun applyItemBackground(isGrabbed: Boolean, hasFocus: Boolean) {
                val bg = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 8 * density
                }
                when {
                    isGrabbed -> {
                        bg.setColor(colorGlassBorder)
                        bg.setStroke((2 * density).toInt(), colorPrimary)
                    }
                    hasFocus -> {
                        bg.setColor(colorSurface)
                        bg.setStroke((2 * density).toInt(), colorSurfaceVariant)
                    }
                    else -> {
                        bg.setColor(Color.TRANSPARENT)
                        bg.setStroke(0, 0)
                    }
                }
                container.background = bg
            }
        }
    }
}
