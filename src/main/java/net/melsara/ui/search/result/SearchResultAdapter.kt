/*
 * Turns paged search results into rows that show a type tag, the matched quote trimmed around the
 * search term with the term highlighted, author text, and an optional rounded book image. Paging
 * compares rows by id first, then by full equality. Each bind reads the adapter's query, which
 * updateQuery sets. cutTextFromKeyword splits the quote into sentences and picks a window around
 * the first match. combineAndMeasureText then shortens windows longer than 85 characters, using
 * startTextFromKeyword to start at the match. A click passes the bound item to the callback given
 * at construction.
 */
package net.melsara.ui.search.result

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import lib.page.core.SearchResultItem
import lib.page.core.highlightText
import lib.page.core.util.ViewExtensions.onThrottleClick

import net.melsara.R
import net.melsara.databinding.ItemResultRecyclerviewBinding

/**
 * The given context supplies the highlight color and the display metrics for the corner radius;
 * tag drawables and colors come from each row's own view context.
 */
class SearchResultAdapter(private val searchResultFragmentContext: Context,
                          private val onItemClickListener: (SearchResultItem) -> Unit
) : PagingDataAdapter<SearchResultItem, SearchResultAdapter.SearchResultViewHolder>(SearchItemsDiffCallback()) {

    /**
     * Empty matches every sentence, so rows show the first one or two sentences of each quote,
     * left uncut whatever their length.
     */
    private var query: String = ""

    /**
     * Only rows bound after this call use the new term; the call itself rebinds nothing.
     */
    fun updateQuery(newQuery: String) {
        query = newQuery
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        // getItem can return null for a placeholder that is not loaded yet; that row is left as it
        // was.
        getItem(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        val binding = DataBindingUtil.inflate<ItemResultRecyclerviewBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_result_recyclerview,
            parent,
            false
        )
        return SearchResultViewHolder(binding)
    }

    class SearchItemsDiffCallback : DiffUtil.ItemCallback<SearchResultItem>() {
        /**
         * Identity is the id alone, so an edited item with the same id is treated as the same row.
         */
        override fun areItemsTheSame(oldItem: SearchResultItem, newItem: SearchResultItem): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Equal ids but unequal contents make Paging rebind the row in place.
         */
        override fun areContentsTheSame(oldItem: SearchResultItem, newItem: SearchResultItem): Boolean {
            return oldItem == newItem
        }
    }

    inner class SearchResultViewHolder(private val binding: ItemResultRecyclerviewBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Built on first bind and kept for the holder's life, so recycled rows reuse the
         * drawables. Codes 1004 to 1007 share one background.
         */
        private val drawableMap by lazy {
            mapOf(
                1 to binding.root.context.getDrawable(R.drawable.bg_text_affirmation_tag),
                2 to binding.root.context.getDrawable(R.drawable.bg_text_quote_tag),
                1004 to binding.root.context.getDrawable(R.drawable.bg_text_mylist_tag),
                1005 to binding.root.context.getDrawable(R.drawable.bg_text_mylist_tag),
                1006 to binding.root.context.getDrawable(R.drawable.bg_text_mylist_tag),
                1007 to binding.root.context.getDrawable(R.drawable.bg_text_mylist_tag),
                1003 to binding.root.context.getDrawable(R.drawable.bg_text_quote_tag),
                1001 to binding.root.context.getDrawable(R.drawable.bg_text_affirmation_tag),
            )
        }

        /**
         * Unlike the background and color maps, the codes 1004 to 1007 each get their own icon.
         */
        private val iconMap by lazy {
            mapOf(
                1 to binding.root.context.getDrawable(R.drawable.icon_tag_affirmation),
                2 to binding.root.context.getDrawable(R.drawable.icon_tag_quote),
                1004 to binding.root.context.getDrawable(R.drawable.icon_tag_goal),
                1005 to binding.root.context.getDrawable(R.drawable.icon_tag_todo),
                1006 to binding.root.context.getDrawable(R.drawable.icon_tag_idea),
                1007 to binding.root.context.getDrawable(R.drawable.icon_tag_thank),
                1003 to binding.root.context.getDrawable(R.drawable.icon_tag_quote),
                1001 to binding.root.context.getDrawable(R.drawable.icon_tag_affirmation),
            )
        }

        private val colorMap by lazy {
            mapOf(
                1 to binding.root.context.getColorStateList(R.color.color_tag_affirmation),
                2 to binding.root.context.getColorStateList(R.color.color_tag_quote),
                1004 to binding.root.context.getColorStateList(R.color.color_tag_mylist),
                1005 to binding.root.context.getColorStateList(R.color.color_tag_mylist),
                1006 to binding.root.context.getColorStateList(R.color.color_tag_mylist),
                1007 to binding.root.context.getColorStateList(R.color.color_tag_mylist),
                1003 to binding.root.context.getColorStateList(R.color.color_tag_quote),
                1001 to binding.root.context.getColorStateList(R.color.color_tag_affirmation),
            )
        }

        fun bind(item: SearchResultItem) {
            var typePosition = item.typePosition
            // type 100 takes the look of the item's own kind
            if (typePosition == 100) {
                typePosition = item.kind
            }
            // A code absent from the maps looks up as null, and that null is what the views
            // receive.
            val backgroundResource = drawableMap[typePosition]
            val iconResource = iconMap[typePosition]
            val textColorResource = colorMap[typePosition]

            binding.cons2.background = backgroundResource
            binding.ic1.background = iconResource
            binding.textSubjectName.setTextColor(textColorResource)
            binding.textSubjectName.text = item.targetPoint

            val bgHighLight = ContextCompat.getColor(searchResultFragmentContext, R.color.bg_high_light)
            // A null quote becomes empty. The quote is cut down to a window of sentences around
            // the first match before highlighting.
            val displayContent = cutTextFromKeyword(item.quoteUserContent ?: "", query)
            binding.magnifyText.text = highlightText(bgHighLight, displayContent, query)
            val authorContent = item.authorContent
            if (authorContent != null && authorContent.contains(query, true)) {
                binding.textSubContent.text = highlightText(bgHighLight, authorContent, query)
            } else {
                binding.textSubContent.text = highlightText(bgHighLight, item.authorContent, query)
            }
            val searchResultFragmentContext = searchResultFragmentContext
            val rounding = 6
            // Six units scaled by horizontal dpi over 160, e.g. an xdpi of 320 gives round(6 *
            // 2.0) = 12 pixels.
            val radius: Int = Math.round(rounding * (searchResultFragmentContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT))
            val bookPicture = item.bookPicture
            if (bookPicture != null) {
                binding.cons3.visibility = View.VISIBLE
                val imgUrl = if (!bookPicture.startsWith("content://")) {
                    "https://media.example/quote/${bookPicture}.webp"
                } else {
                    bookPicture
                }
                // Posting waits until the image view has been laid out, so loadImage reads its
                // measured width and height rather than zero.
                binding.imgBook.post {
                    loadImage(this, imgUrl, radius)
                }
            } else {
                binding.cons3.visibility = View.GONE
            }

            // The lambda captures this bind's item, so a recycled row reports the item it was
            // bound with.
            itemView.onThrottleClick {
                onItemClickListener.invoke(item)
            }
            // Applies pending data-binding changes now instead of on the next frame, before the
            // row is drawn.
            binding.executePendingBindings()
        }

        private fun loadImage(holder: SearchResultViewHolder, imgUrl: String, radius: Int) {
            // These are the laid-out pixel sizes; override makes Glide decode the image at exactly
            // this size before fitting and rounding it.
            val width = holder.binding.imgBook.width
            val height = holder.binding.imgBook.height
            Glide.with(holder.binding.root.context)
                .load(imgUrl)
                .override(width, height)
                .fitCenter()
                .transform(RoundedCorners(radius))
                .into(holder.binding.imgBook)
        }
    }

    /**
     * Joins sentences[startIndex, endIndex) with single spaces and returns it as is when 85
     * characters or fewer. i is the index of the sentence that holds the match. E.g. a
     * 100-character window with i = 0 and the match at 60 falls outside the first half (0..50), so
     * the result becomes "..." plus the text from the match on.
     */
    private fun combineAndMeasureText(
        sentences: List<String>,
        startIndex: Int,
        endIndex: Int,
        i: Int,
        keyword2: String
    ): String {
        val combinedSentence = sentences.subList(startIndex, endIndex).joinToString(" ")

        var check = false
        val keyword = combinedSentence.indexOf(keyword2, 0, true)
        // True only when the match lies in the first half, 0 through length/2 inclusive; a missing
        // match (-1) counts as outside.
        val isKeywordBeyond85 = (keyword in 0..combinedSentence.length / 2)
        val isKeywordAt80Percent = keyword >= combinedSentence.length * 0.8

        if (combinedSentence.length > 85) {
            // Matching sentence is first: cut to the match unless it already sits in the first
            // half.
            if (i == 0) {
                if (isKeywordAt80Percent) {
                    check = true
                } else if (!isKeywordBeyond85) {
                    check = true
                }
            } else {
                // Matching sentence is not first: keep the whole window with a leading "..." when
                // the match is early. Otherwise drop the preceding sentence, which leaves just the
                // matching sentence with no ellipsis.
                if (isKeywordBeyond85) {
                    return "..." + combinedSentence
                } else {
                    val combinedSentenceStartText = sentences.subList(startIndex + 1, endIndex).joinToString(" ")
                    return combinedSentenceStartText
                }
            }
        }
        return if (check) {
            "..." + startTextFromKeyword(combinedSentence, keyword2)
        } else {
            combinedSentence
        }
    }

    /**
     * Returns the text from the first case-insensitive match onward, trimmed, or the whole text
     * when there is no match.
     */
    private fun startTextFromKeyword(text: String, keyword: String): String {
        val keywordIndex = text.indexOf(keyword, ignoreCase = true)
        if (keywordIndex == -1) return text

        var start = keywordIndex
        if (start - 1 >= 0) {
            val prev = text[start - 1]
            // Keeps an opening straight or curly quote mark that sits just before the match, e.g.
            // 'word rather than word.
            if (prev == '"' || prev == '\'' || prev == '\u2018' || prev == '\u2019') {
                start -= 1
            }
        }

        return text.substring(start).trim()
    }

    /**
     * Picks the first sentence containing the keyword, ignoring case, together with one neighbour.
     * E.g. "A b. Key here. C." with "key" gives sentences ["A b.", "Key here.", "C."]; the match
     * at 1 yields "A b. Key here.". With no match the text is returned untouched.
     */
    fun cutTextFromKeyword(text: String, keyword: String): String {
        // The lookbehind splits on whitespace after . ! or ? while keeping the punctuation;
        // rejoining turns each such run into a single space.
        val sentencePattern = "(?<=[.!?])\\s+"
        val sentences = sentencePattern.toRegex().split(text)
        val keywordIndex = sentences.indexOfFirst { it.contains(keyword, true) }

        if (keywordIndex == -1) return text

        var resultText = text
        // Branch 0 is tested first, so a one-sentence text never reaches the last-sentence branch.
        // A first match takes the next sentence, and any later match takes the one before it.
        when (keywordIndex) {
            0 -> resultText = if (sentences.size == 1) {
                combineAndMeasureText(sentences, 0, 1, keywordIndex,keyword)
            } else {
                combineAndMeasureText(sentences, 0, 2, keywordIndex,keyword)
            }
            sentences.size - 1 -> resultText = combineAndMeasureText(sentences, sentences.size - 2, sentences.size, keywordIndex,keyword)
            else -> resultText = combineAndMeasureText(sentences, maxOf(0, keywordIndex - 1), keywordIndex + 1, keywordIndex,keyword)
        }
        return resultText
    }
}
