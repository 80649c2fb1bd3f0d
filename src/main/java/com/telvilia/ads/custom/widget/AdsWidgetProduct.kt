package com.telvilia.ads.custom.widget

/** A view of a product ad card; the AdsProduct* containers hand the model on to these. */
interface AdsWidgetProduct {
    var adsProductWidgetModel: AdsProductWidgetModel?
}
