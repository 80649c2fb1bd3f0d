// Stand-in for Kakao AdFit's ad error (the SDK is not served).
package com.kakao.adfit.ads

class AdException(message: String) : Exception(message)
