/*
 * Builds the view holders for the edit screen's list: each call hands the requested view type and
 * parent to GeneralViewHolder.create, together with the activity's viewModel.
 */
package net.melsara.myAffirmation

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.ListItem
import lib.page.core.util.GeneralViewHolder

class GeneralViewHolderFactory(private val activity:EditUserAffirmationActivity) : Function2<Int, ViewGroup, RecyclerView.ViewHolder> {

    override operator fun invoke(vType: Int, parent: ViewGroup): GeneralViewHolder<ListItem> {
        return GeneralViewHolder.create(parent, vType, activity.viewModel)
    }

}
