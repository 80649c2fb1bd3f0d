/*
 * A one-argument function object bound to a CategoryActivity that forwards each string it receives
 * to that activity's onClickSearchRecommend.
 */
package net.melsara.category

import kotlin.jvm.internal.FunctionReferenceImpl

class SearchRecommendHandler(receiver: CategoryActivity) :
    (String) -> Any?, FunctionReferenceImpl(
        1,
        receiver,
        CategoryActivity::class.java,
        "onClickSearchRecommend",
        "onClickSearchRecommend(Ljava/lang/String;)V",
        0
    ) {

    override fun invoke(p0: String) {
        (receiver as CategoryActivity).onClickSearchRecommend(p0)
    }
}
