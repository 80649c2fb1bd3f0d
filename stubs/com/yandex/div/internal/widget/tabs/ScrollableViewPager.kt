// Stand-in for Yandex DivKit's tabs pager (not served): a plain ViewPager.
package com.yandex.div.internal.widget.tabs

import android.content.Context
import androidx.viewpager.widget.ViewPager

open class ScrollableViewPager(context: Context) : ViewPager(context)
