/*
 * Renders one chat message as a vertical stack of child views, one for each MessagePart.
 * renderParts stores the parts, removes the old children and sends each part to an add method for
 * its kind. Each add method builds the child view, copies author, isPrivate and the listeners into
 * it, wires long-press reporting through Listener.onPart, and appends it. Text sizes and font are
 * read from attributes in the constructors. author, isPrivate, textListener and the theme
 * controller are copied into children only when they are built, so they must be set before
 * renderParts is called.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.R
import com.synevik.library.repository.remote.messages.model.KbOutModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.extensions.getFontCompat
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.uri.Link
import com.synevik.library.utils.uri.SUri
import top.defaults.drawabletoolbox.DrawableBuilder

class HcMessageView : LinearLayout, ThemeController.Listener {

    /**
     * Copy of the list last passed to renderParts; isPlainText and isSingleEmoji read it, and it
     * also holds parts that produced no view, such as an Image with neither url nor uri.
     */
    private val parts: MutableList<MessagePart> = mutableListOf()
    /**
     * One shared instance handed to article, file and image part views so they can report removals
     * and article requests back to this layout.
     */
    private val innerListener = createInnerListener()
    /**
     * Size in pixels, later applied with COMPLEX_UNIT_PX; it starts from the dimension resource
     * and an XML attribute may replace it.
     */
    private var textSize: Float = 0f
    private var emojiTextSize: Float = 0f
    private var defaultTextSize: Int = 0
    private var defaultEmojiTextSize: Int = 0
    private var fontFamily: Int = 0

    /**
     * Copied into each child when it is created; changing it after renderParts leaves the children
     * already built unchanged.
     */
    var author = false
    var isPrivate: Boolean = false
    /**
     * Handed to text, video and quote part views when they are created, and called from the
     * long-press and click handlers set here.
     */
    var textListener: Listener? = null
    private var themeController: ThemeController? = null

    /**
     * All four constructors repeat the same layout setup and then call initAttributes, so a change
     * to that setup must be made in each of them.
     */
    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The transparent 12dp divider, shown only between children, creates the gap between
        // parts; no space is added before the first part or after the last.
        dividerDrawable = createDividerDrawable()
        showDividers = SHOW_DIVIDER_MIDDLE
        setPadding(
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space)
        )

        initAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        dividerDrawable = createDividerDrawable()
        showDividers = SHOW_DIVIDER_MIDDLE
        setPadding(
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space)
        )

        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        dividerDrawable = createDividerDrawable()
        showDividers = SHOW_DIVIDER_MIDDLE
        setPadding(
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space)
        )

        initAttributes(context, attrs)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        dividerDrawable = createDividerDrawable()
        showDividers = SHOW_DIVIDER_MIDDLE
        setPadding(
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space),
            resources.getDimensionPixelSize(R.dimen.hc_large_text_space)
        )

        initAttributes(context, attrs)
    }

    private fun createInnerListener() = object : InnerListener {
        override fun onPartRemoved(view: View, canceledByUser: Boolean) {
            // Removing the last child would leave an empty bubble, so when only one child is left
            // the whole part is reported as dismissed to the host instead.
            if (childCount > 1) {
                removeView(view)
            } else {
                textListener?.onPartDismissed(canceledByUser)
            }
        }

        override fun onArticleRequested(articleId: Int, partView: HcArticlePartView) {
            // The host loads the article, and its callback hands the result straight to the part
            // view that asked for it.
            textListener?.loadArticle(articleId) {
                partView.setArticle(it)
            }
        }

        override fun onArticleOpened(article: MessageModel.Article?) {
            // A null article is ignored, so the host never receives onArticle(null).
            article?.let { textListener?.onArticle(it) }
        }

    }

    /**
     * True for an empty list too, but renderParts returns before building any view in that case.
     */
    private fun isPlainText() = parts.all { it is MessagePart.Text }

    /**
     * Example: [Emoji] gives true, while [Emoji, Text] or [Text] give false.
     */
    fun isSingleEmoji() = parts.size == 1 && parts.first() is MessagePart.Emoji

    private fun createDividerDrawable(): Drawable = DrawableBuilder()
        .size(context.dp(12))
        .rectangle()
        .solidColor(Color.TRANSPARENT)
        .build()

    /**
     * Only stores the controller; views built by later add calls receive it, and children already
     * on screen are not updated here.
     */
    override fun onThemeChanged(themeController: ThemeController) {
        this.themeController = themeController
    }

    /**
     * Defaults are set first so readStyledAttributes can fall back on them; with no attrs,
     * textSize is simply the hc_messages_text_size dimension in pixels.
     */
    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        context ?: return

        defaultTextSize = resources.getDimensionPixelSize(R.dimen.hc_messages_text_size)
        defaultEmojiTextSize = resources.getDimensionPixelSize(R.dimen.hc_emoji_text_size)
        textSize = defaultTextSize.toFloat()
        emojiTextSize = defaultEmojiTextSize.toFloat()
        if (attrs != null) {
            // Both style arguments are 0, so the values come only from the XML attributes and the
            // current theme.
            val array = context.theme.obtainStyledAttributes(attrs, R.styleable.HCMessageView, 0, 0)
            try {
                readStyledAttributes(array)
            } finally {
                // The TypedArray is recycled in finally so it is released even if reading an
                // attribute throws.
                array.recycle()
            }
        }

        // A long press on the bubble outside any part reports onPart(null); part views with their
        // own long-click listeners take their presses first.
        setOnLongClickListener {
            textListener?.onPart(null)
            true
        }
    }

    private fun readStyledAttributes(typedArray: TypedArray) {
        // getDimensionPixelSize returns whole pixels, so a fractional size in the XML is rounded
        // before it is stored as a float.
        textSize = typedArray.getDimensionPixelSize(R.styleable.HCMessageView_android_textSize, defaultTextSize)
            .toFloat()
        emojiTextSize = typedArray.getDimensionPixelSize(R.styleable.HCMessageView_hc_emojiTextSize, defaultEmojiTextSize)
            .toFloat()

        // 0 means no font was given; addText only sets a typeface when this is non-zero.
        fontFamily = typedArray.getResourceId(R.styleable.HCMessageView_android_fontFamily, 0)
    }

    /**
     * cid is passed on to file, image and block-quote parts. A null or empty list leaves the view
     * with no children.
     */
    fun renderParts(parts: List<MessagePart>?, cid: String) {
        this.parts.clear()
        removeAllViews()

        if (parts.isNullOrEmpty()) {
            return
        }

        // The list is filled before any view is built, so isPlainText inside addText sees every
        // part and not just the ones before it.
        this.parts.addAll(parts)

        parts.forEach {
            when (it) {
                is MessagePart.Text -> addText(it)
                is MessagePart.Emoji -> addEmoji(it)
                is MessagePart.Video -> addVideo(it)
                is MessagePart.File -> addFile(it, cid)
                is MessagePart.Location -> addLocation(it)
                is MessagePart.Article -> addArticle(it)
                is MessagePart.Story -> addStory(it)
                is MessagePart.Code -> addCode(it)
                is MessagePart.Image -> addImage(it, cid)
                is MessagePart.BlockQuote -> addBlockQuote(it, cid)
            }
        }
    }

    /**
     * The quote view renders the quote's own parts with the same cid; the theme is applied before
     * renderParts, so those inner parts can be built with it.
     */
    private fun addBlockQuote(item: MessagePart.BlockQuote, cid: String) {
        val partView = HcQuotePartView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            author = this@HcMessageView.author
            isPrivate = this@HcMessageView.isPrivate
            textListener = this@HcMessageView.textListener
            themeController?.let { onThemeChanged(it) }
            renderParts(item.values, cid)
        }
        addView(partView)
        onChildAdded(partView)
    }

    private fun addArticle(item: MessagePart.Article) {
        val partView = HcArticlePartView(context).apply {
            // The inner listener routes onArticleRequested through textListener.loadArticle and
            // back into setArticle on this same view.
            setInnerListener(innerListener)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            minWidth = context.dp(250)
            setOnLongClickListener {
                // Prefer the article currently shown by the view over the original part
                textListener?.onPart(article?.let { MessagePart.Article(it) } ?: item)
                true
            }
            author = this@HcMessageView.author
            isPrivate = this@HcMessageView.isPrivate
            setArticle(item.article)
            // When no controller is available, return@apply only skips the rest of the apply
            // block; the view is still added below.
            onThemeChanged(themeController ?: return@apply)
        }
        this.addView(partView)
        this.onChildAdded(partView)
    }

    private fun addStory(item: MessagePart.Story) {
        val partView = HcStoryPartView(context).apply {
            textListener = this@HcMessageView.textListener
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            minWidth = context.dp(250)
            setOnLongClickListener {
                textListener?.onPart(item)
                true
            }
            author = this@HcMessageView.author
            isPrivate = this@HcMessageView.isPrivate
            setStory(item.type)
            onThemeChanged(themeController ?: return@apply)
        }
        this.addView(partView)
        this.onChildAdded(partView)
    }

    private fun addFile(item: MessagePart.File, cid: String) {
        val partView = HcFilePartView(context).apply {
            setInnerListener(innerListener)
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            minWidth = context.dp(250)
            setOnLongClickListener {
                textListener?.onPart(item)
                true
            }
            // A tap on a file part goes to the host as onFile, and a long press goes to onPart.
            setOnClickListener {
                textListener?.onFile(item)
            }
            author = this@HcMessageView.author
            isPrivate = this@HcMessageView.isPrivate
            setFile(item.file, cid)
            onThemeChanged(themeController ?: return@apply)
        }
        this.addView(partView)
        this.onChildAdded(partView)
    }

    private fun addText(item: MessagePart.Text) {
        val partView = HcTextPartView(context, textListener).apply {
            setOnLongClickListener {
                // When the part view flags the long press as landing on a link, onPart is skipped
                // and false is returned so the event is not consumed here.
                if (!wasLongPressRegisteredOnLink) {
                    textListener?.onPart(item)
                }
                return@setOnLongClickListener !wasLongPressRegisteredOnLink
            }
            this.author = this@HcMessageView.author
            isPrivate = this@HcMessageView.isPrivate
            onThemeChanged(themeController ?: return@apply)
        }
        this.addView(partView)

        // Mixed content keeps text parts at a fixed maximum width
        if (!isPlainText()) {
            // Example: for parts [Text, Image] the text gets the fixed width from
            // hc_max_message_elements_wight, while for [Text, Text] it keeps the vertical
            // LinearLayout default of match-parent width.
            val maxWidth: Int = context.resources.getDimensionPixelSize(R.dimen.hc_max_message_elements_wight)
            partView.layoutParams = LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT)
        }
        this.onChildAdded(partView)

        partView.textView.apply {
            // The size is given in pixels because the stored value already came from
            // getDimensionPixelSize.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@HcMessageView.textSize)
            if (fontFamily != 0) typeface = context.getFontCompat(fontFamily)
            text = item.richValue
        }
    }

    /**
     * Unlike text parts, emoji views get no author, isPrivate or theme; the colour is always black
     * and only the emoji text size is applied.
     */
    private fun addEmoji(item: MessagePart.Emoji) {
        val partView = HcTextPartView(context, textListener).apply {
            setOnLongClickListener {
                if (!wasLongPressRegisteredOnLink) {
                    textListener?.onPart(item)
                }
                return@setOnLongClickListener !wasLongPressRegisteredOnLink
            }
        }
        this.addView(partView)
        this.onChildAdded(partView)

        partView.textView.apply {
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, emojiTextSize)
            text = item.value
        }
    }

    private fun addCode(item: MessagePart.Code) {
        val partView = HcCodePartView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            setOnLongClickListener {
                textListener?.onPart(item)
                true
            }
            this.author = this@HcMessageView.author
            isPrivate = this@HcMessageView.isPrivate
            themeController?.let { onThemeChanged(it) }
            code = item.value
        }
        this.addView(partView)
        this.onChildAdded(partView)
    }

    private fun addLocation(item: MessagePart.Location) {
        val partView = HcLocationPartView(context).apply {
            this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            minWidth = context.dp(250)
            this.setOnLongClickListener {
                textListener?.onPart(item)
                true
            }
            this.author = this@HcMessageView.author
            isPrivate = this@HcMessageView.isPrivate
            themeController?.let { onThemeChanged(it) }
            this.location = item.location
        }
        this.addView(partView)
        this.onChildAdded(partView)
    }

    private fun addVideo(item: MessagePart.Video) {
        // The view receives the text size at construction. A tap sends the view's
        // videoPreviewModel to the host, and that model may be null.
        val partView = HcVideoPartView(context, item.url, textSize, textListener).apply {
            this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            setOnClickListener {
                textListener?.onVideoPreview(videoPreviewModel)
            }
            setOnLongClickListener {
                textListener?.onPart(item)
                true
            }
            onThemeChanged(themeController ?: return@apply)
        }
        this.addView(partView)
        this.onChildAdded(partView)
    }

    private fun addImage(item: MessagePart.Image, cid: String) {
        val url = item.url
        val uri = item.uri
        // A part with neither url nor uri produces no view but stays in parts, so it still counts
        // for isPlainText and isSingleEmoji.
        if (url == null && uri == null) {
            return
        }
        val partView = HcImagePartView(context, innerListener).apply {
            this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            setOnClickListener {
                // The host receives the view's realUrl rather than item.url, together with the
                // part's uri.
                textListener?.onImage(realUrl, uri)
            }
            setOnLongClickListener {
                textListener?.onPart(item)
                true
            }
            themeController?.let { onThemeChanged(it) }
            setImage(uri, url, cid)
        }
        this.addView(partView)
        this.onChildAdded(partView)
    }

    private fun onChildAdded(view: View) {

    }

    companion object

    /**
     * Callbacks the host implements; part views use them to report presses, taps, links and
     * dismissals and to load remote content through callbacks.
     */
    interface Listener {
        fun onPartDismissed(canceledByUser: Boolean)

        fun onPart(concreteContent: MessagePart?)

        fun onImage(imageUrl: String?, uri: SUri?)

        fun onLink(link: Link)

        fun onLinkLongClick(link: Link)

        fun onFile(file: MessagePart.File)

        fun loadUrl(url: String, callback: (kbOut: KbOutModel) -> Unit)

        /**
         * The callback receives the loaded KbOutModel; createInnerListener passes it to the
         * requesting article view's setArticle.
         */
        fun loadArticle(articleId: Int, callback: (kbOut: KbOutModel) -> Unit)

        fun onArticle(article: MessageModel.Article)

        fun onVideoPreview(videoModel: VideoPreviewModel?)
    }

    /**
     * Channel from part views back to this layout, implemented by createInnerListener and not
     * meant for the host.
     */
    interface InnerListener {
        fun onPartRemoved(view: View, canceledByUser: Boolean)

        fun onArticleRequested(articleId: Int, partView: HcArticlePartView)
        fun onArticleOpened(article: MessageModel.Article?)
    }

    /**
     * Colour values grouped for styling message parts; fileTextColor is private, so code outside
     * the class cannot read it.
     */
    class Theme(
        val textColor: Int,
        val linkColor: Int,
        val codeColor: Int,
        val codeBgColor: Int,
        val quoteBlockColor: Int,
        @ColorInt private val fileTextColor: Int
    )

}
