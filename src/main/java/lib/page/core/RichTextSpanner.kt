/*
 * Turns strings marked up with ad-hoc tags such as <b>, <bg:#RRGGBB>, <fg:…>, <fs:…>, <o:…> and
 * <x:…> into a styled SpannableStringBuilder for display. Every pass works the same way: find the
 * first opening and closing tag in currentText, attach a span over the whole tagged range, delete
 * both tags, and refresh currentText from the builder so the next search sees the edited text.
 * Deleting text inside an exclusive span shrinks that span, so spans set by earlier passes still
 * cover the right characters after later passes strip their own tags. parse and format each clear
 * and refill the one shared builder and return that same instance, so a caller must be done with
 * one result before the next call starts.
 */
package lib.page.core

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Log

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.callalin.delivery.R

import java.util.regex.Pattern

/**
 * All working state lives in fields rather than parameters. The public apply methods read
 * currentText and write spanBuilder, so they assume both hold the same characters, as parse and
 * format arrange before calling them.
 */
object RichTextSpanner {
    /**
     * parse resets both drawables to null, and applyImageTags falls back to an empty ShapeDrawable
     * when either is null.
     */
    var leftImage: Drawable? = null
    var rightImage: Drawable? = null

    /**
     * When true, later plain <bg> blocks in format take their color from a color resource instead
     * of reusing backgroundColor; parse and format both reset it to false on entry.
     */
    var useRightWordBg = false
    /**
     * Makes applyBoldTags bold the whole text when it holds no <b> tag; format sets it and parse
     * clears it.
     */
    var wrapInBold = false

    /**
     * Color for plain <bg> blocks in format, resolved from the caller's resource id at the first
     * such block and reused for the blocks after it.
     */
    @ColorInt
    var backgroundColor: Int = 0

    /**
     * Working copy of the text. Each pass re-reads it from spanBuilder after every edit, so an
     * index found in it is a valid position in spanBuilder.
     */
    var currentText: String = ""
    /**
     * Raw input of the last call; parse stores it with the <ns> markers removed, and
     * applyImageTags starts from it.
     */
    var sourceText: String = ""

    private val bracketPattern = Pattern.compile("\\[(.*?)\\]")
    private val keywordPattern = Pattern.compile("\\<(.*?)\\<\\/(.*?)\\>")
    /**
     * The single builder that every call fills and returns; clear() at the start of parse and
     * format empties it, which also changes any result a caller kept from an earlier call.
     */
    private var spanBuilder = SpannableStringBuilder()
    private const val EMPTY = ""

    /**
     * Entry point for the full tag set, including the <o:…> and <x:…> marks. Any exception from
     * the passes is caught here, and whatever spanBuilder holds at that moment is returned, so bad
     * input yields partly styled text rather than a crash.
     */
    fun parse(src: String): SpannableStringBuilder {
        try {
            spanBuilder.clear()
            wrapInBold=false
            android.util.Log.e("JDI", "applyTag Data " + src)
            // <ns> and </ns> are removed outright, keeping the text between them unstyled.
            sourceText=src.replace("<ns>", "").replace("</ns>","")
            wrapInBold=false
            useRightWordBg=false
            leftImage=null
            rightImage=null

            // applyImageTags copies sourceText into the emptied builder itself, so the fields
            // above must be set before it runs.
            applyImageTags()
        } catch (ex:Exception){
            ex.printStackTrace()
        }
        return spanBuilder
    }

    /**
     * Plain <bg> takes its color from the colorResId resource and the first <fg:sc> takes fgColor,
     * while the hex forms carry their own colors. Unlike parse, nothing here catches exceptions,
     * so a malformed tag, such as a color code that Color.parseColor rejects, reaches the caller.
     */
    fun format(colorResId: Int, fgColor: Int, text: String): SpannableStringBuilder {
        spanBuilder.clear()

        sourceText=text
        // With this set, text that has no <b> tag comes back bold as a whole.
        wrapInBold=true
        useRightWordBg=false
        currentText=text

        spanBuilder.append(currentText)

        applyBoldTags()

        // Plain <bg> is 4 characters and </bg> is 5. Example "a<bg>xy</bg>b": start 1, closing tag
        // at 7, end 12. After the opening tag is cut, the closing tag sits at 3..8, which is
        // end-9..end-4, leaving "axyb" with the background on "xy".
        if (currentText.indexOf("<bg>") >= 0) {
            var afterColorStr = currentText.substring(currentText.indexOf("</bg>") + 5, currentText.length)
            var colorPositionStart = currentText.indexOf("<bg>")
            var colorPositionEnd = currentText.indexOf("</bg>") + 5

            // A closing tag before the opening one, or none at all (indexOf gives -1), skips the
            // span and removes only the four characters of the opening tag.
            if (colorPositionStart < currentText.indexOf("</bg>")) {
                backgroundColor = ResourcesCompat.getColor(AppContextHolder.getAppContext().getResources(), colorResId, null)
                var colorSpan = BackgroundColorSpan(backgroundColor)
                spanBuilder.setSpan(colorSpan, colorPositionStart, colorPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The span is set before the tags are cut; removing text inside an exclusive span
                // pulls its end in, so it ends up on the inner text only.
                spanBuilder.replace(colorPositionStart, colorPositionStart + 4, EMPTY)
                spanBuilder.replace(colorPositionEnd - 9, colorPositionEnd - 4, EMPTY)
            } else {
                spanBuilder.replace(colorPositionStart, colorPositionStart + 4, EMPTY)
            }
            currentText = spanBuilder.toString()
            // The first block is handled above. This loop takes any later ones and stops once the
            // text after the block just handled holds no further <bg>.
            if (afterColorStr.indexOf("<bg>") >= 0) {
                while (currentText.indexOf("<bg>") >= 0) {
                    afterColorStr = currentText.substring(currentText.indexOf("</bg>") + 5, currentText.length)
                    colorPositionStart = currentText.indexOf("<bg>")
                    colorPositionEnd = currentText.indexOf("</bg>") + 5

                    if (colorPositionStart < currentText.indexOf("</bg>")) {
                        if(useRightWordBg) {
                            backgroundColor = ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.quiz_right_word_bg)
                        }
                        var colorSpan = BackgroundColorSpan(backgroundColor)
                        spanBuilder.setSpan(colorSpan, colorPositionStart, colorPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spanBuilder.replace(colorPositionStart, colorPositionStart + 4, EMPTY)
                        spanBuilder.replace(colorPositionEnd - 9, colorPositionEnd - 4, EMPTY)
                    } else {
                        spanBuilder.replace(colorPositionStart, colorPositionStart + 4, EMPTY)
                    }
                    currentText = spanBuilder.toString()
                    if (afterColorStr.indexOf("<bg>") < 0) {
                        break
                    }
                }
            }
        }

        applyBackgroundTags()

        // Plain <fg> blocks use the same four- and five-character tag arithmetic as plain <bg>.
        while (currentText.indexOf("<fg>") >= 0) {
            var afterColorStr = currentText.substring(currentText.indexOf("</fg>") + 5, currentText.length)
            var colorPositionStart = currentText.indexOf("<fg>")
            var colorPositionEnd = currentText.indexOf("</fg>") + 5

            if (colorPositionStart < currentText.indexOf("</fg>")) {
                var colorSpan = ForegroundColorSpan(0)
                spanBuilder.setSpan(colorSpan, colorPositionStart, colorPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanBuilder.replace(colorPositionStart, colorPositionStart + 4, EMPTY)
                spanBuilder.replace(colorPositionEnd - 9, colorPositionEnd - 4, EMPTY)
            } else {
                spanBuilder.replace(colorPositionStart, colorPositionStart + 4, EMPTY)
            }
            currentText = spanBuilder.toString()
            if (afterColorStr.indexOf("<fg>") < 0) {
                break
            }
        }

        // Only the first <fg:…> block is handled here, so that <fg:sc> can use the caller's
        // fgColor; any later blocks go to applyForegroundTags.
        if(currentText.indexOf("<fg:")>=0) {
            var afterColorStr = currentText.substring(currentText.indexOf("</fg>") + 5, currentText.length)
            var colorPositionStart = currentText.indexOf("<fg:")
            var colorPositionEnd = currentText.indexOf("</fg>") + 5
            var fixedColor = fgColor
            var colorStr = currentText.substring(colorPositionStart, colorPositionStart + 11)
            // length of the opening tag
            var currentColor:Int = 12

            // "<fg:sc>" is 7 characters and takes fgColor. Otherwise the 7 characters after "<fg:"
            // are parsed as the color; for example, "<fg:#1A2B3C>" gives #1A2B3C with a
            // 12-character tag.
            if (colorStr.indexOf("<fg:sc>")>=0){
                currentColor=7
            } else {
                var colorRes = currentText.substring(colorPositionStart + 4, colorPositionStart + 11)
                fixedColor = Color.parseColor(colorRes)
            }

            if (colorPositionStart < currentText.indexOf("</fg>")) {
                var colorSpan = ForegroundColorSpan(fixedColor)
                spanBuilder.setSpan(colorSpan, colorPositionStart, colorPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanBuilder.replace(colorPositionStart, colorPositionStart + currentColor, EMPTY)
                // Once the opening tag of length currentColor is gone, the closing </fg> has moved
                // left by that much. For "<fg:sc>" it sits at end-12..end-7, and for the hex form
                // at end-17..end-12.
                spanBuilder.replace(colorPositionEnd - 5 - currentColor, colorPositionEnd - currentColor, EMPTY)
            } else {
                spanBuilder.replace(colorPositionStart, colorPositionStart + currentColor, EMPTY)
            }
            currentText = spanBuilder.toString()
            // In those later blocks, applyForegroundTags gives <fg:sc> a fixed literal color
            // rather than fgColor.
            if (afterColorStr.indexOf("<fg:") >= 0) {
                applyForegroundTags()
            }
        }

        // These passes still match tags inside spans set above. Cutting those tags shrinks the
        // earlier spans, so nested markup ends up styled by both.
        applyUnderlineTags()
        applySizeTags()
        applyItalicTags()
        applyStrikeTags()

        return spanBuilder
    }

    /**
     * Loads currentText from sourceText and appends it to spanBuilder, which the caller must have
     * cleared. It then turns spaces inside tagged runs into non-breaking spaces and runs every
     * style pass. Finally it replaces each <o:#RRGGBB>…</o> block with the three-character mark
     * "(O)" and each <x:#RRGGBB>…</x> block with "(X)", colored from the tag's hex code; the inner
     * text of those blocks is dropped.
     */
    fun applyImageTags() {
        currentText = sourceText;
        spanBuilder.append(currentText)

        try {
            // Any exception from the space pass is swallowed, leaving the builder as far as that
            // pass got, so the style passes still run.
            replaceSpacesWithNbsp()
        } catch (ex:Exception){

        }

        applyBoldTags()
        applyBackgroundTags()
        applyForegroundTags()
        applyUnderlineTags()
        applySizeTags()
        applyItalicTags()
        applyStrikeTags()

        // Same stopping rule as the other loops: after each block, the loop ends if the text that
        // followed it holds no further "<o:".
        while (currentText.indexOf("<o:") >= 0) {
            var afterImageStr = currentText.substring(currentText.indexOf("</o>") + 4, currentText.length)
            var imgPositionStart = currentText.indexOf("<o:")
            var imgPositionEnd = currentText.indexOf("</o>") + 4

            if (imgPositionStart < currentText.indexOf("</o>")) {
                // Without a leftImage a blank shape stands in; the block becomes text either way.
                val image = leftImage ?: ShapeDrawable()
                val underline = ShapeDrawable()
                underline.getPaint().color = Color.parseColor("#64F0A2")

                // "<o:" plus a seven-character color and ">" make an 11-character opening tag, so
                // the color is read from start+3 to start+10.
                var colorRes = currentText.substring(imgPositionStart + 3, imgPositionStart + 10)

                image.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)

                var layer = LayerDrawable(arrayOf(underline, image)).also {
                    it.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)
                }

                var imageSpan = ImageSpan(image)
                // Example: a color with alpha 255 and channels 0x80, 0x40 and 0x20 yields alpha
                // 204 and channels 76, 38 and 19, since each value is scaled and then truncated by
                // toInt.
                val colorCode = Color.parseColor(colorRes)
                val darkerColor = Color.argb(
                        (Color.alpha(colorCode) * 0.8).toInt(),
                        (Color.red(colorCode) * 0.6).toInt(),
                        (Color.green(colorCode) * 0.6).toInt(),
                        (Color.blue(colorCode) * 0.6).toInt()
                )

                var colorSpan = ForegroundColorSpan(colorCode)
                var darkColorSpan = ForegroundColorSpan(darkerColor)
                // The whole block, tags and inner text, becomes "(O)" at imgPositionStart, so the
                // two spans below use offsets 0–3 and 1–2 from there.
                spanBuilder.replace(imgPositionStart, imgPositionEnd, "(O)")
                // darker color on the whole mark, original color on the middle letter
                spanBuilder.setSpan(darkColorSpan, imgPositionStart, imgPositionStart + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanBuilder.setSpan(colorSpan, imgPositionStart + 1, imgPositionStart + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                // Without a matching </o>, only the three characters "<o:" are removed; the color
                // code and ">" stay in the text.
                spanBuilder.replace(imgPositionStart, imgPositionStart + 3, EMPTY)
            }
            currentText = spanBuilder.toString()
            if (afterImageStr.indexOf("<o:") < 0) {
                break
            }
        }

        // Same handling as the <o:…> loop: an 11-character opening tag, the color read from
        // start+3 to start+10, and the stopping test on the text after the handled block.
        while (currentText.indexOf("<x:") >= 0) {
            var afterImageStr = currentText.substring(currentText.indexOf("</x>") + 4, currentText.length)
            var imgPositionStart = currentText.indexOf("<x:")
            var imgPositionEnd = currentText.indexOf("</x>") + 4

            if (imgPositionStart < currentText.indexOf("</x>")) {
                val image = rightImage ?: ShapeDrawable()
                val underline = ShapeDrawable()
                underline.paint.color = Color.parseColor("#FF9999")

                LayerDrawable(arrayOf(underline, image))
                        .also { drawable -> drawable.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight) }

                var colorRes = currentText.substring(imgPositionStart + 3, imgPositionStart + 10)

                image.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)

                val imageSpan = ImageSpan(image)
                var colorSpan = ForegroundColorSpan(Color.parseColor(colorRes))
                // "(X)" gets a single color over all three characters, with no darker shade.
                spanBuilder.replace(imgPositionStart, imgPositionEnd, "(X)")
                spanBuilder.setSpan(colorSpan, imgPositionStart, imgPositionStart + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                spanBuilder.replace(imgPositionStart, imgPositionStart + 3, EMPTY)
            }
            currentText = spanBuilder.toString()
            if (afterImageStr.indexOf("<x:") < 0) {
                break
            }
        }
    }

    /**
     * The opening tag is 12 characters and the color is the 7 characters after "<bg:". Example
     * "<bg:#112233>hi</bg>": start 0, closing tag at 14, end 19. The span is set on 0..19, the
     * opening tag is cut, and the closing tag then sits at 2..7, which is end-17..end-12, leaving
     * "hi" highlighted.
     */
    fun applyBackgroundTags() {
        while (currentText.indexOf("<bg:") >= 0) {
            var afterColorStr = currentText.substring(currentText.indexOf("</bg>") + 5, currentText.length)
            var colorPositionStart = currentText.indexOf("<bg:")
            var colorPositionEnd = currentText.indexOf("</bg>") + 5

            if (colorPositionStart < currentText.indexOf("</bg>")) {
                var colorRes = currentText.substring(colorPositionStart + 4, colorPositionStart + 11)
                var colorSpan = BackgroundColorSpan(Color.parseColor(colorRes))
                spanBuilder.setSpan(colorSpan, colorPositionStart, colorPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanBuilder.replace(colorPositionStart, colorPositionStart + 12, EMPTY)
                spanBuilder.replace(colorPositionEnd - 17, colorPositionEnd - 12, EMPTY)
            } else {
                spanBuilder.replace(colorPositionStart, colorPositionStart + 12, EMPTY)
            }
            currentText = spanBuilder.toString()
            // Each turn handles one block, and every search starts again from the beginning of the
            // edited text.
            if (afterColorStr.indexOf("<bg:") < 0) {
                break
            }
        }
    }

    /**
     * Handles every remaining <fg:…>…</fg> block the way format handles the first one, except that
     * <fg:sc> gets a color parsed from a fixed literal. colorStr takes 11 characters from the tag
     * start, so a tag within 11 characters of the end of the text makes substring throw.
     */
    fun applyForegroundTags() {
        while (currentText.indexOf("<fg:") >= 0) {
            var afterColorStr = currentText.substring(currentText.indexOf("</fg>") + 5, currentText.length)
            var colorPositionStart = currentText.indexOf("<fg:")
            var colorPositionEnd = currentText.indexOf("</fg>") + 5
            var colorStr = currentText.substring(colorPositionStart, colorPositionStart + 11)
            var fixedColor: Int
            // length of the opening tag
            var currentColor:Int = 12

            if (colorStr.indexOf("<fg:sc>")>=0){
                fixedColor = Color.parseColor("#ffffff")
                currentColor=7
            } else {
                var colorRes = currentText.substring(colorPositionStart + 4, colorPositionStart + 11)
                fixedColor = Color.parseColor(colorRes)
            }

            if (colorPositionStart < currentText.indexOf("</fg>")) {
                var colorSpan = ForegroundColorSpan(fixedColor)
                spanBuilder.setSpan(colorSpan, colorPositionStart, colorPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanBuilder.replace(colorPositionStart, colorPositionStart + currentColor, EMPTY)
                spanBuilder.replace(colorPositionEnd - 5 - currentColor, colorPositionEnd - currentColor, EMPTY)
            } else {
                spanBuilder.replace(colorPositionStart, colorPositionStart + currentColor, EMPTY)
            }
            currentText = spanBuilder.toString()
            if (afterColorStr.indexOf("<fg:") < 0) {
                break
            }
        }
    }

    /**
     * Removes each <b>…</b> pair in turn, bolding the text between. The loop returns as soon as
     * the text after the handled pair holds no further <b>, so the wrapInBold branch below runs
     * only when the text had no <b> tag at all.
     */
    fun applyBoldTags() {
        while (currentText.indexOf("<b>") >= 0) {
            var afterColorStr = currentText.substring(currentText.indexOf("</b>") + 4, currentText.length)

            applyBoldSpan()

            if (afterColorStr.indexOf("<b>") < 0) {
                return
            }
        }
        // Example: "hello" becomes "<b>hello</b>" in both currentText and spanBuilder, and
        // applyBoldSpan then cuts the tags and leaves 0..5 bold.
        if(wrapInBold){
            val wrappedText = StringBuilder("<b>").let {
                it.append(currentText)
                it.append("</b>")
                it.toString()
            }

            spanBuilder.replace(0, currentText.length, wrappedText)
            currentText = wrappedText
            applyBoldSpan()
        }
    }

    /**
     * Applies one <b>…</b> pair, using the first occurrence of each tag. Example "a<b>xy</b>z":
     * start 1, end 10. After the 3-character opening tag is cut, the closing tag sits at 3..7,
     * which is end-7..end-3, and the result is "axyz" with "xy" bold.
     */
    fun applyBoldSpan() {
        var colorPositionStart = currentText.indexOf("<b>")
        var colorPositionEnd = currentText.indexOf("</b>") + 4

        if (colorPositionStart < currentText.indexOf("</b>")) {
            var colorSpan = StyleSpan(Typeface.BOLD)
            spanBuilder.setSpan(colorSpan, colorPositionStart, colorPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanBuilder.replace(colorPositionStart, colorPositionStart + 3, EMPTY)
            spanBuilder.replace(colorPositionEnd - 7, colorPositionEnd - 3, EMPTY)
        } else {
            // With no closing tag after the opening one, only "<b>" is removed and no span is set.
            spanBuilder.replace(colorPositionStart, colorPositionStart + 3, EMPTY)
        }
        currentText = spanBuilder.toString()
    }

    /**
     * Same 3- and 4-character tag arithmetic as applyBoldSpan, for <i>…</i>, repeated while more
     * <i> tags follow the pair just handled.
     */
    fun applyItalicTags() {
        while (currentText.indexOf("<i>") >= 0) {
            var afterColorStr = currentText.substring(currentText.indexOf("</i>") + 4, currentText.length)
            var colorPositionStart = currentText.indexOf("<i>")
            var colorPositionEnd = currentText.indexOf("</i>") + 4
            if (colorPositionStart < currentText.indexOf("</i>")) {
                var colorSpan = StyleSpan(Typeface.ITALIC)
                spanBuilder.setSpan(colorSpan, colorPositionStart, colorPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanBuilder.replace(colorPositionStart, colorPositionStart + 3, EMPTY)
                spanBuilder.replace(colorPositionEnd - 7, colorPositionEnd - 3, EMPTY)
            } else {
                spanBuilder.replace(colorPositionStart, colorPositionStart + 3, EMPTY)
            }
            currentText = spanBuilder.toString()
            if (afterColorStr.indexOf("<i>") < 0) {
                break
            }
        }
    }

    /**
     * Same pattern for <u>…</u>, with an UnderlineSpan.
     */
    fun applyUnderlineTags() {
        while (currentText.indexOf("<u>") >= 0) {
            var afterColorStr = currentText.substring(currentText.indexOf("</u>") + 4, currentText.length)
            var colorPositionStart = currentText.indexOf("<u>")
            var colorPositionEnd = currentText.indexOf("</u>") + 4
            if (colorPositionStart < currentText.indexOf("</u>")) {
                var colorSpan = UnderlineSpan()
                spanBuilder.setSpan(colorSpan, colorPositionStart, colorPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanBuilder.replace(colorPositionStart, colorPositionStart + 3, EMPTY)
                spanBuilder.replace(colorPositionEnd - 7, colorPositionEnd - 3, EMPTY)
            } else {
                spanBuilder.replace(colorPositionStart, colorPositionStart + 3, EMPTY)
            }
            currentText = spanBuilder.toString()
            if (afterColorStr.indexOf("<u>") < 0) {
                break
            }
        }
    }

    /**
     * Same pattern for <d>…</d>, with a StrikethroughSpan.
     */
    fun applyStrikeTags() {
        while (currentText.indexOf("<d>") >= 0) {
            var afterColorStr = currentText.substring(currentText.indexOf("</d>") + 4, currentText.length)
            var colorPositionStart = currentText.indexOf("<d>")
            var colorPositionEnd = currentText.indexOf("</d>") + 4

            if (colorPositionStart < currentText.indexOf("</d>")) {
                val colorSpan = StrikethroughSpan()
                spanBuilder.setSpan(colorSpan, colorPositionStart, colorPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanBuilder.replace(colorPositionStart, colorPositionStart + 3, EMPTY)
                spanBuilder.replace(colorPositionEnd - 7, colorPositionEnd - 3, EMPTY)
            } else {
                spanBuilder.replace(colorPositionStart, colorPositionStart + 3, EMPTY)
            }
            currentText = spanBuilder.toString()
            if (afterColorStr.indexOf("<d>") < 0) {
                break
            }
        }
    }

    /**
     * Handles <fs:N.N>…</fs>, where the three characters after "<fs:" are the size factor and the
     * opening tag is 8 characters; the factor must be exactly three characters, since the cut
     * lengths are fixed. Example "<fs:1.5>big</fs>": factor 1.5, span 0..16, and after the cut the
     * closing tag sits at 3..8, which is end-13..end-8.
     */
    fun applySizeTags() {
        while (currentText.indexOf("<fs:") >= 0) {
            var afterColorStr = currentText.substring(currentText.indexOf("</fs>") + 5, currentText.length)
            var colorPositionStart = currentText.indexOf("<fs:")
            var colorPositionEnd = currentText.indexOf("</fs>") + 5
            if (colorPositionStart < currentText.indexOf("</fs>")) {
                var colorRes = currentText.substring(colorPositionStart + 4, colorPositionStart + 7)
                var colorSpan = RelativeSizeSpan(colorRes.toFloat())
                spanBuilder.setSpan(colorSpan, colorPositionStart, colorPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanBuilder.replace(colorPositionStart, colorPositionStart + 8, EMPTY)
                spanBuilder.replace(colorPositionEnd - 13, colorPositionEnd - 8, EMPTY)
            } else {
                spanBuilder.replace(colorPositionStart, colorPositionStart + 8, EMPTY)
            }
            currentText = spanBuilder.toString()
            if (afterColorStr.indexOf("<fs:") < 0) {
                break
            }
        }
    }

    /**
     * Drops every run from "<" to the next ">". For example, "<b>hi</b> <fg:#112233>x</fg>" gives
     * "hi x", returned without styling.
     */
    fun stripTags(src: String): String {
        return Pattern
                .compile("(<[^>]+>)")
                .matcher(src)
                .replaceAll(EMPTY)
    }

    /**
     * Inside each tagged run, turns every ordinary space into U+00A0 so that line breaking does
     * not split the run. Each swap replaces one character with one character, so lengths and found
     * indices stay valid as the loop walks on. For each tag kind, the range starts right after the
     * tag prefix, such as "<bg:", and stops one character before the closing tag. The search
     * resumes one past the closing tag, and a missing closing tag (indexOf gives -1) puts the
     * prefix position past it, which ends that pass.
     */
    private fun replaceSpacesWithNbsp() {
        var unEditablePosStart = 0
        var unEditablePosEnd = 0
        var keywordPositionStart = 0

        while (currentText.indexOf("<b:", unEditablePosStart) != -1) {
            var replacedText = EMPTY
            keywordPositionStart = currentText.indexOf("<b:", unEditablePosStart)
            unEditablePosEnd = currentText.indexOf("</b>", unEditablePosStart)
            if (keywordPositionStart > unEditablePosEnd) {
                break
            }
            for (i in keywordPositionStart + 3 until unEditablePosEnd - 1) {
                if (spanBuilder[i] == ' ') {
                    replacedText = replacedText + "\u00A0"
                } else {
                    replacedText = StringBuilderHelper.create(replacedText).append(spanBuilder[i]).toString()
                }
            }
            // replace returns the builder itself, so this assignment keeps spanBuilder on the same
            // instance that parse returns.
            spanBuilder = spanBuilder.replace(keywordPositionStart + 3, unEditablePosEnd - 1, replacedText)
            currentText = spanBuilder.toString()
            unEditablePosStart = unEditablePosEnd + 1
        }

        unEditablePosStart = 0
        keywordPositionStart = 0
        while (currentText.indexOf("<bg:", unEditablePosStart) != -1) {
            var replacedText = EMPTY
            keywordPositionStart = currentText.indexOf("<bg:", unEditablePosStart)
            unEditablePosEnd = currentText.indexOf("</bg>", unEditablePosStart)
            if (keywordPositionStart > unEditablePosEnd) {
                break
            }
            for (i in keywordPositionStart + 4 until unEditablePosEnd - 1) {
                if (spanBuilder[i] == ' ') {
                    replacedText = replacedText + "\u00A0"
                } else {
                    replacedText = StringBuilderHelper.create(replacedText).append(spanBuilder[i]).toString()
                }
            }
            spanBuilder = spanBuilder.replace(keywordPositionStart + 4, unEditablePosEnd - 1, replacedText)
            currentText = spanBuilder.toString()
            unEditablePosStart = unEditablePosEnd + 1
        }

        unEditablePosStart = 0
        keywordPositionStart = 0
        while (currentText.indexOf("<fg:", unEditablePosStart) != -1) {
            var replacedText = EMPTY
            keywordPositionStart = currentText.indexOf("<fg:", unEditablePosStart)
            unEditablePosEnd = currentText.indexOf("</fg>", unEditablePosStart)
            if (keywordPositionStart > unEditablePosEnd) {
                break
            }
            for (i in keywordPositionStart + 4 until unEditablePosEnd - 1) {
                if (spanBuilder[i] == ' ') {
                    replacedText = replacedText + "\u00A0"
                } else {
                    replacedText = StringBuilderHelper.create(replacedText).append(spanBuilder[i]).toString()
                }
            }
            spanBuilder = spanBuilder.replace(keywordPositionStart + 4, unEditablePosEnd - 1, replacedText)
            currentText = spanBuilder.toString()
            unEditablePosStart = unEditablePosEnd + 1
        }

        unEditablePosStart = 0
        keywordPositionStart = 0
        while (currentText.indexOf("<u>", unEditablePosStart) != -1) {
            android.util.Log.e("JDI", "WTF UnderLine")
            var replacedText = EMPTY
            keywordPositionStart = currentText.indexOf("<u>", unEditablePosStart)
            unEditablePosEnd = currentText.indexOf("</u>", unEditablePosStart)
            if (keywordPositionStart > unEditablePosEnd) {
                break
            }
            for (i in keywordPositionStart + 3 until unEditablePosEnd - 1) {
                if (spanBuilder[i] == ' ') {
                    replacedText = replacedText + "\u00A0"
                } else {
                    replacedText = StringBuilderHelper.create(replacedText).append(spanBuilder[i]).toString()
                }
            }
            // The guard skips an empty range. For "<u></u>" at position 0, the range is 3 until 2,
            // and replace(3, 2, …) would be given an end before its start.
            if (keywordPositionStart + 3 < unEditablePosEnd - 1) {
                spanBuilder = spanBuilder.replace(keywordPositionStart + 3, unEditablePosEnd - 1, replacedText)
            }
            currentText = spanBuilder.toString()
            unEditablePosStart = unEditablePosEnd + 1
        }

        unEditablePosStart = 0
        keywordPositionStart = 0
        while (currentText.indexOf("<fs:", unEditablePosStart) != -1) {
            var replacedText = EMPTY
            keywordPositionStart = currentText.indexOf("<fs:", unEditablePosStart)
            unEditablePosEnd = currentText.indexOf("</fs>", unEditablePosStart)
            if (keywordPositionStart > unEditablePosEnd) {
                break
            }
            for (i in keywordPositionStart + 4 until unEditablePosEnd - 1) {
                if (spanBuilder[i] == ' ') {
                    replacedText = replacedText + "\u00A0"
                } else {
                    replacedText = StringBuilderHelper.create(replacedText).append(spanBuilder[i]).toString()
                }
            }
            spanBuilder = spanBuilder.replace(keywordPositionStart + 4, unEditablePosEnd - 1, replacedText)
            currentText = spanBuilder.toString()
            unEditablePosStart = unEditablePosEnd + 1
        }

        unEditablePosStart = 0
        keywordPositionStart = 0
        while (currentText.indexOf("<i:", unEditablePosStart) != -1) {
            var replacedText = EMPTY
            keywordPositionStart = currentText.indexOf("<i:", unEditablePosStart)
            unEditablePosEnd = currentText.indexOf("</i>", unEditablePosStart)
            if (keywordPositionStart > unEditablePosEnd) {
                break
            }
            for (i in keywordPositionStart + 3 until unEditablePosEnd - 1) {
                if (spanBuilder[i] == ' ') {
                    replacedText = replacedText + "\u00A0"
                } else {
                    replacedText = StringBuilderHelper.create(replacedText).append(spanBuilder[i]).toString()
                }
            }
            spanBuilder = spanBuilder.replace(keywordPositionStart + 3, unEditablePosEnd - 1, replacedText)
            currentText = spanBuilder.toString()
            unEditablePosStart = unEditablePosEnd + 1
        }

        unEditablePosStart = 0
        keywordPositionStart = 0
        unEditablePosEnd = 0
        while (currentText.indexOf("<d:", unEditablePosStart) != -1) {
            var replacedText = EMPTY
            keywordPositionStart = currentText.indexOf("<d:", unEditablePosStart)
            unEditablePosEnd = currentText.indexOf("</d>", unEditablePosStart)
            if (keywordPositionStart > unEditablePosEnd) {
                break
            }
            for (i in keywordPositionStart + 3 until unEditablePosEnd - 1) {
                if (spanBuilder[i] == ' ') {
                    replacedText = replacedText + "\u00A0"
                } else {
                    replacedText = StringBuilderHelper.create(replacedText).append(spanBuilder[i]).toString()
                }
            }
            spanBuilder = spanBuilder.replace(keywordPositionStart + 3, unEditablePosEnd - 1, replacedText)
            currentText = spanBuilder.toString()
            unEditablePosStart = unEditablePosEnd + 1
        }

        unEditablePosStart = 0
        keywordPositionStart = 0
        unEditablePosEnd = 0
        while (currentText.indexOf("<o:", unEditablePosStart) != -1) {
            var replacedText = EMPTY
            keywordPositionStart = currentText.indexOf("<o:", unEditablePosStart)
            unEditablePosEnd = currentText.indexOf("</o>", unEditablePosStart)
            if (keywordPositionStart > unEditablePosEnd) {
                break
            }
            for (i in keywordPositionStart + 3 until unEditablePosEnd - 1) {
                if (spanBuilder[i] == ' ') {
                    replacedText = replacedText + "\u00A0"
                } else {
                    replacedText = StringBuilderHelper.create(replacedText).append(spanBuilder[i]).toString()
                }
            }
            spanBuilder = spanBuilder.replace(keywordPositionStart + 3, unEditablePosEnd - 1, replacedText)
            currentText = spanBuilder.toString()
            unEditablePosStart = unEditablePosEnd + 1
        }

        unEditablePosStart = 0
        keywordPositionStart = 0
        unEditablePosEnd = 0
        while (currentText.indexOf("<x:", unEditablePosStart) != -1) {
            var replacedText = EMPTY
            keywordPositionStart = currentText.indexOf("<x:", unEditablePosStart)
            unEditablePosEnd = currentText.indexOf("</x>", unEditablePosStart)
            if (keywordPositionStart > unEditablePosEnd) {
                break
            }
            for (i in keywordPositionStart + 3 until unEditablePosEnd - 1) {
                if (spanBuilder[i] == ' ') {
                    replacedText = replacedText + "\u00A0"
                } else {
                    replacedText = StringBuilderHelper.create(replacedText).append(spanBuilder[i]).toString()
                }
            }
            spanBuilder = spanBuilder.replace(keywordPositionStart + 3, unEditablePosEnd - 1, replacedText)
            currentText = spanBuilder.toString()
            unEditablePosStart = unEditablePosEnd + 1
        }
    }
}
