/*
 * A padded text card for a knowledge base article that shows the title or a loading text.
 * setArticle stores the article and, when it has no title, asks the inner listener for it, passing
 * the article id and this view. Clicks open only articles that have a title. onThemeChanged takes
 * link and quote colours from the bubble theme chosen by author and isPrivate.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.widget.TextView
import com.synevik.library.R
import com.synevik.library.repository.remote.messages.model.KbOutModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.theme_controller.ThemeController

/**
 * A knowledge base article card. An article without a title is asked for through the inner
 * listener; a tap on a loaded one opens it.
 */
class HcArticlePartView(context: Context) : TextView(context), ThemeController.Listener {

    var author = false
    var isPrivate = false
    private var innerListener: HcMessageView.InnerListener? = null
    private var current: MessageModel.Article? = null

    /** The article shown, with its title once loaded. */
    val article: MessageModel.Article? get() = current

    init {
        setPadding(context.dp(12), context.dp(12), context.dp(12), context.dp(12))
        setOnClickListener { current?.takeIf { it.title != null }?.let { innerListener?.onArticleOpened(it) } }
    }

    fun setInnerListener(listener: HcMessageView.InnerListener) {
        innerListener = listener
    }

    fun setArticle(article: MessageModel.Article) {
        current = article
        text = article.title ?: context.getString(R.string.hc_article_loading)
        // Set the inner listener before setArticle: without it, an untitled article is never
        // requested and stays on the loading text.
        if (article.title == null) innerListener?.onArticleRequested(article.id, this)
    }

    fun setArticle(article: KbOutModel) = setArticle(MessageModel.Article(article.id, article.title, article.url))

    override fun onThemeChanged(themeController: ThemeController) {
        val theme = themeController.getBubbleTheme(author, isPrivate)
        setTextColor(theme.linkColor)
        background = themeController.createBorderDrawable(theme.quoteBlockColor)
    }
}
