/*
 * Hosts the knowledge base in a container inside this fragment. On first creation it adds the list
 * page as the base. Article pages replace the base through back-stack transactions, so going back
 * returns to the list. The close button asks the hosting activity for the chats list through
 * Listener. An optional url argument opens that article at once on top of the list. Both pages
 * fetch from HcServerApi in their view lifecycle scope and use text that contrasts with the chat
 * area background.
 */
package com.synevik.library.ui.screens.knowledge_base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.repository.remote.HcServerApi
import com.synevik.library.repository.remote.messages.model.KbOutModel
import com.synevik.library.utils.theme_controller.ThemeController
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The knowledge base: a list page of the server's articles, with article pages pushed on top of
 * it in the child fragment manager's back stack.
 */
internal class HcKbBaseArticleFragment : Fragment(R.layout.layout_hc_kb_base) {

    private val themeController: ThemeController by inject()

    interface Listener {
        fun onChatsListRequested()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val background = themeController.theme.chatArea.backgroundColor
        view.setBackgroundColor(background)
        view.findViewById<TextView>(R.id.kbClose).apply {
            setTextColor(themeController.getContrastColor(background))
            // When the activity does not implement Listener, the close tap does nothing.
            setOnClickListener { (activity as? Listener)?.onChatsListRequested() }
        }
        // After a recreation the child fragment manager restores its own pages.
        if (savedInstanceState != null) return
        // The list page is added without a back-stack entry, so it stays as the base. A
        // deep-linked article opened next sits on top of it, and going back from there shows the
        // list.
        childFragmentManager.beginTransaction().add(R.id.kbContainer, KbListPage()).commit()
        arguments?.getString(ARG_URL)?.let(::openArticle)
    }

    /** Pushes the article page for [url]; back pops it. */
    internal fun openArticle(url: String) {
        // Popping this entry brings the list page's view back. Its onViewCreated then loads the
        // articles again.
        childFragmentManager.beginTransaction()
            .replace(R.id.kbContainer, KbArticlePage().apply { arguments = bundleOf(ARG_URL to url) })
            .addToBackStack(null)
            .commit()
    }

    /** Reloads the article list when it is showing; before attachment the list loads by itself. */
    fun onShown() {
        // childFragmentManager cannot be used before the fragment is attached. Before that, the
        // list page loads when its view is created.
        if (!isAdded) return
        childFragmentManager.fragments.filterIsInstance<KbListPage>().forEach { it.load() }
    }

    /**
     * True while an article page is on top, so the host can pop it instead of leaving the
     * knowledge base.
     */
    fun canGoBack() = childFragmentManager.backStackEntryCount > 0

    companion object {
        /**
         * The same key carries the url to this fragment and to each article page.
         */
        private const val ARG_URL = "url"

        fun newInstance() = HcKbBaseArticleFragment()

        fun newInstanceForArticle(url: String) =
            HcKbBaseArticleFragment().apply { arguments = bundleOf(ARG_URL to url) }
    }

    /** The start page: the titles of the server's articles; a tap opens one. */
    internal class KbListPage : Fragment() {

        private val api: HcServerApi by inject()
        private val themeController: ThemeController by inject()
        private var articles = emptyList<KbOutModel>()

        /**
         * The adapter belongs to the page instance and outlives its views. onCreateView attaches
         * it to each new RecyclerView.
         */
        private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = articles.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_hc_kb_item, parent, false)
                ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val article = articles[position]
                (holder.itemView as TextView).apply {
                    text = article.title
                    setTextColor(themeController.getContrastColor(themeController.theme.chatArea.backgroundColor))
                    setOnClickListener {
                        (parentFragment as? HcKbBaseArticleFragment)?.openArticle(article.url)
                    }
                }
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            RecyclerView(inflater.context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@KbListPage.adapter
            }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) = load()

        fun load() {
            // Without a live view, load does nothing. The coroutine is tied to the view, so it is
            // cancelled when the view is destroyed.
            val owner = viewLifecycleOwnerLiveData.value ?: return
            owner.lifecycleScope.launch {
                articles = api.getArticles()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /** One article: its title and body, loaded by url. */
    internal class KbArticlePage : Fragment(R.layout.layout_hc_kb_article) {

        private val api: HcServerApi by inject()
        private val themeController: ThemeController by inject()

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val textColor = themeController.getContrastColor(themeController.theme.chatArea.backgroundColor)
            val title = view.findViewById<TextView>(R.id.kbTitle).apply { setTextColor(textColor) }
            val body = view.findViewById<TextView>(R.id.kbBody).apply { setTextColor(textColor) }
            viewLifecycleOwner.lifecycleScope.launch {
                // A missing url argument is sent as an empty string. If no article comes back, the
                // title and body are left empty.
                val article = api.getArticleByUrl(requireArguments().getString(ARG_URL).orEmpty())
                title.text = article?.title
                body.text = article?.body
            }
        }
    }
}
