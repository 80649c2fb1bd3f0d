// Stand-in for PubMatic OpenWrap's native template types (the SDK is not served).
package com.pubmatic.sdk.nativead.datatype

enum class POBNativeTemplateType { SMALL, MEDIUM }
