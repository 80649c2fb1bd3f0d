/*
 * Adapter for a row's nested image strip: it creates one ChildUserRecyclerViewHolder per
 * GalleryImage in dataList and hands each holder the same onItemClick, which receives the tapped
 * position.
 */
package net.melsara.myAffirmation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.GalleryImage
import net.melsara.databinding.ItemGalleryBinding

class ChildUserRecyclerAdapter(
    var dataList: List<GalleryImage>,
    val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ChildUserRecyclerViewHolder).onBind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mBinding = ItemGalleryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChildUserRecyclerViewHolder(mBinding, onItemClick)
    }
}
