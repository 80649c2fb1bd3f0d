package com.telvilia.ads.viewmodels

/** A product ad request: the placement it asks for. */
class AdsRequest(val placementId: String)
